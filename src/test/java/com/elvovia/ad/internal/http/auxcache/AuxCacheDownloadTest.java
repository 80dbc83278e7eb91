/*
 * Drives AuxCacheDownloadManager against a local HttpServer whose handler serves a fixed byte
 * pattern per path, honours "bytes=N-" Range headers, and can hold back (/slow/) or fail (/fail/)
 * a response on demand. Each test builds Ads, turns them into requesters on the manager's queues,
 * starts processing with manager.stop() or a posted task, then runs the Robolectric main looper
 * with runUntil until CacheFileCollection reports the files ready. The requests log, the failure
 * counters and the release latch are shared between server threads and the test thread, so they
 * use synchronized or concurrent types. Retry delays are read as the gap to the main looper's next
 * scheduled task.
 */
package com.elvovia.ad.internal.http.auxcache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static com.elvovia.ad.TestSupport.runUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.elvovia.ad.CreativeType;
import com.elvovia.ad.TestSupport;
import com.elvovia.ad.internal.Player;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.AdKey;
import com.elvovia.ad.internal.ad.ResourceDescriptor;
import com.elvovia.ad.internal.cache.CacheFileCollection;
import com.elvovia.ad.internal.http.HttpRequestState;
import com.elvovia.ad.internal.http.RequestState;
import com.elvovia.ad.internal.http.connection.ConnectionClient;
import com.elvovia.ad.internal.storage.CacheDirectory;
import com.elvovia.ad.internal.storage.DataDirectory;
import com.elvovia.ad.internal.storage.ResourceNames;
import com.elvovia.ad.internal.storage.ResourceStore;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuxCacheDownloadTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private String base;
    /** Every request as "path range". */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** Paths under /fail/ fail this many times before they are served. */
    private final Map<String, AtomicInteger> failures = new ConcurrentHashMap<>();
    /** Paths under /slow/ wait for this. */
    private final CountDownLatch release = new CountDownLatch(1);
    private List<String> logged;
    private DataDirectory directory;
    private CacheFileCollection files;
    private AuxCacheDownloadManager manager;
    /** The queue holds ads and players weakly: the test keeps them until it ends. */
    private final List<Object> held = new ArrayList<>();

    /**
     * Builds path.length() * 1000 bytes, each the path char at i mod length plus i / 7, so bytes
     * at different offsets differ and a resume at the wrong offset fails the array comparison; for
     * "/img.png" that is 8000 bytes, and byte 14 is 'n' (110) + 2 = 112.
     */
    static byte[] content(String path) {
        byte[] data = new byte[path.length() * 1000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (path.charAt(i % path.length()) + i / 7);
        }
        return data;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String range = exchange.getRequestHeaders().getFirst("Range");
        // Recorded before any failure or wait, so counts include requests that got a 500 or were
        // cut off.
        requests.add(path + " " + range);
        exchange.getRequestBody().readAllBytes();
        try {
            if (path.startsWith("/slow/")) {
                // Bounded to 10 seconds; tearDown counts the latch down so blocked handlers return
                // before the server stops.
                release.await(10, TimeUnit.SECONDS);
            }
            // A /fail/ path with no entry starts at Integer.MAX_VALUE and in practice always
            // fails; an entry of n fails n times, since getAndDecrement returns n, n-1 ... 1 and
            // only 0 lets it through, so AtomicInteger(2) gives two 500s and then the body.
            if (path.startsWith("/fail/") && failures.computeIfAbsent(path, p -> new AtomicInteger(Integer.MAX_VALUE)).getAndDecrement() > 0) {
                exchange.sendResponseHeaders(500, -1);
                return;
            }
            byte[] data = content(path);
            // "bytes=1000-" becomes 1000; a missing Range or a /plain/ path gives -1, so /plain/
            // always answers 200 with the whole body even to a resume request.
            int from = range == null || path.startsWith("/plain/") ? -1 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-", "$1"));
            if (from >= data.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                exchange.sendResponseHeaders(416, -1);
            } else if (from >= 0) {
                // For "/img.png" from 1000 this sends "bytes 1000-7999/8000" and the remaining
                // 7000 bytes.
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
                exchange.sendResponseHeaders(206, data.length - from);
                exchange.getResponseBody().write(data, from, data.length - from);
            } else {
                exchange.sendResponseHeaders(200, data.length);
                exchange.getResponseBody().write(data);
            }
        } catch (IOException | InterruptedException e) {
            // the client went away
        } finally {
            // In finally so the exchange also ends on the early return after a 500.
            exchange.close();
        }
    }

    @Before
    public void setUp() throws IOException {
        // Port 0 picks a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Without a thread pool the handler would run on the server's single thread, and one
        // blocked /slow/ request would hold back the others that tests expect to run at once.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();

        CacheDirectory cacheDirectory = new CacheDirectory(folder.getRoot(), null);
        directory = cacheDirectory.dataDirectory;
        directory.initialize();
        files = new CacheFileCollection(new ResourceStore(cacheDirectory));
        // Both the file collection and the manager post to the main looper, which runUntil and
        // shadowOf drive.
        Handler main = new Handler(Looper.getMainLooper());
        files.handler = main;
        TestSupport.RecordingLogger logger = new TestSupport.RecordingLogger();
        logged = logger.messages;
        manager = new AuxCacheDownloadManager(logger, files, new ConnectionClient());
        manager.handler = main;
        assertTrue(files.initialize().isSuccess);
    }

    /** Lets this test's downloads end before the next test shares the main looper. */
    @After
    public void tearDown() throws InterruptedException {
        release.countDown();
        // Joins every live thread named "HttpClient" for up to 10 seconds each before the server
        // stops.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("HttpClient")) {
                thread.join(10000);
            }
        }
        server.stop(0);
        manager.thread.quit();
    }

    private ResourceDescriptor resource(String path) {
        return ResourceDescriptor.withName(base + path);
    }

    /**
     * Only the close button and element list vary; every other constructor argument is fixed, with
     * AdKey(7, 8, 9).
     */
    private Ad ad(ResourceDescriptor closeButton, ResourceDescriptor... elements) {
        return new Ad("ad", CreativeType.MOVIE, null, null, new AdKey(7, 8, 9), null, null, null, null, 0.9, null, null, null, null,
                null, null, null, null, null, null, 1, closeButton, null, null, null, null, null, null, null, null, null, null,
                null, null, null, 0.5, null, null, null, null, null, Arrays.asList(elements));
    }

    private AuxCacheRequester queue(RequestState state, Ad ad) {
        held.add(ad);
        // Only queues the requester; nothing downloads until the test calls stop() or
        // processWhenIdle.
        AuxCacheRequester requester = manager.createTask(new HttpRequestState(ad, null, state));
        manager.getQueue(state).pending.addLast(requester);
        return requester;
    }

    private boolean ready(String path) {
        return files.getReadyFilePath(resource(path)) != null;
    }

    private byte[] cached(String path) throws IOException {
        return Files.readAllBytes(directory.getFile(ResourceNames.fileNameOf(resource(path))).toPath());
    }

    private long count(String path) {
        // The trailing space keeps one path from matching a longer path that starts with it.
        return requests.stream().filter(r -> r.startsWith(path + " ")).count();
    }

    @Test
    public void aLoadedPlayersResourcesAreDownloadedIntoTheCache() throws Exception {
        // "/close.png" is both the close button and an element; the test expects it never to be
        // requested.
        Player player = new Player(ad(resource("/close.png"), resource("/img.png"), resource("/movie.mp4"), resource("/close.png")));
        held.add(player);

        manager.handler.post(new LoadedStateTask(manager, player));

        runUntil(() -> ready("/img.png") && ready("/movie.mp4"));
        assertArrayEquals(content("/img.png"), cached("/img.png"));
        assertArrayEquals(content("/movie.mp4"), cached("/movie.mp4"));
        assertEquals(0, count("/close.png"));
        // A completed download also leaves a marker file named with the success suffix.
        assertTrue(directory.exists(ResourceNames.withSuccessSuffix(ResourceNames.fileNameOf(resource("/img.png")))).value);
    }

    @Test
    public void threeRunAtOnceUrgentFirstAndARequesterJoinsARunningDownload() throws Exception {
        // Five slow files across three queues: the test expects three downloads at once, u1 and
        // shared from the PLAYING ad and d2 from the LOADED ad, while d3 and b1 wait.
        queue(RequestState.BACKGROUND, ad(null, resource("/slow/b1")));
        queue(RequestState.LOADED, ad(null, resource("/slow/shared"), resource("/slow/d2"), resource("/slow/d3")));
        queue(RequestState.PLAYING, ad(null, resource("/slow/u1"), resource("/slow/shared")));

        manager.stop();
        runUntil(() -> requests.size() == 3);
        assertEquals(3, manager.activeDownloads.size());
        assertEquals(List.of("/slow/d2 bytes=0-", "/slow/shared bytes=0-", "/slow/u1 bytes=0-"), requests.stream().sorted().collect(java.util.stream.Collectors.toList()));

        release.countDown();
        runUntil(() -> ready("/slow/b1") && ready("/slow/d3") && ready("/slow/shared") && ready("/slow/u1") && ready("/slow/d2"));
        // Five requests for five distinct files means "/slow/shared", wanted by two ads, was
        // fetched only once.
        assertEquals(5, requests.size());
    }

    @Test
    public void partlyCachedFilesResumeRestartOrComplete() throws Exception {
        byte[] image = content("/img.png");
        byte[] whole = content("/whole.png");
        ResourceDescriptor plain = resource("/plain/a.png");
        // Three starting points: "/img.png" has its first 1000 bytes, so it resumes with
        // bytes=1000-; "/plain/a.png" has 1500 zero bytes and the server ignores its Range, so the
        // full 200 body must replace them; "/whole.png" is complete, so its request gets 416 and
        // the file is kept.
        directory.saveData(ResourceNames.fileNameOf(resource("/img.png")), Arrays.copyOf(image, 1000));
        directory.saveData(ResourceNames.fileNameOf(plain), new byte[1500]);
        directory.saveData(ResourceNames.fileNameOf(resource("/whole.png")), whole);
        queue(RequestState.LOADED, ad(null, resource("/img.png"), plain, resource("/whole.png")));

        manager.stop();

        runUntil(() -> ready("/img.png") && ready("/plain/a.png") && ready("/whole.png"));
        assertTrue(requests.contains("/img.png bytes=1000-"));
        assertTrue(requests.contains("/whole.png bytes=" + whole.length + "-"));
        assertArrayEquals(image, cached("/img.png"));
        assertArrayEquals(content("/plain/a.png"), cached("/plain/a.png"));
        assertArrayEquals(whole, cached("/whole.png"));
    }

    private long nextTimeoutMs() throws InterruptedException {
        // Waits until a retry is scheduled and no download is running, so the next looper task is
        // the retry.
        runUntil(() -> manager.timeoutToken != null && manager.activeDownloads.isEmpty());
        return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
    }

    @Test
    public void failedDownloadsBackOffAndTenFailuresAreLoggedOnce() throws Exception {
        // A LOADED download that fails twice is retried after 30000 ms and then 60000 ms, and
        // succeeds on the third attempt.
        failures.put("/fail/flaky", new AtomicInteger(2));
        queue(RequestState.LOADED, ad(null, resource("/fail/flaky")));
        manager.stop();
        assertEquals(30000, nextTimeoutMs());
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        assertEquals(60000, nextTimeoutMs());
        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        runUntil(() -> ready("/fail/flaky"));

        queue(RequestState.PLAYING, ad(null, resource("/fail/broken")));
        manager.stop();
        // For a PLAYING download the delay starts at 500 ms and doubles per failure, 500 << 9 =
        // 256000 ms at the tenth; one log entry appears at the tenth failure and no second one by
        // the eleventh.
        for (int failure = 1; failure <= 11; failure++) {
            long delay = nextTimeoutMs();
            assertEquals(500L << (failure - 1), delay);
            assertEquals(failure < 10 ? 0 : 1, logged.size());
            shadowOf(Looper.getMainLooper()).idleFor(delay, TimeUnit.MILLISECONDS);
        }
        // The single log message holds ten "[Download " entries, one per failure.
        assertEquals(10, logged.get(0).split("\\[Download ").length - 1);
    }

    @Test
    public void aFailedDownloadIsRetriedOnTheManagersOwnThread() throws Exception {
        // This manager gets no main-looper handler, so its work and its retries run on its own
        // thread's looper.
        manager = new AuxCacheDownloadManager(new TestSupport.RecordingLogger(), files, new ConnectionClient());
        failures.put("/fail/once", new AtomicInteger(1));
        queue(RequestState.PLAYING, ad(null, resource("/fail/once")));
        manager.handler.post(manager::stop);
        runUntil(() -> manager.timeoutToken != null);

        // 500 ms is the first PLAYING retry delay, advanced on the manager's looper rather than
        // the main one.
        shadowOf(manager.thread.getLooper()).idleFor(500, TimeUnit.MILLISECONDS);

        runUntil(() -> ready("/fail/once"));
        assertEquals(2, count("/fail/once"));
    }

    @Test
    public void urgentWorkCancelsTheDownloadsNoPlayingAdAskedFor() throws Exception {
        queue(RequestState.PLAYING, ad(null, resource("/slow/p1")));
        queue(RequestState.LOADED, ad(null, resource("/slow/s1"), resource("/slow/s2")));
        manager.stop();
        runUntil(() -> requests.size() == 3);

        // With three slow downloads running, a new PLAYING request must start at once.
        queue(RequestState.PLAYING, ad(null, resource("/u1")));
        AuxCacheDownloadManager.processWhenIdle(manager);

        runUntil(() -> ready("/u1"));
        assertFalse(ready("/slow/p1"));
        release.countDown();
        runUntil(() -> ready("/slow/p1") && ready("/slow/s1") && ready("/slow/s2"));
        // The test expects p1, still wanted by a PLAYING ad, to keep running, while s1 and s2 are
        // cancelled for u1 and later requested again, hence counts of 1, 2 and 2.
        assertEquals(1, count("/slow/p1"));
        assertEquals(2, count("/slow/s1"));
        assertEquals(2, count("/slow/s2"));
    }

    @Test
    public void requestsWhoseAdAndPlayerAreGoneAreDropped() {
        // With neither ad nor player, createTask returns null, and a requester added directly is
        // dropped by stop() without any HTTP request.
        assertNull(manager.createTask(new HttpRequestState(null, null, RequestState.LOADED)));
        manager.defaultQueue.pending.add(new AuxCacheRequester(new HttpRequestState(null, null, RequestState.LOADED), files,
                List.of(resource("/img.png")), null));

        manager.stop();

        assertTrue(manager.defaultQueue.pending.isEmpty());
        assertTrue(manager.activeDownloads.isEmpty());
        assertTrue(requests.isEmpty());
    }
}
