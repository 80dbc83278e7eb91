package com.elvovia.ad.internal.http.auxcache;

import com.elvovia.ad.DiagnosticLogger;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.AdKey;
import com.elvovia.ad.internal.ad.ResourceDescriptor;
import com.elvovia.ad.internal.cache.CacheFileCollection;
import com.elvovia.ad.internal.http.HttpRequestState;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One ad's resource list and its progress. A resource moves from pending to active when its
 * download starts, and to done on error. Done resources go back to pending on each retry.
 */
public class AuxCacheRequester {
    public final HttpRequestState request;
    public final CacheFileCollection cache;
    public final DiagnosticLogger logger;

    /**
     * resources waiting to be downloaded, resources whose download ended with an error
     * (moved back to pending on retry) and resources being downloaded.
     */
    public ArrayDeque<ResourceDescriptor> pendingResources;
    public List<ResourceDescriptor> doneResources;
    public List<ResourceDescriptor> activeResources;

    /**
     * error logging handling
     */
    public final AdKey creative;
    public Map<ResourceDescriptor, List<String>> errorLogs; // reported once a resource has 10 entries
    public int retryCount; // number of retries
    public boolean disabled;

    public AuxCacheRequester(HttpRequestState request, CacheFileCollection cache,
                             List<ResourceDescriptor> pendingResources, DiagnosticLogger logger) {
        this.request = request;
        this.cache = cache;
        this.logger = logger;

        this.pendingResources = new ArrayDeque<>();
        this.pendingResources.addAll(pendingResources);
        this.doneResources = new ArrayList<>();
        this.activeResources = new ArrayList<>();

        this.errorLogs = null;
        this.retryCount = 0;
        this.disabled = false;

        Ad ad = request.getAd();
        // creative is null if the ad was already collected. It is used only in the error report.
        this.creative = ad != null ? ad.ownerKey : null;
    }
}
