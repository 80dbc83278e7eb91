/*
 * Places one CustomLayoutObject in a section at integer left, top, width and height with padding,
 * plus LayoutOptions for its anchoring. All fields are final and set once, and no bounds are
 * checked, so values are kept exactly as given.
 */
package com.elvovia.ad.internal.ad.custom_layout;

public class CustomLayoutElement {
  public final CustomLayoutObject content;
  public final int left;
  public final int top;
  public final int width;
  public final int height;
  public final int padding;
  public final LayoutOptions anchor;
  public CustomLayoutElement(final CustomLayoutObject content, final int left, final int top,
                             final int width, final int height, final int padding,
                             final LayoutOptions anchor) {
    this.content = content;
    this.left = left;
    this.top = top;
    this.width = width;
    this.height = height;
    this.padding = padding;
    this.anchor = anchor;
  }
}
