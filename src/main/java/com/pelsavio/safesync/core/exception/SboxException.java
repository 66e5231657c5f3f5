/*
 * Checked exception whose constructors pass the message and cause straight to Exception, so every
 * thrower must declare or catch it.
 */
package com.pelsavio.safesync.core.exception;

@SuppressWarnings("serial")
public class SboxException extends Exception {
	
	public SboxException() {
		super();
	}
	
	public SboxException(Throwable cause) {
		super(cause);
	}
	
	public SboxException(String detailMessage) {
		super(detailMessage);
	}
	
	public SboxException(String message, Throwable throwable) {
		super(message, throwable);
	}

}
