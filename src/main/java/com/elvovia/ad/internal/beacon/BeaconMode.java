/*
 * Two beacon modes, each with a fixed integer value separate from ordinal().
 */
package com.elvovia.ad.internal.beacon;

public enum BeaconMode {

    NORMAL(0),
    FULL_SCREEN(1);

    public final int value;

    BeaconMode(int value) {
        this.value = value;
    }
}
