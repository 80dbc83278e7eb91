// Stand-in for maio's video ads: once initialised an ad can always be shown, and it is watched
// at once.
package jp.maio.sdk.android;

import android.app.Activity;

public class MaioAds {
    private static boolean initialized;

    public static void init(Activity activity, String mediaId, MaioAdsListener listener) {
        initialized = true;
    }

    public static boolean canShow() {
        return initialized;
    }

    public static void show() {
    }
}
