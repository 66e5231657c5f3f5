/*
 * Unchecked exception whose constructors pass the message and cause straight to RuntimeException,
 * so callers need not declare it.
 */
package com.pelsavio.safesync.core.exception;

@SuppressWarnings("serial")
public class CoreException extends RuntimeException {
	
	public CoreException() {
		super();
	}
	
	public CoreException(Throwable cause) {
		super(cause);
	}
	
	public CoreException(String detailMessage) {
		super(detailMessage);
	}
	
	public CoreException(String message, Throwable throwable) {
		super(message, throwable);
	}

}
