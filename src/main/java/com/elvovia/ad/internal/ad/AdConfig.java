/*
 * Plain data holder for one ad's section, layout, video, end-card, click, timing and orientation
 * settings, all as public mutable fields.
 */
package com.elvovia.ad.internal.ad;

public class AdConfig {
    public AdDetails section;

    public AdLayoutSet elements;

    public AdPresentation video;

    public ButtonSet endCard;

    public VideoClickType videoClickType;

    public TimingSettings timing;

    public BlankSpaceClickType blankSpaceClickType;

    public Boolean enabled;

    /**
     * skipEnabled starts as false, while enabled stays null until it is assigned.
     */
    public Boolean skipEnabled = false;

    public OrientationType orientation;
}
