/*
 * Mutable settings holder with AdConfig's fields except the end-card button set. It adds text,
 * title and subtitle resources, and gives the title and subtitle each a LayoutSection.
 */
package com.elvovia.ad.internal.ad;

import com.elvovia.ad.internal.ad.custom_layout.LayoutSection;

public class AdConfigFull {
    public AdDetails section;

    public AdLayoutSet elements;

    public AdPresentation video;

    public VideoClickType videoClickType;

    public TimingSettings timing;

    public BlankSpaceClickType blankSpaceClickType;

    public Boolean enabled;

    /**
     * Defaults to false; the other Boolean, enabled, starts as null.
     */
    public Boolean skipEnabled = false;

    public OrientationType orientation;

    public ResourceDescriptor text;

    public ResourceDescriptor title;

    public LayoutSection titleLayout;

    public ResourceDescriptor subtitle;

    public LayoutSection subtitleLayout;
}
