/*
 * Checked exception carrying a numeric code with its message; the code stays -1 unless a
 * code-taking constructor sets it, and AbstractCommand reads it to decide retries.
 */
package com.pelsavio.safesync.core.provider;

final class ErrorException extends Exception {
    private int mCode = -1;

    ErrorException() {
        super();
    }
    
    ErrorException(String str) {
        super(str);
    }
    
    ErrorException(String str, Throwable cause){
        super(str, cause);
    }
    
    ErrorException(Throwable cause){
        super(cause);
    }

    ErrorException(int code){
        mCode = code;
    }
    
    ErrorException(String str, int code){
        super(str);
        mCode = code;
    }

    int getCode(){
        return mCode;
    }
}
