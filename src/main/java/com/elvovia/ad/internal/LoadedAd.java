/*
 * Wraps one Ad; LegacyAdController holds it in an atomic reference.
 */
package com.elvovia.ad.internal;

import com.elvovia.ad.internal.ad.Ad;

public class LoadedAd {
    public final Ad ad;

    public LoadedAd(Ad ad) {
        this.ad = ad;
    }
}
