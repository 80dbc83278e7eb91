/*
 * Exception for an ErrorCode paired with an enum value it did not recognise; the message records
 * the code's name, its numeric value and that unknown value, with no cause.
 */
package com.elvovia.ad.internal.exception;

import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.FiveException;

public class ErrorCodeException extends FiveException {

    public ErrorCodeException(ErrorCode errorCode, int unknown) {
        super(errorCode,
                String.format("DetailedErrorCode name %s: DetailedErrorCode enum value: %d, unknown enum value %d",
                        errorCode.name(), errorCode.code, unknown), null);
    }

}
