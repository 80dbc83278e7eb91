/*
 * Tests the resource cache on a temporary folder. CacheFileCollection indexes and creates
 * CacheFile entries, split into persistent and temporary ones by the descriptor's last constructor
 * flag. A StorageFileWriter fills a file on the collection's handler thread, and LoadCacheTask
 * marks a file ready by writing a success marker beside it, then hands the bitmap to waiting
 * loaders. ImageCache shows that bitmap in image views, and results arriving on the main looper
 * are awaited with runUntil.
 */
package com.elvovia.ad.internal.cache;

import static com.elvovia.ad.TestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.elvovia.ad.internal.FiveException;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.AdModelTest;
import com.elvovia.ad.internal.ad.ResourceDescriptor;
import com.elvovia.ad.internal.storage.CacheDirectory;
import com.elvovia.ad.internal.storage.DataDirectory;
import com.elvovia.ad.internal.storage.ResourceNames;
import com.elvovia.ad.internal.storage.ResourceStore;
import com.elvovia.ad.internal.storage.StorageFileWriter;
import com.elvovia.ad.internal.storage.WriteTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The true flag makes LOGO a persistent entry; BANNER, made by withName, is temporary.
     */
    static final ResourceDescriptor LOGO = new ResourceDescriptor("http://host/logo.png", null, 0, 0, true);
    static final ResourceDescriptor BANNER = ResourceDescriptor.withName("http://host/banner.png");

    private DataDirectory directory;
    private ResourceStore store;
    private CacheFileCollection files;

    @Before
    public void setUp() {
        CacheDirectory cacheDirectory = new CacheDirectory(folder.getRoot(), null);
        directory = cacheDirectory.dataDirectory;
        directory.initialize();
        store = new ResourceStore(cacheDirectory);
        files = new CacheFileCollection(store);
        // The handler thread is started and its handler attached here by hand, since writes are
        // posted to files.handler; tearDown quits the thread.
        files.handlerThread.start();
        files.handler = new Handler(files.handlerThread.getLooper());
    }

    @After
    public void tearDown() {
        files.handlerThread.quit();
    }

    /**
     * A 3 by 2 pixel PNG, so later checks can tell the decoded bitmap by its width 3 and height 2.
     */
    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Serves as both load callback and image callback, so one list records bitmaps, error codes
     * and "ready" in arrival order; errorThread shows which thread delivered the error.
     */
    private static class Recorder implements ImageCache.Callback, CacheFile.LoadCallback {
        final List<Object> results = new ArrayList<>();
        Thread errorThread;

        @Override
        public void onSuccess(Bitmap image) {
            results.add(image);
        }

        @Override
        public void onError(FiveException e) {
            errorThread = Thread.currentThread();
            results.add(e.errorCode);
        }

        @Override
        public void onReady() {
            results.add("ready");
        }
    }

    @Test
    public void initializeIndexesTheResourcesOnDisk() {
        String logo = ResourceNames.fileNameOf(LOGO);
        String banner = ResourceNames.fileNameOf(BANNER);
        // sdk.version is present in the folder but never shows up among the temporary keys.
        for (String name : List.of(logo, ResourceNames.withSuccessSuffix(logo), banner, "sdk.version")) {
            directory.saveData(name, new byte[4]);
        }

        assertTrue(files.initialize().isSuccess);

        // The logo has its success marker, so it is indexed as a ready persistent file; the banner
        // has none and stays temporary and not ready.
        assertTrue(files.getPersistentFile(logo).isReady());
        assertFalse(files.getTempFile(banner).isReady());
        assertEquals(List.of(banner), files.getTempFileKeys());
        // A ready path is given only for a ready file; an unready descriptor and null both give
        // null.
        assertEquals(new File(directory.directory, logo).getAbsolutePath(), files.getReadyFilePath(LOGO));
        assertNull(files.getReadyFilePath(BANNER));
        assertNull(files.getReadyFilePath(null));
        assertSame(files.getPersistentFile(logo), files.getOrCreateFile(LOGO));
        // The same name with the flag false is a different, temporary entry, which raises the
        // temporary keys to two.
        CacheFile temporaryLogo = files.getOrCreateFile(new ResourceDescriptor(LOGO.name, null, 0, 0, false));
        assertNotSame(files.getPersistentFile(logo), temporaryLogo);
        assertEquals(2, files.getTempFileKeys().size());

        files.removeTempFile(banner);
        assertNull(files.getTempFile(banner));
        // Removing a temporary entry only drops it from the index; the data file stays on disk.
        assertTrue(new File(directory.directory, banner).exists());
    }

    @Test
    public void adsFindAndCreateTheirFiles() {
        ResourceDescriptor movie = ResourceDescriptor.withName("http://host/movie.mp4");
        Ad ad = AdModelTest.ad(null, null, null, null, null, null, null, Arrays.asList(LOGO, null, movie));
        Ad known = AdModelTest.ad(null, null, null, null, null, null, null, List.of(LOGO, movie));
        // No files exist yet, so nothing is returned, and the null element is skipped rather than
        // causing a failure.
        assertTrue(files.getExistingFiles(ad).isEmpty());

        CacheFile logo = files.getOrCreateFile(LOGO);
        assertEquals(List.of(logo), files.getExistingFiles(ad));
        List<CacheFile> created = files.getOrCreateFiles(known);
        assertSame(logo, created.get(0));
        // getOrCreateFiles reuses the logo entry and adds the movie, and results follow the ad's
        // element order.
        assertEquals(List.of(logo, created.get(1)), files.getExistingFiles(ad));
    }

    @Test
    public void aCacheFileIsWrittenMarkedAndServedToItsWaiters() throws InterruptedException {
        CacheFile file = files.getOrCreateFile(LOGO);
        assertEquals(0, (int) file.getSize().value);
        Recorder recorder = new Recorder();
        byte[] png = png();
        StorageFileWriter writer = file.createWriter(0, new StorageFileWriter.WriterCallback() {
            @Override
            public void onWriterFailed(FiveException e) {
            }

            @Override
            public void onWritten() {
                recorder.results.add("written");
            }
        }).value;
        // The write runs on the collection's handler thread; scheduleClose queues the close after
        // it, and onWritten reports completion.
        files.handler.post(new WriteTask(writer, png, 0, png.length));
        writer.scheduleClose();
        runUntil(() -> recorder.results.contains("written"));
        assertEquals(png.length, (int) file.getSize().value);

        FileLoader waiter = file.getLoader("logo", new Handler(Looper.getMainLooper()));
        waiter.addCallback(recorder);
        // The task runs on the test thread: it writes the marker and calls onReady at once, while
        // the bitmap reaches the loader's callback through the main looper.
        new LoadCacheTask(file, recorder).run();

        assertTrue(file.isReady());
        assertTrue(directory.exists(ResourceNames.withSuccessSuffix(file.key)).value);
        // The three entries are "written", "ready", and then the decoded bitmap of width 3.
        runUntil(() -> recorder.results.size() == 3);
        assertEquals(3, ((Bitmap) recorder.results.get(2)).getWidth());

        assertTrue(file.setReadable(true).isSuccess);
        file.invalidate();
        assertFalse(file.isReady());
    }

    @Test
    public void aMarkerThatCannotBeWrittenIsAnError() {
        CacheFile file = files.getOrCreateFile(LOGO);
        // A directory with a child sits where the marker file should go, so writing the marker
        // fails.
        assertTrue(new File(directory.directory, ResourceNames.withSuccessSuffix(file.key) + "/x").mkdirs());
        Recorder recorder = new Recorder();

        new LoadCacheTask(file, recorder).run();

        assertFalse(file.isReady());
        // The only result is an error code; onReady is never called and the file stays not ready.
        assertEquals(1, recorder.results.size());
        assertTrue(recorder.results.get(0) instanceof com.elvovia.ad.internal.ErrorCode);
    }

    @Test
    public void imageViewsShowTheBitmapOnceTheFileIsReady() throws InterruptedException {
        ImageCache images = new ImageCache(null, files);
        ImageView view = images.createImageView(RuntimeEnvironment.getApplication(), LOGO);
        // Nothing is cached yet, so the view still has no drawable after the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(view.getDrawable());

        CacheFile file = files.getOrCreateFile(LOGO);
        directory.saveData(file.key, png());
        new LoadCacheTask(file, new Recorder()).run();
        // Loading the file completes the view's pending request on the main looper; the drawable's
        // height of 2 matches the PNG.
        runUntil(() -> view.getDrawable() != null);
        assertEquals(2, ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight());

        // A second request shares the loader, which has the bitmap already.
        Recorder second = new Recorder();
        images.load(LOGO, second);
        // Even with null arguments, getLoader returns the loader already stored on the file.
        assertSame(file.getLoader(null, null), file.loader);
        runUntil(() -> second.results.size() == 1);
        assertNotNull(second.results.get(0));
    }

    @Test
    public void anUnreadableFileReachesOnErrorAndLeavesTheViewEmpty() throws InterruptedException {
        ImageCache images = new ImageCache(null, files);
        CacheFile file = files.getOrCreateFile(BANNER);
        // A directory at the data file's path makes reading the data fail.
        assertTrue(new File(directory.directory, file.key).mkdir());
        new LoadCacheTask(file, new Recorder()).run();

        ImageView view = images.createImageView(RuntimeEnvironment.getApplication(), BANNER);
        Recorder recorder = new Recorder();
        images.load(BANNER, recorder);
        runUntil(() -> recorder.results.size() == 1);
        assertSame(com.elvovia.ad.internal.ErrorCode.FIVE_DIRECTORY_LOAD_DATA_IO_EXCEPTION, recorder.results.get(0));
        // The error is delivered on the main looper's thread.
        assertSame(Looper.getMainLooper().getThread(), recorder.errorThread);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(view.getDrawable());
    }
}
