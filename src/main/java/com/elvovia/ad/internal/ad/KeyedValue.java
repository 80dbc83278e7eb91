/*
 * Immutable pairing of an AdKey with an int value.
 */
package com.elvovia.ad.internal.ad;

public class KeyedValue {
    public final AdKey key;
    public final int value;

    public KeyedValue(AdKey key, int value) {
        this.key = key;
        this.value = value;
    }
}
