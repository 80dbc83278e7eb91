/*
 * Mutable settings holder with every AdConfig field, including the end-card button set. It adds
 * title and subtitle resources, each paired with its own LayoutSection.
 */
package com.elvovia.ad.internal.ad;

import com.elvovia.ad.internal.ad.custom_layout.LayoutSection;

public class AdConfigWithLayouts {
    public AdDetails section;

    public AdLayoutSet elements;

    public AdPresentation video;

    public ButtonSet endCard;

    public VideoClickType videoClickType;

    public TimingSettings timing;

    public BlankSpaceClickType blankSpaceClickType;

    public Boolean enabled;

    /**
     * Defaults to false, unlike enabled, which starts as null.
     */
    public Boolean skipEnabled = false;

    public OrientationType orientation;

    public ResourceDescriptor title;

    public LayoutSection titleLayout;

    public ResourceDescriptor subtitle;

    public LayoutSection subtitleLayout;
}
