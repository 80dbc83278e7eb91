/*
 * Pairs a ConfigType tag with a plain settings object and an overlay that also carries title and
 * subtitle layouts.
 */
package com.elvovia.ad.internal.ad;

public class AdContainer {
    public ConfigType template;

    public AdConfig settings;

    public AdConfigWithLayouts overlay;
}
