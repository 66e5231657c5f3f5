package com.minezo.strongbox.exception;

/**
 * The file is not a .spt file, is one already, or has a format version this library does not read.
 */
public class StrongboxFileFormatNotSupportedException extends Exception
{
    private static final long serialVersionUID = 0L;

    public StrongboxFileFormatNotSupportedException(String message)
    {
        super(message);
    }
}
