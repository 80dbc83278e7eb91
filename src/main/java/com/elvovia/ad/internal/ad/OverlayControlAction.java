/*
 * Same two codes as ControlAction, 1 and 2, kept as a separate type.
 */
package com.elvovia.ad.internal.ad;

public enum OverlayControlAction {
    PAUSE_RESUME(1),
    TOGGLE_SOUND(2);
    
    public final int value;

    OverlayControlAction(int value) {
        this.value = value;
    }
}
