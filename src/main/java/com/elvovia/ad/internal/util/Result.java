/*
 * A success holds the value and a null error; a failure holds the error and a null value, so
 * callers check isSuccess before reading either.
 */
package com.elvovia.ad.internal.util;

import com.elvovia.ad.internal.FiveException;

/**
 * A value, or the error that kept it from being made.
 */
public class Result<T> {
    public final boolean isSuccess;
    public final T value;
    public final FiveException error;

    private Result(boolean isSuccess, T value, FiveException error) {
        this.isSuccess = isSuccess;
        this.value = value;
        this.error = error;
    }

    /**
     * ConnectionRequest.start returns success(null) as a Result<Void>.
     */
    public static <T> Result<T> success(T value) {
        return new Result<>(true, value, null);
    }

    public static <T> Result<T> failure(FiveException error) {
        return new Result<>(false, null, error);
    }
}
