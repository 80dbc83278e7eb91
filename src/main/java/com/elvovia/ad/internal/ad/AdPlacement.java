/*
 * Holds a single FullScreenExitPolicy value in a mutable public field.
 */
package com.elvovia.ad.internal.ad;

public class AdPlacement {
    public FullScreenExitPolicy config;
}
