/*
 * Separates button placement configuration from custom layout configuration, with integer codes 1
 * and 2.
 */
package com.elvovia.ad.internal.ad;

public enum ConfigType {
    BUTTON_PLACEMENT_CONFIG(1),
    CUSTOM_LAYOUT_CONFIG(2),
    ;

    public final int value;

    ConfigType(int value) {
        this.value = value;
    }
}
