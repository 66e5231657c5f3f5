package com.minezo.strongbox.exception;

/**
 * The .spt file is not well-formed or fails its integrity check.
 */
public class StrongboxFileCorruptedException extends Exception
{
    private static final long serialVersionUID = 0L;

    public StrongboxFileCorruptedException(String message)
    {
        super(message);
    }
}
