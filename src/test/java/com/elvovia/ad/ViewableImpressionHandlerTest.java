/*
 * Drives a LegacyAdController through a real BeaconTracker and checks the HTTP beacon it sends. A
 * local HttpServer on a free loopback port records each request as a Uri, and a BaseUrlBuilders
 * override points beacon URLs at it. The dispatcher runs its work inline, so the request has been
 * made by the time fireTracker returns. Log messages are collected by a RecordingLogger.
 */
package com.elvovia.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.elvovia.ad.internal.LoadedAd;
import com.elvovia.ad.internal.ad.AdModelTest;
import com.elvovia.ad.internal.ad.PlayerCacheType;
import com.elvovia.ad.internal.ad.beacon.BeaconRecord;
import com.elvovia.ad.internal.base_url.BaseUrlBuilders;
import com.elvovia.ad.internal.beacon.BeaconMonitor;
import com.elvovia.ad.internal.beacon.BeaconTracker;
import com.elvovia.ad.internal.http.HttpFetcher;
import com.elvovia.ad.internal.http.connection.ConnectionClient;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewableImpressionHandlerTest {

    private HttpServer server;
    private final List<Uri> beacons = new ArrayList<>();
    private List<String> logged;
    private LegacyAdController controller;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            beacons.add(Uri.parse(exchange.getRequestURI().toString()));
            // Status 204 with length -1 sends no body, so the client's request ends at once.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        int port = server.getAddress().getPort();
        BaseUrlBuilders local = new BaseUrlBuilders() {
            @Override
            public Uri.Builder beaconUrl() {
                return new Uri.Builder().scheme("http").encodedAuthority("127.0.0.1:" + port);
            }
        };
        // Runnable::run as the executor runs each dispatch on the calling thread.
        BeaconDispatcher dispatcher = new BeaconDispatcher(local, new HttpFetcher(new ConnectionClient()), Runnable::run);
        TestSupport.RecordingLogger logger = new TestSupport.RecordingLogger();
        logged = logger.messages;
        controller = new LegacyAdController(dispatcher, logger);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void fireTracker() {
        // The tracker gets a null logger and a null ad key; REAL needs 1000 ms of real time at
        // ratio 0.5.
        BeaconTracker tracker = new BeaconTracker(null, AdModelTest.REAL, new ViewableImpressionHandler(controller), null);
        BeaconMonitor monitor = new BeaconMonitor(List.of(tracker));
        // The first update is the baseline. The second adds 1000 ms at the same ratio, which
        // reaches REAL's threshold and fires once, reporting time 1000.
        monitor.updateRealTime(2000, 0.5);
        monitor.updateRealTime(3000, 0.5);
    }

    @Test
    public void aViewableImpressionSendsAVimpBeaconWithTheEndCondition() {
        BeaconRecord end = new BeaconRecord(null, "end", AdModelTest.HALF);
        // A FULL_CACHE_PLAYER ad whose end beacon record carries the HALF trigger.
        controller.loadedAdRef.set(new LoadedAd(AdModelTest.ad(PlayerCacheType.FULL_CACHE_PLAYER, null, null, null, null, end, null, null)));

        fireTracker();

        assertEquals(1, beacons.size());
        Uri beacon = beacons.get(0);
        // 18 is the code that BeaconType.fromValue maps to VIMP.
        assertEquals("18", beacon.getQueryParameter("type"));
        assertEquals("1000", beacon.getQueryParameter("time"));
        assertEquals("1", beacon.getQueryParameter("category"));
        assertEquals("1", beacon.getQueryParameter("source"));
        // Threshold and progress come from the end record's HALF trigger: 5000 ms, and its 0.5
        // ratio sent as 500000.
        assertEquals("5000", beacon.getQueryParameter("threshold"));
        assertEquals("500000", beacon.getQueryParameter("progress"));
        assertEquals(List.of("VIEWABLE_IMPRESSION"), logged);
    }

    @Test
    public void withoutALoadedAdTheErrorIsReported() {
        // No ad is set in loadedAdRef, so the handler logs an error instead of sending a beacon.
        fireTracker();

        assertTrue(beacons.isEmpty());
        assertEquals(1, logged.size());
        assertTrue(logged.get(0).contains("LEGACY_AD_CONTROLLER_LOADED_AD_UNAVAILABLE_ON_VIEWABLE_IMPRESSION"));
    }

    @Test
    public void eachServerGetsAFreshHttpsBuilder() {
        BaseUrlBuilders urls = new BaseUrlBuilders();
        assertEquals("https://adchk.adserver.example", urls.adCheckUrl().build().toString());
        assertEquals("https://ad2.adserver.example", urls.adUrl().build().toString());
        assertEquals("https://log.adserver.example", urls.logUrl().build().toString());
        // Appending to one builder must not change the next one, since beaconUrl returns a new
        // builder on each call.
        Uri.Builder first = urls.beaconUrl().appendPath("v1");
        assertNotSame(first, urls.beaconUrl());
        assertEquals("https://bc2.adserver.example", urls.beaconUrl().build().toString());
    }
}
