/*
 * Three actions with codes 1 to 3, with no lookup from a code.
 */
package com.elvovia.ad.internal.ad;

public enum EndAction {
    EXIT_FULL_SCREEN(1),
    REDIRECT(2),
    REPLAY(3);
    
    public final int value;

    EndAction(int value) {
        this.value = value;
    }
}
