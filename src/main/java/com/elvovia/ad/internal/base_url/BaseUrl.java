package com.elvovia.ad.internal.base_url;

import android.net.Uri;

/**
 * The servers the library talks to.
 */
public interface BaseUrl {
    Uri.Builder adCheckUrl();

    Uri.Builder adUrl();

    Uri.Builder logUrl();

    Uri.Builder beaconUrl();
}
