/*
 * Layout type constants; MOVIE is the only one declared.
 */
package com.elvovia.ad.internal.ad.custom_layout;

public enum LayoutType {
  MOVIE
}
