/*
 * Immutable command aimed at one AdKey, whose type is none, delete, or set next playable timestamp
 * in milliseconds.
 */
package com.elvovia.ad.internal.ad;

public class TimestampCommand {
    public final CommandType type;
    public final AdKey key;
    public final Long timestampMs;

    public enum CommandType {
        NONE(0),
        SET_NEXT_PLAYABLE_TIMESTAMP_MS(1),
        DELETE(2);
        
        public final int value;

        CommandType(int value) {
            this.value = value;
        }
    }

    /**
     * Stores all three values as given with no checks; timestampMs is a boxed Long and can be
     * null.
     */
    public TimestampCommand(CommandType commandType, AdKey adKey, Long timestampMs) {
        this.type = commandType;
        this.key = adKey;
        this.timestampMs = timestampMs;
    }
}
