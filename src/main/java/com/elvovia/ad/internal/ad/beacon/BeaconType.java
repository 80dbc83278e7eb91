/*
 * Beacon event kinds with fixed integer codes from 1 to 22, leaving gaps where no constant is
 * defined.
 */
package com.elvovia.ad.internal.ad.beacon;

import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.exception.ErrorCodeException;

public enum BeaconType {
    IMPRESSION(1),
    VIEW_THROUGH(2),
    REDIRECT(3),
    PLAY_TIME(4),
    QUESTIONNAIRE(5),
    LOAD(7),
    CLOSE(8),
    PAUSE(9),
    RESUME(10),
    REPLAY(11),
    PROXY_SEND(14),
    ENTER_FULL_SCREEN(15),
    EXIT_FULL_SCREEN(16),
    SEEK(17),
    VIMP(18),
    OPEN_URL(19),
    READY(20),
    STALLED(21),
    RECOVERED(22),
    ;

    public final int value;

    private BeaconType(int value) {
        this.value = value;
    }

    /**
     * Scans every constant for a matching code; otherwise it throws ErrorCodeException with the
     * unknown value, so 6, for example, fails because no constant uses it.
     */
    public static BeaconType fromValue(int value) throws ErrorCodeException {
        for (BeaconType t : BeaconType.values()) {
            if (t.value == value) return t;
        }
        throw new ErrorCodeException(ErrorCode.ENUM_UNKNOWN_BEACON_TYPE, value);
    }
}
