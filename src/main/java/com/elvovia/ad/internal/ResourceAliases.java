package com.elvovia.ad.internal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Short names that stand for resource URLs in the cache's file names.
 */
public class ResourceAliases {
    private static final Map<String, String> ALIASES = new ConcurrentHashMap<>();

    public static void register(String url, String alias) {
        ALIASES.put(url, alias);
    }

    /**
     * @return the alias of the URL, or null when it has none
     */
    public static String lookup(String url) {
        return ALIASES.get(url);
    }
}
