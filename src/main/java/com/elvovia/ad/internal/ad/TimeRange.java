package com.elvovia.ad.internal.ad;

public class TimeRange {
    public final long start;
    public final long end;
    /**
     * start is not checked against end.
     */
    public TimeRange(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
