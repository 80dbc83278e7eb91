/*
 * Immutable text styling for a layout item. The constructor fills in missing options: a null
 * alignment becomes CENTER, a null bold becomes true and a null italic becomes false. fontSize and
 * maxLines stay null when they are absent.
 */
package com.elvovia.ad.internal.ad.custom_layout;

public class TextLayout {
  public static final TextAlignment defaultAlignment = TextAlignment.CENTER;
  public final String text;
  public final String fontFamily;
  public final String color;
  public final TextAlignment alignment;

  public final boolean bold;
  public final boolean italic;

  public final Integer fontSize;
  public final Integer maxLines;

  public TextLayout(final String text, final String fontFamily, final String color,
                    final TextAlignment align, final Boolean bold, final Boolean italic,
                    final Integer fontSize, final Integer maxLines) {
    this.text = text;
    this.fontFamily = fontFamily;
    this.color = color;
    if (align != null) {
      this.alignment = align;
    } else {
      this.alignment = defaultAlignment;
    }
    // Bold defaults to true rather than false, so leaving bold unset produces a bold style.
    this.bold = (bold == null) ? true : bold.booleanValue();
    this.italic = (italic == null) ? false : italic.booleanValue();
    this.fontSize = fontSize;
    this.maxLines = maxLines;
  }
}
