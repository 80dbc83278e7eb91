/*
 * Text with background and text colors, all nullable strings.
 */
package com.elvovia.ad.internal.ad;

public class Label {
    public String text;
    public String backgroundColor;
    public String textColor;
}
