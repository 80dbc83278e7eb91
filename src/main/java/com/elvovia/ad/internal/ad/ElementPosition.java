/*
 * Maps codes 0 to 9 to element positions.
 */
package com.elvovia.ad.internal.ad;

import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.exception.ErrorCodeException;

public enum ElementPosition {
    NONE(0),
    TOP_LEFT(1),
    TOP_RIGHT(2),
    BOTTOM_LEFT(3),
    BOTTOM_RIGHT(4),
    TOP_CENTER(5),
    MIDDLE_LEFT(6),
    MIDDLE_CENTER(7),
    MIDDLE_RIGHT(8),
    BOTTOM_CENTER(9);
    
    public final int value;

    /**
     * Codes are not in grid order: the corners take 1 to 4, 5 is TOP_CENTER and 7 is
     * MIDDLE_CENTER, while 10 or -1 throws with the code attached.
     */
    public static ElementPosition fromValue(int i) throws ErrorCodeException {
        for (ElementPosition elementPosition : values()) {
            if (elementPosition.value == i) {
                return elementPosition;
            }
        }
        throw new ErrorCodeException(ErrorCode.ENUM_UNKNOWN_ELEMENT_POSITION, i);
    }

    ElementPosition(int value) {
        this.value = value;
    }
}
