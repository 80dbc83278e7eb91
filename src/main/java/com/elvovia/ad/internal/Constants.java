/*
 * The UTF-8 charset; ConnectionRequest encodes request bodies with it.
 */
package com.elvovia.ad.internal;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class Constants {
    public static final Charset CHARSET = StandardCharsets.UTF_8;
}
