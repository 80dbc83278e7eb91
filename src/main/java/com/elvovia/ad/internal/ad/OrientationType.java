/*
 * Screen orientation choices with integer codes 0 to 3, plus a lookup that turns a code back into
 * its constant.
 */
package com.elvovia.ad.internal.ad;

import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.exception.ErrorCodeException;

public enum OrientationType {
    FIX_TO_CURRENT_ORIENTATION(0),
    FIX_TO_LANDSCAPE(1),
    FIX_TO_PORTRAIT(2),
    FOLLOW_TO_DEVICE_ORIENTATION(3),
    ;

    public final int value;

    private OrientationType(int value) {
        this.value = value;
    }

    /**
     * Scans values() in order; a code with no match, such as 4, throws ErrorCodeException carrying
     * the unknown value.
     */
    public static OrientationType fromValue(int value) throws ErrorCodeException {
        for (OrientationType ot : OrientationType.values()) {
            if (ot.value == value) return ot;
        }
        throw new ErrorCodeException(ErrorCode.ENUM_UNKNOWN_ORIENTATION_TYPE, value);
    }
}
