/*
 * Two modes with codes 1 and 2; there is no constant for 0.
 */
package com.elvovia.ad.internal.ad;

public enum ImpressionMode {
    INSTRUCTURED_BY_SERVER(1),
    UNTIL_IMPRESSION(2);
    
    public final int value;

    ImpressionMode(int value) {
        this.value = value;
    }
}
