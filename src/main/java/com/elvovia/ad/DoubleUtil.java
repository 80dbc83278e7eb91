package com.elvovia.ad;

public class DoubleUtil {
    // Progress values are compared in millionths (see BeaconTrigger).
    private static final double TOLERANCE = 0.000001;

    public static boolean nearlyEquals(double a, double b) {
        return Math.abs(a - b) < TOLERANCE;
    }
}
