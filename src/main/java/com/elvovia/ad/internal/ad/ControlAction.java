/*
 * Codes start at 1; there is no constant for 0 and no lookup.
 */
package com.elvovia.ad.internal.ad;

public enum ControlAction {
    PAUSE_RESUME(1),
    TOGGLE_SOUND(2);
    
    public final int value;

    ControlAction(int value) {
        this.value = value;
    }
}
