/*
 * Three impression types, parsed from the codes 0 to 2.
 */
package com.elvovia.ad.internal.ad;

import org.json.JSONException;

public enum ImpressionType {
    NONE(0),
    START(1),
    VIEW_THROUGH(2);

    ImpressionType(int value) {
    }

    /**
     * 0 gives NONE, 1 gives START and 2 gives VIEW_THROUGH; any other code throws JSONException,
     * not the ErrorCodeException the sibling enums use.
     */
    public static ImpressionType fromValue(int i) throws JSONException {
        if (i != 0) {
            if (i == 1) {
                return START;
            }
            if (i == 2) {
                return VIEW_THROUGH;
            }
            throw new JSONException("Unsupported type: " + i);
        }
        return NONE;
    }
}
