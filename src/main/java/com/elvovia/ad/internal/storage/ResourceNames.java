/*
 * Builds cache file names for resources and sorts existing file names into kinds by prefix and
 * suffix. fileNameOf and withSuccessSuffix produce the names that classify, isPermanentResource
 * and isTemporaryResource later recognise.
 */
package com.elvovia.ad.internal.storage;

import com.elvovia.ad.internal.ResourceAliases;
import com.elvovia.ad.internal.ad.ResourceDescriptor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResourceNames {
    public static final Pattern SUFFIX_PATTERN = Pattern.compile("(\\.\\w+)$");

    public static String fileNameOf(ResourceDescriptor descriptor) {
        String prefix;
        // Persistent resources get the res-5. prefix and all others res-6.; isPermanentResource
        // and isTemporaryResource test these same prefixes.
        if (descriptor.persistent) {
            prefix = "res-5.";
        } else {
            prefix = "res-6.";
        }
        String name;
        String alias = ResourceAliases.lookup(descriptor.name);
        if (alias == null) {
            // Without an alias, every non-alphanumeric character becomes an underscore, e.g.
            // a/b.mp4 becomes a_b_mp4. The extension is then taken from the unmodified name,
            // giving res-5.a_b_mp4.mp4 for a persistent descriptor.
            name = descriptor.name.replaceAll("[^a-zA-Z0-9]", "_");
        } else {
            name = alias;
        }
        String suffix;
        Matcher mat = SUFFIX_PATTERN.matcher(descriptor.name);
        if(!mat.find()) {
            suffix = "";
        } else {
            suffix = mat.group(1);
        }
        return prefix + name + suffix;
    }

    public static String stripSuffix(String s) {
        // Drops the last 8 characters, which is the length of .success; a string shorter than 8
        // characters throws StringIndexOutOfBoundsException.
        return s.substring(0, s.length() - 8);
    }

    public static String withSuccessSuffix(String s) {
        return s + ".success";
    }

    public enum ResourceType {
        UNKNOWN,
        SDK_VERSION,
        PERMANENT_RESOURCE,
        TEMPORARY_RESOURCE,
        SUCCESS,
        USER_SETTING
    }

    public static ResourceType classify(String name) {
        // Order matters: the .success check precedes the prefix checks, so res-5.x.success is
        // classified as SUCCESS.
        if (name.equals("sdk.version")) {
            return ResourceType.SDK_VERSION;
        } else if (name.endsWith(".success")) {
            return ResourceType.SUCCESS;
        } else if (isPermanentResource(name)) {
            return ResourceType.PERMANENT_RESOURCE;
        } else if (isTemporaryResource(name)) {
            return ResourceType.TEMPORARY_RESOURCE;
        } else {
            return ResourceType.UNKNOWN;
        }
    }

    public static boolean isPermanentResource(String name) {
        return name.startsWith("res-5.") && !name.endsWith(".success");
    }

    public static boolean isTemporaryResource(String name) {
        return name.startsWith("res-6.") && !name.endsWith(".success");
    }
}
