/*
 * Kinds of ad button, each carrying a fixed integer code in value.
 */
package com.elvovia.ad.internal.ad;

public enum ButtonType {
    CALL_TO_ACTION(1),

    EXIT_FULL_SCREEN(2),

    REPLAY(3),

    CUSTOM_LAYOUT(5),
    ;

    public final int value;

    private ButtonType(int value) {
        this.value = value;
    }
}
