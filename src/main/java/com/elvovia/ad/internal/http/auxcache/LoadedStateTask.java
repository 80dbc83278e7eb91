/*
 * Queues the auxiliary downloads for a loaded player at default priority and asks the manager to
 * process them.
 */
package com.elvovia.ad.internal.http.auxcache;

import com.elvovia.ad.internal.Player;
import com.elvovia.ad.internal.http.HttpRequestState;
import com.elvovia.ad.internal.http.RequestState;

public class LoadedStateTask implements Runnable {
    public final AuxCacheDownloadManager manager;
    public final Player player;

    public LoadedStateTask(AuxCacheDownloadManager manager, Player player) {
        this.manager = manager;
        this.player = player;
    }

    @Override
    public void run() {
        // The request holds only the player, so its resources come from the player's ad. The
        // LOADED state places it in the default queue.
        HttpRequestState request = new HttpRequestState(null, player, RequestState.LOADED);
        AuxCacheRequester requester = manager.createTask(request);
        if (requester == null) {
            return;
        }
        manager.defaultQueue.pending.addLast(requester);
        AuxCacheDownloadManager.processWhenIdle(manager);
    }
}
