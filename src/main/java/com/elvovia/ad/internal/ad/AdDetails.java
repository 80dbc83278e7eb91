/*
 * Mutable section settings; both lists start empty rather than null, expanded starts false, and
 * enabled stays null until set.
 */
package com.elvovia.ad.internal.ad;

import java.util.ArrayList;
import java.util.List;

public class AdDetails {

    public Boolean enabled;

    public String description;

    public List<ControlAction> imageList = new ArrayList<>();

    public List<OverlayControlAction> buttonList = new ArrayList<>();

    public Boolean expanded = false;

    public Margins primaryImage;
}
