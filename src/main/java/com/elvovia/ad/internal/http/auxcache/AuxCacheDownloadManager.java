/*
 * Schedules downloads of an ad's auxiliary resources into the cache on its own handler thread,
 * with at most three downloads running at once. Requesters wait in the urgent, default and
 * background BackoffQueues according to their request state, and startNextTask always drains them
 * in that order, skipping resources that are already cached and sharing one task among requesters
 * that need the same resource. When a download task finishes, it posts a result task to this
 * handler, and that task puts the requester back in line and calls startNextTask again. Requesters
 * whose downloads failed wait in the active sets until a scheduled timeout calls stop, which moves
 * them back to pending.
 */
package com.elvovia.ad.internal.http.auxcache;

import android.os.Handler;
import android.os.HandlerThread;

import com.elvovia.ad.CreativeType;
import com.elvovia.ad.DiagnosticLogger;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.ResourceDescriptor;
import com.elvovia.ad.internal.cache.CacheFile;
import com.elvovia.ad.internal.cache.CacheFileCollection;
import com.elvovia.ad.internal.http.HttpRequestState;
import com.elvovia.ad.internal.http.RequestState;
import com.elvovia.ad.internal.http.connection.ConnectionClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the auxiliary resources of ads into the cache, a few at a time,
 * taking requesters from three priority queues and retrying them after a back-off delay.
 */

public class AuxCacheDownloadManager {
    /**
     * receives the error reports
     */
    public final DiagnosticLogger logger;

    /**
     * api objects to manage the downloading
     */
    public final CacheFileCollection cache;
    public final ConnectionClient connectionClient;

    /**
     * configuration of the download tasks
     */
    public final int maxActiveTasks; // 3
    /**
     * Running tasks, kept to at most maxActiveTasks entries. Tasks are added by startNextTask and
     * removed when they are passed back to it as completedDownloader.
     */
    public List<AuxCacheDownloadTask> activeDownloads;

    /**
     * states of the download tasks
     */
    public BackoffQueue backgroundQueue;
    public BackoffQueue defaultQueue;
    /**
     * The urgent queue retries after 500 ms as its base delay, and the other two after 30000 ms.
     */
    public BackoffQueue urgentQueue;

    /**
     * internal management variables
     */
    public Object timeoutToken;
    /**
     * Set to true by stop and reset to false by startNextTask once no work remains. While it is
     * true, stop returns at once.
     */
    public boolean stopped;
    public final HandlerThread thread;
    /**
     * The download tasks post their result tasks to this handler, so changes to the queues and to
     * activeDownloads happen on this thread.
     */
    public Handler handler;

    public AuxCacheDownloadManager(
            DiagnosticLogger logger, CacheFileCollection cache, ConnectionClient connectionClient) {
        this.thread = new HandlerThread("AuxiliaryResourceCacheDownloadManager");
        thread.start();
        this.handler = new Handler(thread.getLooper());

        this.logger = logger;
        this.cache = cache;
        this.connectionClient = connectionClient;

        this.maxActiveTasks = 3;

        timeoutToken = null;
        stopped = false;
        this.activeDownloads = new ArrayList<>();
        this.backgroundQueue = new BackoffQueue(30000L);
        this.defaultQueue = new BackoffQueue(30000L);
        this.urgentQueue = new BackoffQueue(500L);
    }

    /**
     * Called when new work has been queued. It drops any pending retry first. When stopped is true
     * and urgent work is pending, it cancels each running task in which no requester is PLAYING.
     * Otherwise it calls stop, which begins processing when stopped is false and does nothing when
     * it is true.
     */
    public static void processWhenIdle(AuxCacheDownloadManager manager) {
        manager.clearTimeout();
        if (manager.stopped && !manager.urgentQueue.pending.isEmpty()) {
            // urgent work is waiting: cancel the downloads no playing ad asked for
            for (AuxCacheDownloadTask task : manager.activeDownloads) {
                boolean allPreviewRequesters = true;
                for (AuxCacheRequester requester : task.requesters) {
                    if (requester.request.state == RequestState.PLAYING) {
                        allPreviewRequesters = false;
                        break;
                    }
                }
                if (allPreviewRequesters) {
                    task.cancel();
                }
            }
        } else {
            manager.stop();
        }
    }

