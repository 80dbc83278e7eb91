/*
 * Maps codes 0 to 3 to video click behaviors.
 */
package com.elvovia.ad.internal.ad;

import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.exception.ErrorCodeException;

public enum VideoClickType {
    NONE(0),
    PAUSE_RESUME(1),
    REDIRECT(2),
    DISPLAY_ELEMENTS(3);
    
    public final int value;

    /**
     * Same scan as the other lookups: 3 gives DISPLAY_ELEMENTS, and an unknown code throws
     * ErrorCodeException with that code.
     */
    public static VideoClickType fromValue(int i) throws ErrorCodeException {
        for (VideoClickType videoClickType : values()) {
            if (videoClickType.value == i) {
                return videoClickType;
            }
        }
        throw new ErrorCodeException(ErrorCode.ENUM_UNKNOWN_VIDEO_CLICK_TYPE, i);
    }

    VideoClickType(int value) {
        this.value = value;
    }
}
