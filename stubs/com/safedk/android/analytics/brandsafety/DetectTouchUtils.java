// Stand-in for SafeDK's touch detection: a touch is only logged.
package com.safedk.android.analytics.brandsafety;

import android.util.Log;
import android.view.MotionEvent;

public class DetectTouchUtils {
    public static void activityOnTouch(String packageName, MotionEvent event) {
        Log.d("SafeDK", "touch " + event.getActionMasked() + " in " + packageName);
    }
}
