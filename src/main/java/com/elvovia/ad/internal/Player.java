package com.elvovia.ad.internal;

import com.elvovia.ad.internal.ad.Ad;

/**
 * A player showing an ad.
 */
public class Player {
    public final Ad ad;

    public Player(Ad ad) {
        this.ad = ad;
    }
}
