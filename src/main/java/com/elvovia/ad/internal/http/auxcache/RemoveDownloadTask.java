/*
 * Runs on the manager's handler after a resource is cached: it releases the resource from every
 * requester and frees the task's slot.
 */
package com.elvovia.ad.internal.http.auxcache;

public class RemoveDownloadTask implements Runnable {
    public final AuxCacheDownloadManager manager;
    public final AuxCacheDownloadTask task;

    public RemoveDownloadTask(AuxCacheDownloadManager manager, AuxCacheDownloadTask task) {
        this.manager = manager;
        this.task = task;
    }

    @Override
    public void run() {
        for (AuxCacheRequester requester : task.requesters) {
            requester.activeResources.remove(task.resource);
        }
        manager.startNextTask(task);
    }
}
