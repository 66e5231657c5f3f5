package com.minezo.strongbox.exception;

/**
 * The logged-in user has no entry in the .spt file.
 */
public class StrongboxUserNotAuthorizedException extends Exception
{
    private static final long serialVersionUID = 0L;

    public StrongboxUserNotAuthorizedException(String message)
    {
        super(message);
    }
}
