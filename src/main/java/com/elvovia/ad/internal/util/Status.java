package com.elvovia.ad.internal.util;

import com.elvovia.ad.internal.FiveException;

/**
 * Success, or the error of an operation that gives no value.
 */
public class Status {
    private static final Status SUCCESS = new Status(null);

    public final boolean isSuccess;
    public final FiveException error;

    private Status(FiveException error) {
        this.isSuccess = error == null;
        this.error = error;
    }

    public static Status success() {
        return SUCCESS;
    }

    public static Status failure(FiveException error) {
        return new Status(error);
    }
}
