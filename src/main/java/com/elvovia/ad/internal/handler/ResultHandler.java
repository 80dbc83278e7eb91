package com.elvovia.ad.internal.handler;

/**
 * Work run with a value handed in later, such as a renderer's MovieCache.
 */
public interface ResultHandler {
    void handle(Object arg);
}
