/*
 * Describes an ad's pixel width and height and sorts each pair into one of eight fixed sizes or
 * FREE_SIZE. The constructor matches exact width and height pairs. fromSizeType maps the other way
 * by parsing the constant's name, so the reverse mapping depends on every fixed constant following
 * the W<width>_H<height> naming pattern.
 */
package com.elvovia.ad.internal.ad;

public class AdSize {
    public enum SizeType {
        W320_H180(1), W640_H360(2), W300_H250(3), W600_H500(4),
        W180_H320(5), W360_H640(6), W250_H300(7), W500_H600(8),
        FREE_SIZE(9);

        SizeType(int value) {}
    }

    public final int width;
    public final int height;
    public final SizeType sizeType;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
        // Any pair not matched below stays FREE_SIZE; for example 320x180 becomes W320_H180, but
        // 321x180 is FREE_SIZE.
        SizeType type = SizeType.FREE_SIZE;
        if (width == 320 && height == 180) {
            type = SizeType.W320_H180;
        } else if (width == 640 && height == 360) {
            type = SizeType.W640_H360;
        } else if (width == 300 && height == 250) {
            type = SizeType.W300_H250;
        } else if (width == 600 && height == 500) {
            type = SizeType.W600_H500;
        } else if (width == 180 && height == 320) {
            type = SizeType.W180_H320;
        } else if (width == 360 && height == 640) {
            type = SizeType.W360_H640;
        } else if (width == 250 && height == 300) {
            type = SizeType.W250_H300;
        } else if (width == 500 && height == 600) {
            type = SizeType.W500_H600;
        }
        this.sizeType = type;
    }

    public static AdSize fromSizeType(final SizeType st) {
        // FREE_SIZE carries no dimensions in its name, so it is rejected before any parsing.
        if (st == SizeType.FREE_SIZE) {
            throw new IllegalArgumentException("Require non-FREE_SIZE");
        }
        try {
            // For W640_H360, splitting on the underscore gives W640 and H360, and dropping the
            // first character leaves 640 and 360.
            final int width = Integer.parseInt(st.toString().split("_")[0].substring(1));
            final int height = Integer.parseInt(st.toString().split("_")[1].substring(1));
            return new AdSize(width, height);
        } catch (final Throwable t) {
            throw new IllegalArgumentException("Unexpected SizeType");
        }
    }
}
