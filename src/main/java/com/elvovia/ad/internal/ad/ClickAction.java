/*
 * Click outcomes: a browser or webview redirect, a beacon, an app redirect or nothing, each with
 * an integer code from 0 to 4.
 */
package com.elvovia.ad.internal.ad;

public enum ClickAction {
    REDIRECT_IN_BROWSER(0),
    REDIRECT_IN_WEBVIEW(1),
    BEACON(2),
    REDIRECT_TO_APP(3),
    NONE(4),
    ;

    public final int value;

    private ClickAction(int value) {
        this.value = value;
    }
}
