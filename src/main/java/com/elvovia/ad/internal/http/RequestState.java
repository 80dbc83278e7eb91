package com.elvovia.ad.internal.http;

/**
 * Why a download is requested, in queue order: AuxCacheDownloadManager.getQueue maps the states
 * to the background, default and urgent queues.
 */
public enum RequestState {
    BACKGROUND,
    LOADED,
    PLAYING
}
