/*
 * Mutable settings for an ad: layouts start as an empty list and looping as false, while every
 * other field stays null until set.
 */
package com.elvovia.ad.internal.ad;

import java.util.ArrayList;
import java.util.List;

public class AdSettings {
    public List<AdLayout> layouts = new ArrayList<>();
    public TimingSettings timing;
    public Boolean looping = Boolean.FALSE;
    public ResourceDescriptor endCard;
    public BlankSpaceClickType blankSpaceClickType;
    public VideoClickType videoClickType;
    public EndSettings endSettings;
    public ControlSettings controls;
    public DisplaySettings display;
    public FallbackSettings fallback;
    public Boolean skippable;
}
