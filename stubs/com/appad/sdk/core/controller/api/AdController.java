// Stand-in for the outside ad controller library: a controller only logs what it is told.
package com.appad.sdk.core.controller.api;

import android.util.Log;

public class AdController {
    private final String tag;

    AdController(String tag) {
        this.tag = tag;
    }

    public void setEnabled(boolean enabled) {
        Log.i("AdController", tag + (enabled ? " enabled" : " disabled"));
    }

    public void resume() {
        Log.i("AdController", tag + " resumed");
    }
}
