/*
 * Codes 1 and 2, with no lookup from a code.
 */
package com.elvovia.ad.internal.ad;

public enum ElementType {
    TEXT(1),
    IMAGE(2);
    
    public final int value;

    ElementType(int value) {
        this.value = value;
    }
}
