/*
 * Checked exception that carries an ErrorCode alongside an optional message and cause, with a
 * toString that joins all three for logging.
 */
package com.elvovia.ad.internal;

public class FiveException extends Exception {
    public final ErrorCode errorCode;

    public FiveException(final ErrorCode errorCode) {
        this(errorCode, null, null);
    }

    public FiveException(final ErrorCode errorCode, final String errorMessage, final Throwable e) {
        super(errorMessage, e);
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        // Appends the error code and, when present, the cause, so one string holds the full report
        // without a stack trace.
        return super.toString() + errorCode.toString() + (getCause() == null ? "" : getCause().toString());
    }
}
