/*
 * Holds the requesters of one priority level in two groups: a pending deque that startNextTask
 * consumes, and an active set of requesters whose downloads failed and are waiting for a retry.
 * The retry delay doubles with the smallest retry count in the active set.
 */
package com.elvovia.ad.internal.http.auxcache;

import com.elvovia.ad.internal.ad.ResourceDescriptor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class BackoffQueue {
    public ArrayDeque<AuxCacheRequester> pending;
    public Set<AuxCacheRequester> active;
    public final long timeoutMillis;

    /**
     * Uses the smallest retry count among waiting requesters, capped at 10. For example, with a
     * 30000 ms base and a minimum retry count of 3, the delay is 240000 ms. An empty set gives the
     * cap.
     */
    public long getBackoffDelay() {
        int level = 10;
        if (!active.isEmpty()) {
            for (AuxCacheRequester requester : active) {
                level = Math.min(level, requester.retryCount);
            }
        }
        return timeoutMillis << level;
    }

    public BackoffQueue(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        pending = new ArrayDeque<>();
        active = new HashSet<>();
    }

    /**
     * Moves each resource that failed back to the end of its requester's pending resources,
     * appends the requester to pending, and then starts a new empty active set.
     */
    public void requeueActive() {
        for (AuxCacheRequester requester : active) {
            requester.retryCount++;
            for (ResourceDescriptor res : requester.doneResources) {
                requester.pendingResources.addLast(res);
            }
            requester.doneResources = new ArrayList<>();
            pending.addLast(requester);
        }
        active = new HashSet<>();
    }
}
