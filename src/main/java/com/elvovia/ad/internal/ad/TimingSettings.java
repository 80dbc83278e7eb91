/*
 * Nullable start and end in milliseconds plus an enabled flag.
 */
package com.elvovia.ad.internal.ad;

public class TimingSettings {
    public Integer startMs;
    public Integer endMs;
    public Boolean enabled;
}
