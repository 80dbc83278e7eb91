package com.elvovia.ad.internal.ad;

/**
 * Mutable holder. Every field is null until assigned.
 */
public class AdLayoutSet {
    public ElementDisplayType media;

    public ElementSpec overlay;

    public Margins playback;

    public ElementPosition display;
}
