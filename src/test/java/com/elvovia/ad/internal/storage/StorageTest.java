/*
 * Robolectric tests for the ad library's storage layer, run against a JUnit temporary folder. Most
 * tests get a DataDirectory from a CacheDirectory rooted in that folder and initialize it before
 * use. They check file saving and loading, and that failures come back as Result or Status objects
 * carrying ErrorCode values rather than being thrown. They also cover removal of resource files
 * and their ".success" markers, and how resource file names are built and classified. The last
 * test drives StorageFileWriter through posted WriteTasks on the main looper and records each
 * callback in order.
 */
package com.elvovia.ad.internal.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.FiveException;
import com.elvovia.ad.internal.ResourceAliases;
import com.elvovia.ad.internal.ad.ResourceDescriptor;
import com.elvovia.ad.internal.util.Result;
import com.elvovia.ad.internal.util.Status;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Takes the DataDirectory that a CacheDirectory builds over the temporary root and asserts
     * that initialize succeeds, so each test starts with the directory on disk.
     */
    private DataDirectory directory() {
        DataDirectory directory = new CacheDirectory(folder.getRoot(), null).dataDirectory;
        assertTrue(directory.initialize().isSuccess);
        return directory;
    }

    @Test
    public void dataDirectoryStoresAndLoadsFiles() throws IOException {
        DataDirectory directory = directory();
        // The data directory is the "com.elvovia" subdirectory of the root passed to
        // CacheDirectory. A second initialize on an existing directory still reports success.
        assertEquals(new File(folder.getRoot(), "com.elvovia"), directory.directory);
        assertTrue(directory.directory.isDirectory());
        assertTrue(directory.initialize().isSuccess);

        assertTrue(directory.saveData("a", new byte[] {1, 2, 3}).isSuccess);
        // listFiles returns bare names, so after one save the listing is exactly ["a"];
        // getFileLength and the loaded ByteArrayText length both report the 3 bytes written.
        assertEquals(List.of("a"), directory.listFiles().value);
        assertTrue(directory.exists("a").value);
        assertFalse(directory.exists("b").value);
        assertEquals(3, (int) directory.getFileLength("a").value);
        ByteArrayText loaded = directory.loadData("a").value;
        assertArrayEquals(new byte[] {1, 2, 3}, loaded.data);
        assertEquals(3, loaded.length);
    }

    @Test
    public void dataDirectoryFailuresAreResults() throws IOException {
        // A regular file is used as the parent, so mkdirs under it cannot succeed. Both initialize
        // and listFiles on that path report an error code instead of throwing.
        File file = folder.newFile("plain");
        Status blocked = new DataDirectory(new File(file, "dir"), null).initialize();
        assertSame(ErrorCode.FIVE_DIRECTORY_INITIALIZE_MKDIRS_FAILED, blocked.error.errorCode);
        assertSame(ErrorCode.FIVE_DIRECTORY_FILE_LIST_FILES_FAILED, new DataDirectory(new File(file, "dir"), null).listFiles().error.errorCode);

        DataDirectory directory = directory();
        assertTrue(new File(directory.directory, "sub").mkdir());
        // Loading a name that is a directory yields the load IO error. Saving to "missing/a"
        // yields the save IO error, because the subdirectory "missing" is not created for it.
        assertSame(ErrorCode.FIVE_DIRECTORY_LOAD_DATA_IO_EXCEPTION, directory.loadData("sub").error.errorCode);
        assertSame(ErrorCode.FIVE_DIRECTORY_SAVE_DATA_IO_EXCEPTION, directory.saveData("missing/a", new byte[1]).error.errorCode);
    }

    @Test
    public void resourceStoreRemovesResourcesAndMarkers() throws IOException {
        DataDirectory directory = directory();
        // A second CacheDirectory over the same root sees the files that the first one's
        // DataDirectory saved.
        ResourceStore store = new ResourceStore(new CacheDirectory(folder.getRoot(), null));
        directory.saveData("res", new byte[1]);
        assertTrue(store.writeSuccessMarker("res").isSuccess);
        // writeSuccessMarker creates an empty sibling named with ".success" appended, which is why
        // its length is 0.
        assertEquals(0, (int) directory.getFileLength("res.success").value);

        // Removing a name with no file still succeeds. removeResourceAndSuccess deletes both "res"
        // and "res.success", which leaves the listing empty.
        assertTrue(store.removeResource("gone").isSuccess);
        assertTrue(store.removeResourceAndSuccess("res").isSuccess);
        assertTrue(directory.listFiles().value.isEmpty());

        File full = new File(directory.directory, "full");
        assertTrue(new File(full, "child").mkdirs());
        // "full" is a directory with a child, so its delete fails. Both removal calls surface the
        // same delete error code.
        assertSame(ErrorCode.FIVE_DIRECTORY_FILE_DELETE_FAILED, store.removeResource("full").error.errorCode);
        assertSame(ErrorCode.FIVE_DIRECTORY_FILE_DELETE_FAILED, store.removeResourceAndSuccess("full").error.errorCode);
    }

    @Test
    public void resourceNamesFollowPersistenceAliasAndSuffix() {
        // A descriptor built with true as its last argument gets the "res-5." prefix, and withName
        // gets "res-6.". The URL is flattened by turning ':', '/' and '.' into '_'; then any
        // extension is appended, here ".png", while "movie" has none.
        assertEquals("res-5.http___host_img_a_png.png",
                ResourceNames.fileNameOf(new ResourceDescriptor("http://host/img/a.png", null, 0, 0, true)));
        assertEquals("res-6.http___host_movie", ResourceNames.fileNameOf(ResourceDescriptor.withName("http://host/movie")));
        // Once an alias is registered for a URL, the alias replaces the flattened URL in the name
        // and the ".mp4" extension is kept.
        ResourceAliases.register("http://host/long/path/b.mp4", "b");
        assertEquals("res-6.b.mp4", ResourceNames.fileNameOf(ResourceDescriptor.withName("http://host/long/path/b.mp4")));

        assertSame(ResourceNames.ResourceType.SDK_VERSION, ResourceNames.classify("sdk.version"));
        // The ".success" suffix decides the type before the prefix does, so "res-5.a.png.success"
        // is SUCCESS and not PERMANENT_RESOURCE; likewise neither predicate counts marker names as
        // resources.
        assertSame(ResourceNames.ResourceType.SUCCESS, ResourceNames.classify("res-5.a.png.success"));
        assertSame(ResourceNames.ResourceType.PERMANENT_RESOURCE, ResourceNames.classify("res-5.a.png"));
        assertSame(ResourceNames.ResourceType.TEMPORARY_RESOURCE, ResourceNames.classify("res-6.a.png"));
        assertSame(ResourceNames.ResourceType.UNKNOWN, ResourceNames.classify("settings"));
        assertFalse(ResourceNames.isPermanentResource("res-5.a.success"));
        assertFalse(ResourceNames.isTemporaryResource("res-6.a.success"));
        assertEquals("res-6.a", ResourceNames.stripSuffix(ResourceNames.withSuccessSuffix("res-6.a")));
    }

    @Test
    public void fileWriterTruncatesAppendsAndReportsFailures() throws IOException {
        File file = folder.newFile("movie");
        Files.write(file.toPath(), new byte[] {9, 9, 9, 9, 9});
        List<String> events = new ArrayList<>();
        StorageFileWriter.WriterCallback callback = new StorageFileWriter.WriterCallback() {
            @Override
            public void onWriterFailed(FiveException e) {
                events.add(e.errorCode.name());
            }

            @Override
            public void onWritten() {
                events.add("written");
            }
        };
        Handler handler = new Handler(Looper.getMainLooper());
        // Opened at offset 2, the five 9-bytes are cut to two. Then bytes 1 and 2 (offset 1,
        // length 2 of {0,1,2,3}) are appended, giving {9,9,1,2}. The write of {4} queued after
        // scheduleClose is rejected with the closed-writer error, after one onWritten.
        StorageFileWriter writer = StorageFileWriter.open(file, 2, handler, callback, null).value;
        handler.post(new WriteTask(writer, new byte[] {0, 1, 2, 3}, 1, 2));
        writer.scheduleClose();
        handler.post(new WriteTask(writer, new byte[] {4}, 0, 1));
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(new byte[] {9, 9, 1, 2}, Files.readAllBytes(file.toPath()));
        assertEquals(List.of("written", "FILE_WRITER_WRITE_CLOSED_OR_BROKEN_WRITER"), events);

        events.clear();
        StorageFileWriter broken = StorageFileWriter.open(file, 0, handler, callback, null).value;
        // The stream is closed behind the writer's back and the task is run directly. The write
        // error is reported and the writer drops its stream, leaving the field null.
        broken.stream.close();
        new WriteTask(broken, new byte[1], 0, 1).run();
        assertEquals(List.of("FILE_WRITER_FILE_OUTPUT_STREAM_WRITE_ERROR"), events);
        assertEquals(null, broken.stream);

        // A directory cannot back an output stream, so open returns a Result holding the construct
        // error instead of a writer.
        Result<StorageFileWriter> onDirectory = StorageFileWriter.open(folder.getRoot(), 0, handler, callback, null);
        assertSame(ErrorCode.FILE_WRITER_FILE_OUTPUT_STREAM_CONSTRUCT_ERROR, onDirectory.error.errorCode);
    }
}
