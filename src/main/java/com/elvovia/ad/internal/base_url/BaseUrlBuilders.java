/*
 * Supplies Uri.Builder instances preset with the https scheme and a fixed host for four endpoints:
 * ad check, ad delivery, logging and beacons. Each call returns a new builder, so callers can
 * append paths and query parameters without affecting one another.
 */
package com.elvovia.ad.internal.base_url;

import android.net.Uri;

public class BaseUrlBuilders implements BaseUrl {

    @Override
    public Uri.Builder adCheckUrl() {
        return new Uri.Builder().scheme("https").authority("adchk.adserver.example");
    }

    @Override
    public Uri.Builder adUrl() {
        return new Uri.Builder().scheme("https").authority("ad2.adserver.example");
    }

    @Override
    public Uri.Builder logUrl() {
        return new Uri.Builder().scheme("https").authority("log.adserver.example");
    }

    @Override
    public Uri.Builder beaconUrl() {
        return new Uri.Builder().scheme("https").authority("bc2.adserver.example");
    }
}
