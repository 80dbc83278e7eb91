/*
 * Maps codes 1 and 2 to element display types.
 */
package com.elvovia.ad.internal.ad;

import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.exception.ErrorCodeException;

public enum ElementDisplayType {
    ALWAYS(1),
    ON_TAP(2);
    
    public final int value;

    /**
     * No constant has code 0, so fromValue(0) throws, as does any code other than 1 or 2;
     * fromValue(2) gives ON_TAP.
     */
    public static ElementDisplayType fromValue(int i) throws ErrorCodeException {
        for (ElementDisplayType elementDisplayType : values()) {
            if (elementDisplayType.value == i) {
                return elementDisplayType;
            }
        }
        throw new ErrorCodeException(ErrorCode.ENUM_UNKNOWN_ELEMENT_DISPLAY_TYPE, i);
    }

    ElementDisplayType(int value) {
        this.value = value;
    }
}
