package com.elvovia.ad;

/**
 * Where the library's diagnostics go; the library's caller hands one in.
 */
public interface DiagnosticLogger {
    void log(String message);

    void log(String tag, String message);

    void logError(String tag, String message);

    void logThrowable(Throwable throwable);
}
