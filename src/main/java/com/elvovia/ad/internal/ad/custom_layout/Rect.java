/*
 * Immutable integer rectangle defined by left, top, width and height, compared by value on all
 * four fields.
 */
package com.elvovia.ad.internal.ad.custom_layout;

public class Rect {
  final public int left;
  final public int top;
  final public int width;
  final public int height;

  public Rect(final int left, final int top, final int width, final int height) {
    this.left = left;
    this.top = top;
    this.width = width;
    this.height = height;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof Rect)) {
      return false;
    }
    final Rect other = (Rect)obj;
    return this.left == other.left
           && this.top == other.top
           && this.width == other.width
           && this.height == other.height;
  }

  @Override
  public int hashCode() {
    final int prime1 = 23;
    final int prime2 = 17;
    final int prime3 = 13;
    // Mixes the fields with a different prime at each step; for example, 1,2,3,4 hashes to
    // ((1*23+2)*17+3)*13+4 = 5568.
    int result = left;
    result = prime1 * result + top;
    result = prime2 * result + width;
    result = prime3 * result + height;
    return result;
  }
}
