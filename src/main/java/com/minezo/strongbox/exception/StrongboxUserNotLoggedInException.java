package com.minezo.strongbox.exception;

/**
 * No Strongbox user is logged in.
 */
public class StrongboxUserNotLoggedInException extends Exception
{
    private static final long serialVersionUID = 0L;

    public StrongboxUserNotLoggedInException(String message)
    {
        super(message);
    }
}
