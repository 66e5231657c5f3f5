package com.minezo.strongbox.exception;

public class StrongboxException extends Exception
{
    private static final long serialVersionUID = 0L;

    public StrongboxException(String message)
    {
        super(message);
    }

    /**
     * The message comes from pCause, so pCause must not be null.
     */
    public StrongboxException(Throwable pCause)
    {
        super(pCause.getMessage(), pCause);
    }
}
