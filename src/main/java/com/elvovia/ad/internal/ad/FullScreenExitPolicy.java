/*
 * Full-screen exit policy, coded 0 to 3; code 3 has no counterpart in FullScreenEnterPolicy.
 */
package com.elvovia.ad.internal.ad;

public enum FullScreenExitPolicy {
    CONTINUE_BEFORE_EXIT_FULL_SCREEN(0),
    ENABLE(1),
    DISABLE(2),
    CONTINUE_PREVIOUS_PLAYING_IN_NON_FULL_SCREEN(3)
    ;

    public final int value;

    FullScreenExitPolicy(int value) {
        this.value = value;
    }
}
