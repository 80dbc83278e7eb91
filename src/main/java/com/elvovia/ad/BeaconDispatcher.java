/*
 * Collects beacons from any thread and sends each one as a request built on the beacon URL.
 * dispatch and flush share the queue under the object's lock. flush hands a snapshot of the queue
 * to the executor, where each beacon becomes one fetch carrying its fields as query parameters.
 * Its sent and completed flags are then set from that fetch.
 */
package com.elvovia.ad;

import android.net.Uri;

import com.elvovia.ad.internal.base_url.BaseUrl;
import com.elvovia.ad.internal.beacon.Beacon;
import com.elvovia.ad.internal.http.HttpFetcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Queues beacons and sends them to the beacon server, on the executor, when flushed.
 */
public class BeaconDispatcher {
    private final BaseUrl baseUrl;
    private final HttpFetcher fetcher;
    private final Executor executor;
    private final List<Beacon> queue = new ArrayList<>();

    public BeaconDispatcher(BaseUrl baseUrl, HttpFetcher fetcher, Executor executor) {
        this.baseUrl = baseUrl;
        this.fetcher = fetcher;
        this.executor = executor;
    }

    public synchronized void dispatch(Beacon beacon) {
        queue.add(beacon);
    }

    public void flush() {
        final List<Beacon> beacons;
        synchronized (this) {
            // Copying and then clearing under the lock means that a beacon dispatched during
            // sending waits for the next flush, and that no beacon is sent twice.
            beacons = new ArrayList<>(queue);
            queue.clear();
        }
        executor.execute(() -> {
            for (Beacon beacon : beacons) {
                send(beacon);
            }
        });
    }

    private void send(Beacon beacon) {
        Uri.Builder url = baseUrl.beaconUrl()
                .appendQueryParameter("type", String.valueOf(beacon.type.value))
                .appendQueryParameter("time", String.valueOf(beacon.durationMs))
                .appendQueryParameter("mode", String.valueOf(beacon.mode.value))
                .appendQueryParameter("ratio", String.valueOf(beacon.ratio));
        // Beacons without a trigger condition carry only the type, time, mode and ratio
        // parameters.
        if (beacon.condition != null) {
            url.appendQueryParameter("category", String.valueOf(beacon.condition.category.value))
                    .appendQueryParameter("source", String.valueOf(beacon.condition.type.value))
                    .appendQueryParameter("threshold", String.valueOf(beacon.condition.timeMillis))
                    .appendQueryParameter("progress", String.valueOf(beacon.condition.progressMicros));
        }
        if (beacon.params != null) {
            for (Map.Entry<String, String> param : beacon.params.entrySet()) {
                url.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        // sent is set before the request goes out; completed then records whether the fetch
        // succeeded.
        beacon.sent = true;
        beacon.completed = fetcher.get(url.build().toString()).succeeded;
    }
}
