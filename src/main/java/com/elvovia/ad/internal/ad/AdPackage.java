/*
 * Bundles AdSettings with a ButtonType and a full overlay configuration that includes text, title
 * and subtitle resources.
 */
package com.elvovia.ad.internal.ad;

public class AdPackage {
    public AdSettings settings;
    public ButtonType template;
    public AdConfigFull overlay;
}
