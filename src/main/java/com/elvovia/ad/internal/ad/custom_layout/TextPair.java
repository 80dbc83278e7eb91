/*
 * Holds two ResourceDescriptors, first and second, stored as given with no null checks.
 */
package com.elvovia.ad.internal.ad.custom_layout;

import com.elvovia.ad.internal.ad.ResourceDescriptor;

public class TextPair {
  public final ResourceDescriptor first;
  public final ResourceDescriptor second;

  public TextPair(final ResourceDescriptor first, final ResourceDescriptor second) {
    this.first = first;
    this.second = second;
  }
}
