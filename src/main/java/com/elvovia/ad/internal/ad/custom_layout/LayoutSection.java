/*
 * Section of a given width and height that holds its placed elements and a list of LayoutAnchor
 * actions; both lists are kept by reference, with no copy and no null check.
 */
package com.elvovia.ad.internal.ad.custom_layout;

import java.util.List;

public class LayoutSection {
  public final int width;
  public final int height;
  public final List<CustomLayoutElement> elements;
  public final List<LayoutAnchor> actions;

  public LayoutSection(final int width, final int height,
                       final List<CustomLayoutElement> elements,
                       final List<LayoutAnchor> actions) {
    this.width = width;
    this.height = height;
    this.elements = elements;
    this.actions = actions;
  }
}
