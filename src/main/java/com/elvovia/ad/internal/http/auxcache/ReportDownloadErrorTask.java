/*
 * Runs on the manager's handler after a download fails. It records the failure for each requester,
 * adds that requester to its queue's retry set, and frees the task's slot.
 */
package com.elvovia.ad.internal.http.auxcache;

import com.elvovia.ad.internal.FiveException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReportDownloadErrorTask implements Runnable {
    public final AuxCacheDownloadManager manager;
    public final AuxCacheDownloadTask task;
    public final FiveException error;

    public ReportDownloadErrorTask(AuxCacheDownloadManager manager, AuxCacheDownloadTask task, FiveException error) {
        this.manager = manager;
        this.task = task;
        this.error = error;
    }

    @Override
    public void run() {
        for (AuxCacheRequester requester : task.requesters) {
            requester.activeResources.remove(task.resource);
            // The resource is kept in doneResources, and requeueActive later moves it back to
            // pending for the retry.
            requester.doneResources.add(task.resource);
            if (!requester.disabled) {
                if (requester.errorLogs == null) {
                    requester.errorLogs = new HashMap<>();
                }
                if (!requester.errorLogs.containsKey(task.resource)) {
                    requester.errorLogs.put(task.resource, new ArrayList<>());
                }
                List<String> list = requester.errorLogs.get(task.resource);
                list.add(String.format("[Download %s failed with DetailedError: %s]", task.resource.name, error.toString()));
                // The report is sent only once 10 failures have built up for one resource. For
                // example, on the 10th failure all ten messages are joined into a single log line.
                if (list.size() >= 10) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("[");
                    for (String log : list) {
                        sb.append(log);
                        sb.append(",");
                    }
                    sb.append("]");
                    String logText = String.format(
                            "auxiliary resource cache download error is occurred %d times for ad %s. errors: %s",
                            requester.retryCount, requester.creative, sb.toString()
                    );
                    requester.logger.log(logText);
                    // report only once per requester
                    requester.disabled = true;
                    // After the report, the requester is disabled and its logs are dropped, so it
                    // never logs again.
                    requester.errorLogs = null;
                }
            }
            // The requester waits in the retry set of the queue that matches its state until the
            // back-off timeout moves it back to pending.
            manager.getQueue(requester.request.state).active.add(requester);
        }
        manager.startNextTask(task);
    }
}
