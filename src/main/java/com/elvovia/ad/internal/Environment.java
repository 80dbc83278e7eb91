/*
 * Declares no members; each Beacon keeps one in its environment field.
 */
package com.elvovia.ad.internal;

public class Environment {
}
