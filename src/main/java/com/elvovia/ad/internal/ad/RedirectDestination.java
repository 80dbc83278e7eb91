/*
 * Redirect targets, browser or webview, with the same codes 0 and 1 as the matching ClickAction
 * constants.
 */
package com.elvovia.ad.internal.ad;

public enum RedirectDestination {
    REDIRECT_IN_BROWSER(0),
    REDIRECT_IN_WEBVIEW(1),
    ;

    public final int value;

    private RedirectDestination(int value) {
        this.value = value;
    }
}
