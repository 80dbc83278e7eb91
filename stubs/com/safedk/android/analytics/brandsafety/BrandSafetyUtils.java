// Stand-in for SafeDK's brand-safety analytics: ad clicks are not reported anywhere.
package com.safedk.android.analytics.brandsafety;

import android.content.Intent;

public class BrandSafetyUtils {
    public static void detectAdClick(Intent intent, String packageName) {
    }
}
