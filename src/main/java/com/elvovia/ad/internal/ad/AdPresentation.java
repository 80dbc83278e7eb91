package com.elvovia.ad.internal.ad;

/**
 * Same four field types as AdLayoutSet. All are null until assigned.
 */
public class AdPresentation {
    public ElementSpec overlay;

    public Margins playback;

    public ElementPosition display;

    public ElementDisplayType media;
}
