/*
 * Runs on the manager's handler when a download ends early: the resource goes back to each
 * requester's pending resources, and the task's slot is freed.
 */
package com.elvovia.ad.internal.http.auxcache;

public class RequeueDownloadTask implements Runnable {
    public final AuxCacheDownloadManager manager;
    public final AuxCacheDownloadTask task;

    public RequeueDownloadTask(AuxCacheDownloadManager manager, AuxCacheDownloadTask task) {
        this.manager = manager;
        this.task = task;
    }

    @Override
    public void run() {
        for (AuxCacheRequester requester : task.requesters) {
            // A requester with no pending resources has been dropped from its queue by
            // startNextTask, so it is put back at the front. The check comes before the resource
            // is re-added.
            if (requester.pendingResources.isEmpty()) {
                manager.getQueue(requester.request.state).pending.addFirst(requester);
            }
            requester.activeResources.remove(task.resource);
            requester.pendingResources.addLast(task.resource);
        }
        manager.startNextTask(task);
    }
}