    /**
     * moves the requesters waiting for a retry back to the pending queues and starts downloads
     */
    public final void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        // Requesters whose downloads failed are returned to pending, each with its retry count
        // raised by one.
        backgroundQueue.requeueActive();
        defaultQueue.requeueActive();
        urgentQueue.requeueActive();
        // Passing null removes nothing from activeDownloads; the call only fills any free slots.
        startNextTask(null);
    }

    /**
     * Removes the finished task and then fills the free slots from the queues in priority order.
     * When nothing is pending and nothing is running, it schedules a retry for any requesters
     * whose downloads failed.
     */
    public final void startNextTask(final AuxCacheDownloadTask completedDownloader) {
        activeDownloads.remove(completedDownloader);
        nextDownload:
        while (activeDownloads.size() < maxActiveTasks) {
            // choose next download
            BackoffQueue queue;
            if (!urgentQueue.pending.isEmpty()) {
                queue = urgentQueue;
            } else if (!defaultQueue.pending.isEmpty()) {
                queue = defaultQueue;
            } else if (!backgroundQueue.pending.isEmpty()) {
                queue = backgroundQueue;
            } else {
                queue = null;
            }
            if (queue != null) {
                // The requester is peeked, not polled, so it stays at the head and can fill
                // several slots in turn. It leaves the queue only once it has no pending resources
                // left.
                AuxCacheRequester requester = queue.pending.peekFirst();
                ResourceDescriptor resource = null;
                // When both the ad and the player have been collected, no resource is chosen and
                // the requester is dropped from the queue, along with its remaining resources.
                if (requester.request.hasReference()) {
                    while (!requester.pendingResources.isEmpty()) {
                        ResourceDescriptor descriptor = requester.pendingResources.pollFirst();
                        CacheFile cacheFile = requester.cache.getOrCreateFile(descriptor);
                        // Resources that are already cached are consumed without starting a
                        // download.
                        if (!cacheFile.isReady()) {
                            resource = descriptor;
                            requester.activeResources.add(resource);
                            break;
                        }
                    }
                }
                if (resource == null) {
                    // request is canceled or done, move on to the next request.
                    queue.pending.pollFirst();
                    continue;
                }
                // When another running task already downloads the same resource, the requester
                // joins that task instead. Continuing the outer loop then re-checks the slot
                // count, which has not changed.
                for (AuxCacheDownloadTask task : activeDownloads) {
                    if (task.resource.equals(resource)) {
                        task.requesters.add(requester);
                        continue nextDownload;
                    }
                }
                CacheFile cacheFile = cache.getOrCreateFile(resource);
                AuxCacheDownloadTask newTask = new AuxCacheDownloadTask(
                        resource,
                        cacheFile,
                        requester,
                        connectionClient,
                        this
                );
                newTask.start();
                activeDownloads.add(newTask);
            } else {
                // every request is processed
                if (activeDownloads.size() == 0) {
                    // no other tasks are running, schedule a restart.
                    stopped = false;
                    BackoffQueue backoffQueue;
                    // The delay comes from the highest-priority queue that still holds failed
                    // requesters. For example, an urgent requester with retryCount 2 is retried
                    // after 500 << 2 = 2000 ms.
                    if (!urgentQueue.active.isEmpty()) {
                        backoffQueue = urgentQueue;
                    } else if (!defaultQueue.active.isEmpty()) {
                        backoffQueue = defaultQueue;
                    } else if (!backgroundQueue.active.isEmpty()) {
                        backoffQueue = backgroundQueue;
                    } else {
                        return;
                    }
                    scheduleTimeout(backoffQueue.getBackoffDelay());
                }
                return;
            }
        }
    }

    /**
     * create a new request. returns null if the given request
     * contains nothing to request.
     */
    public final AuxCacheRequester createTask(HttpRequestState request) {
        // Resources are taken from the player's ad when a player is set, and otherwise from the ad
        // itself. Null is returned when both have been collected or when no resources remain.
        Ad ad = request.getAd();
        if (ad == null) {
            return null;
        }
        List<ResourceDescriptor> resources = new ArrayList<>();
        for (ResourceDescriptor res : ad.elements) {
            // this resource is skipped for movie creatives
            if (res.equals(ad.closeButton) && ad.creativeType == CreativeType.MOVIE) {
                continue;
            }
            resources.add(res);
        }
        if (resources.isEmpty()) {
            return null;
        }
        return new AuxCacheRequester(
                request,
                cache,
                resources,
                logger
        );
    }

    /**
     * BACKGROUND, LOADED and PLAYING map to the background, default and urgent queues.
     */
    public final BackoffQueue getQueue(RequestState state) {
        switch (state) {
            case BACKGROUND: return backgroundQueue;
            case LOADED: return defaultQueue;
            case PLAYING: return urgentQueue;
            default: {
                // Reached only for a state not handled above; such a state has no queue.
                throw new RuntimeException(String.format("Unknown DownloadRequesterPriority: %s", state.name()));
            }
        }
    }

    public final void clearTimeout() {
        timeoutToken = null;
    }

    /**
     * Each call makes a fresh token, so an earlier posted retry finds a mismatch and does nothing.
     * clearTimeout cancels a posted retry the same way, by setting the token to null.
     */
    public final void scheduleTimeout(final long timeoutMillis) {
        final Object token = new Object();
        timeoutToken = token;
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        if (!token.equals(timeoutToken)) {
                            return;
                        }
                        clearTimeout();
                        stop();
                    }
                }, timeoutMillis
        );
    }

}
