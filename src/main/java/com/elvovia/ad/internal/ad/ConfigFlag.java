/*
 * Holds a nullable enabled flag and a mode, both starting as null.
 */
package com.elvovia.ad.internal.ad;

public class ConfigFlag {
    public Boolean enabled;
    public ConfigMode mode;
}
