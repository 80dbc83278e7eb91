/*
 * Maps the integer codes 0 to 3 to blank-space click behaviors.
 */
package com.elvovia.ad.internal.ad;

import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.exception.ErrorCodeException;

public enum BlankSpaceClickType {
    NONE(0),
    PAUSE_RESUME(1),
    REDIRECT(2),
    DISPLAY_ELEMENTS(3);
    
    public final int value;

    /**
     * Linear scan over the constants: 2 gives REDIRECT, while 4 throws ErrorCodeException carrying
     * the unknown code.
     */
    public static BlankSpaceClickType fromValue(int i) throws ErrorCodeException {
        for (BlankSpaceClickType blankSpaceClickType : values()) {
            if (blankSpaceClickType.value == i) {
                return blankSpaceClickType;
            }
        }
        throw new ErrorCodeException(ErrorCode.ENUM_UNKNOWN_BLANK_SPACE_CLICK_TYPE, i);
    }

    BlankSpaceClickType(int value) {
        this.value = value;
    }
}
