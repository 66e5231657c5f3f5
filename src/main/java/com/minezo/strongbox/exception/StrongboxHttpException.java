/*
 * Checked exception that carries either a plain message or a wrapped cause, whose message it
 * reuses as its own.
 */
package com.minezo.strongbox.exception;

public class StrongboxHttpException extends Exception
{
    private static final long serialVersionUID = 0L;

    private Throwable cause;
    
    public StrongboxHttpException(String message)
    {
        super(message);
    }
    
    public StrongboxHttpException(Throwable pCause)
    {
        super(pCause.getMessage(), pCause);
        cause = pCause;
    }
}
