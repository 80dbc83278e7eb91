/*
 * Immutable carousel description made of a list of image resources and a background color string,
 * with toString output for logging or debugging.
 */
package com.elvovia.ad.internal.ad.custom_layout;

import com.elvovia.ad.internal.ad.ResourceDescriptor;

import java.util.List;


public class Carousel {
  public final List<ResourceDescriptor> images;
  public final String backgroundColor;

  public Carousel(final List<ResourceDescriptor> images, final String backgroundColor) {
    // Stores the list by reference, so later changes the caller makes to that list show through
    // here.
    this.images = images;
    this.backgroundColor = backgroundColor;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    // The printed prefix is CustomLayoutObjectCarousel, not the class's own name.
    sb.append("CustomLayoutObjectCarousel{");
    sb.append("images=").append(images);
    sb.append(",backgroundColor=").append(backgroundColor);
    sb.append("}");
    return sb.toString();
  }
}
