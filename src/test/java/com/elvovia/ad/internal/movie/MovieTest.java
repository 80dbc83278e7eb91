/*
 * Checks the movie pipeline under Robolectric: MovieSource's surface callbacks and screenshot
 * errors, VideoRenderer and AudioRenderer decoding through ShadowMediaCodec decoders registered
 * per test, audio output captured from ShadowAudioTrack, trimming of queued audio samples at a
 * playback position, StorageFileReader reads run as handler tasks, and HandlerThreadPool start-up.
 * The renderers share a per-test MovieCache for their queues, decoder and state, and report to a
 * PartialCacheMoviePlayer whose prepared and error fields the tests read; a RecordingLogger
 * collects log messages. Most tests post work to the main looper and wait with runUntil or idle.
 */
package com.elvovia.ad.internal.movie;

import static com.elvovia.ad.TestSupport.runUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Surface;

import com.elvovia.ad.TestSupport;
import com.elvovia.ad.PartialCacheMoviePlayer;
import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.handler.HandlerThreadPool;
import com.elvovia.ad.internal.movie.partialcache.FrameSample;
import com.elvovia.ad.internal.movie.partialcache.MovieCache;
import com.elvovia.ad.internal.movie.partialcache.MovieCache.AudioState;
import com.elvovia.ad.internal.movie.partialcache.PartialCacheSession;
import com.elvovia.ad.internal.movie.partialcache.audio.AudioDecoder;
import com.elvovia.ad.internal.movie.partialcache.audio.AudioRenderer;
import com.elvovia.ad.internal.movie.partialcache.video.VideoDecoder;
import com.elvovia.ad.internal.movie.partialcache.video.VideoRenderer;
import com.elvovia.ad.internal.storage.CloseTask;
import com.elvovia.ad.internal.storage.ReadTask;
import com.elvovia.ad.internal.storage.StorageFileReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;

@RunWith(RobolectricTestRunner.class)
public class MovieTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final TestSupport.RecordingLogger logger = new TestSupport.RecordingLogger();
    private final List<String> logged = logger.messages;
    private final PartialCacheMoviePlayer player = new PartialCacheMoviePlayer(logger);
    private final MovieCache movie = new MovieCache();

    /**
     * Each int is narrowed to a byte; offset 0 and the full length are used.
     */
    private static FrameSample sample(long timeUs, int flags, int... values) {
        byte[] data = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            data[i] = (byte) values[i];
        }
        return new FrameSample(data, 0, data.length, timeUs, flags);
    }

    /**
     * The listener records "ready" with the surface's validity and "released", so tests compare
     * the call order as a list.
     */
    private MovieSource source(List<String> events) {
        MovieSource source = new MovieSource(RuntimeEnvironment.getApplication(), logger);
        source.setListener(new MovieSource.SurfaceListener() {
            @Override
            public void onSurfaceReady(Surface surface) {
                events.add("ready " + surface.isValid());
            }

            @Override
            public void onSurfaceReleased() {
                events.add("released");
            }
        });
        return source;
    }

    @Test
    public void aMovieSourceHandsItsSurfaceToTheListener() {
        List<String> events = new ArrayList<>();
        MovieSource source = source(events);
        SurfaceTexture texture = new SurfaceTexture(false);

        // Attaching before the texture exists gives no callback; the surface appears only once
        // onSurfaceTextureAvailable has run.
        source.attachSurface();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());
        source.onSurfaceTextureAvailable(texture, 16, 9);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("ready true"), events);

        // A second release gives no second "released" event, and attaching again gives a new ready
        // surface.
        source.releaseSurface();
        source.releaseSurface();
        source.attachSurface();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("ready true", "released", "ready true"), events);
        // Returning true from onSurfaceTextureDestroyed also reports the surface released.
        assertTrue(source.onSurfaceTextureDestroyed(texture));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("released", events.get(3));

        // Before layout the screenshot fails with a general error; once the view is 16 by 9 it
        // fails because the surface is unavailable instead.
        assertSame(ErrorCode.RESIZABLE_AD_VIDEO_VIEW_TAKE_SCREENSHOT_FAILED_OTHER_EXCEPTION, source.takeScreenshot().error.errorCode);
        source.textureView.layout(0, 0, 16, 9);
        assertSame(ErrorCode.RESIZABLE_AD_VIDEO_VIEW_TAKE_SCREENSHOT_FAILED_SURFACE_UNAVAILABLE, source.takeScreenshot().error.errorCode);
    }

    @Test
    public void videoIsDecodedAndTheFirstFrameAtThePositionPreparesThePlayer() throws InterruptedException {
        List<byte[]> fed = Collections.synchronizedList(new ArrayList<>());
        // This fake decoder copies each input to its output and keeps a copy, so the test can
        // check what reached the codec.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> {
            byte[] bytes = new byte[in.remaining()];
            in.get(bytes);
            fed.add(bytes);
            out.put(bytes);
        }));
        MovieSource source = source(new ArrayList<>());
        source.onSurfaceTextureAvailable(new SurfaceTexture(false), 16, 9);
        VideoRenderer renderer = new VideoRenderer(Looper.getMainLooper(), movie, source, player);
        // Each 4-byte length prefix is expected to reach the codec as the start code 0,0,0,1:
        // length 2 then 7,8 and length 1 then 9 become 0,0,0,1,7,8,0,0,0,1,9.
        movie.frameQueue.inputQueue.add(sample(0, MediaCodec.BUFFER_FLAG_KEY_FRAME, 0, 0, 0, 2, 7, 8, 0, 0, 0, 1, 9));
        movie.frameQueue.inputQueue.add(sample(40000, 0, 0, 0, 0, 1, 5));
        movie.frameQueue.inputQueue.add(sample(80000, MediaCodec.BUFFER_FLAG_KEY_FRAME, 0, 0, 0, 1, 6));
        // This frame decodes to nothing: its empty output goes back to the codec.
        movie.frameQueue.inputQueue.add(sample(120000, 0));
        movie.frameQueue.inputQueue.add(sample(160000, 0, 0, 0, 0, 1, 8));
        // The frame at 40000 is the first at the position, so the test expects its decoding to set
        // player.prepared.
        movie.playbackPositionUs = 40000;

        renderer.createDecoder(movie, MediaFormat.createVideoFormat("video/avc", 16, 9));

        runUntil(() -> player.prepared);
        assertArrayEquals(new byte[] {0, 0, 0, 1, 7, 8, 0, 0, 0, 1, 9}, fed.get(0));
        assertArrayEquals(new byte[] {0, 0, 0, 1, 5}, fed.get(1));
        VideoDecoder decoder = movie.decoder;
        assertSame(VideoDecoder.DecoderState.READY, decoder.state);
        // Robolectric's codec holds three frames at once: the one after the first waits its time.
        runUntil(() -> decoder.pendingBuffers.size() == 1);
        // Frames through 80000 are decoded by now; at 60000 the held frame is not yet due and
        // stays pending.
        assertEquals(80000, movie.frameQueue.bufferedTimeUs);
        renderer.renderFrame(movie, 60000);
        assertEquals(1, decoder.pendingBuffers.size());

        // At 100000 the 80000 frame is due: it is rendered, the decoder goes to PLAYING and the
        // frame lands in the output queue.
        renderer.renderFrame(movie, 100000);

        assertSame(VideoDecoder.DecoderState.PLAYING, decoder.state);
        assertTrue(decoder.pendingBuffers.isEmpty());
        assertEquals(100000, decoder.lastRenderedTimeUs);
        assertEquals(80000, movie.frameQueue.renderedTimeUs);
        assertEquals(List.of(80000L),
                movie.frameQueue.outputQueue.stream().map(f -> f.timestampUs).collect(Collectors.toList()));
        assertNull(player.error);
        runUntil(() -> decoder.pendingBuffers.size() == 1);
        // The 120000 frame produced no output, so the next held frame is 160000.
        assertEquals(160000, decoder.pendingBuffers.peekFirst().info.presentationTimeUs);
    }

    @Test
    public void aVideoCodecThatFailsReachesThePlayer() throws InterruptedException {
        // Robolectric's MediaCodec can always be created, so this codec fails to configure instead.
        ShadowMediaCodec.addDecoder("video/broken", new ShadowMediaCodec.CodecConfig(64, 64, new ShadowMediaCodec.CodecConfig.Codec() {
            @Override
            public void process(java.nio.ByteBuffer in, java.nio.ByteBuffer out) {
            }

            @Override
            public void onConfigured(MediaFormat format, Surface surface, android.media.MediaCrypto crypto, int flags) {
                throw new IllegalStateException("broken");
            }
        }));
        MovieSource source = source(new ArrayList<>());
        source.onSurfaceTextureAvailable(new SurfaceTexture(false), 16, 9);
        VideoRenderer renderer = new VideoRenderer(Looper.getMainLooper(), movie, source, player);

        renderer.createDecoder(movie, MediaFormat.createVideoFormat("video/broken", 16, 9));

        runUntil(() -> player.error != null);
        // A configure failure is expected to set the player's error with the configure code and
        // leave the decoder in ERROR without preparing.
        assertSame(ErrorCode.MEDIA_CODEC_WRAPPER_ASYNC_MEDIA_CODEC_CONFIGURE_FAILED, player.error.errorCode);
        assertSame(VideoDecoder.DecoderState.ERROR, movie.decoder.state);
        assertFalse(player.prepared);
    }

    private static MediaFormat audioFormat(int sampleRate) {
        MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", sampleRate, 2);
        // Registers a stereo pass-through decoder on every call, replacing any earlier one for the
        // same type.
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
        return format;
    }

    @Test
    public void audioIsDecodedAndWrittenUpToASecondAheadThenStopped() throws InterruptedException {
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        // Collects every byte written to any AudioTrack, in order.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
        AudioRenderer renderer = new AudioRenderer(Looper.getMainLooper(), movie, player);
        movie.audioEnabled = true;
        renderer.initDecoder(movie, audioFormat(44100));
        AudioDecoder decoder = movie.audioDecoder;
        // A second initDecoder keeps the first decoder; audioEnabled set to true makes the state
        // INIT_ENABLED.
        renderer.initDecoder(movie, audioFormat(8000));
        assertSame(decoder, movie.audioDecoder);
        assertSame(AudioState.INIT_ENABLED, movie.audioState);
        movie.audioSampleQueue.pendingSamples.add(sample(0, 0, 1, 2));
        // This sample decodes to nothing: its empty output goes back to the codec.
        movie.audioSampleQueue.pendingSamples.add(sample(250000, 0));
        movie.audioSampleQueue.pendingSamples.add(sample(500000, 0, 3, 4));
        movie.audioSampleQueue.pendingSamples.add(sample(1600000, 0, 5, 6));

        // prepare marks a sync pending until playback reaches PLAYING_ENABLED, which also logs
        // "audio state changed".
        renderer.prepare(movie);
        assertSame(AudioState.PREPARING_ENABLED, movie.audioState);
        assertTrue(movie.audioSync.syncPending);
        runUntil(() -> movie.audioState == AudioState.PLAYING_ENABLED);
        assertFalse(movie.audioSync.syncPending);
        assertTrue(logged.contains("audio state changed"));
        // Robolectric's codec takes the next sample once an output is released.
        runUntil(() -> decoder.outputQueue.size() == 1);

        renderer.renderUntil(movie, 0);
        // The queued output is written, the next one goes straight to the track, and the last,
        // more than a second ahead, waits in the queue.
        runUntil(() -> played.size() == 4 && movie.audioSampleQueue.pendingSamples.isEmpty() && decoder.outputQueue.size() == 1);
        assertArrayEquals(new byte[] {1, 2, 3, 4}, played.toByteArray());
        assertEquals(1600000, decoder.outputQueue.peekFirst().buffer.info.presentationTimeUs);

        // Stopping disables sync and releases the codec; pausing from there rebuilds it, flushing
        // returns to INIT_ENABLED, and releasing drops the decoder and goes to the state without a
        // sound track.
        renderer.stopPlayback(movie);
        assertSame(AudioState.PLAYING_DISABLED, movie.audioState);
        assertFalse(movie.audioSync.enabled);
        assertNull(decoder.codec);
        renderer.pausePlayback(movie);
        assertSame(AudioState.PREPARING_ENABLED, movie.audioState);
        assertNotNull(decoder.codec);
        renderer.flushDecoder(movie);
        assertSame(AudioState.INIT_ENABLED, movie.audioState);
        renderer.releaseDecoder(movie);
        assertSame(AudioState.INIT_SOUND_TRACK_LESS, movie.audioState);
        assertNull(movie.audioDecoder);
    }

    @Test
    public void audioStatesWithoutDecodingFollowTheirRules() {
        AudioRenderer renderer = new AudioRenderer(Looper.getMainLooper(), movie, player);
        // With no decoder, prepare and flush move between the sound-track-less states.
        renderer.prepare(movie);
        assertSame(AudioState.PLAYING_SOUND_TRACK_LESS, movie.audioState);
        renderer.flushDecoder(movie);
        assertSame(AudioState.INIT_SOUND_TRACK_LESS, movie.audioState);

        // audioEnabled is false here, so a new decoder starts in INIT_DISABLED; pausePlayback then
        // moves it to INIT_ENABLED.
        renderer.initDecoder(movie, audioFormat(44100));
        assertSame(AudioState.INIT_DISABLED, movie.audioState);
        renderer.pausePlayback(movie);
        assertSame(AudioState.INIT_ENABLED, movie.audioState);
        renderer.stopPlayback(movie);
        renderer.prepare(movie);
        assertSame(AudioState.PLAYING_DISABLED, movie.audioState);
        renderer.flushDecoder(movie);
        assertSame(AudioState.INIT_DISABLED, movie.audioState);
        // Only two messages are logged across all these transitions.
        assertEquals(2, logged.size());
    }

    private List<Long> times(java.util.Collection<FrameSample> samples) {
        return samples.stream().map(s -> s.timestampUs).collect(Collectors.toList());
    }

    private void fillSamples(long[] queued, long[] pending) {
        // Clears first, so each case starts from the same queued 0, 20, 40 and pending 60, 80, all
        // without data.
        movie.audioSampleQueue.clear();
        for (long t : queued) {
            movie.audioSampleQueue.queuedSamples.add(sample(t, 0));
        }
        for (long t : pending) {
            movie.audioSampleQueue.pendingSamples.add(sample(t, 0));
        }
    }

    @Test
    public void staleSamplesAreDroppedAndDecodingRestartsAtThePosition() {
        AudioRenderer renderer = new AudioRenderer(Looper.getMainLooper(), movie, player);
        movie.audioState = AudioState.PLAYING_DISABLED;
        // Each row is a position followed by the timestamps expected to remain; at 30, 50 and 70
        // the sample just before the position is kept with those after it, and at 100 every sample
        // is dropped.
        long[][] cases = {{30, 20, 40, 60, 80}, {50, 40, 60, 80}, {70, 60, 80}, {100}};
        for (long[] c : cases) {
            fillSamples(new long[] {0, 20, 40}, new long[] {60, 80});
            renderer.renderUntil(movie, c[0]);
            List<Long> kept = new ArrayList<>(times(movie.audioSampleQueue.queuedSamples));
            kept.addAll(times(movie.audioSampleQueue.pendingSamples));
            long[] expected = java.util.Arrays.copyOfRange(c, 1, c.length);
            assertEquals("position " + c[0], java.util.Arrays.stream(expected).boxed().collect(Collectors.toList()), kept);
        }

        movie.audioState = AudioState.INIT_SOUND_TRACK_LESS;
        renderer.initDecoder(movie, audioFormat(44100));
        fillSamples(new long[] {0, 20, 40}, new long[] {60});
        movie.playbackPositionUs = 30;
        // Starting at position 30, samples 0 and 20 are dropped, 40 moves from the queued list to
        // the front of the pending list before 60, and audio sync starts at 40.
        renderer.startDecoding(movie);
        assertEquals(List.of(40L, 60L), times(movie.audioSampleQueue.pendingSamples));
        assertTrue(movie.audioSampleQueue.queuedSamples.isEmpty());
        assertEquals(40, movie.audioSync.startUs);
    }

    @Test
    public void audioTrackErrorsReachThePlayer() throws InterruptedException {
        AudioRenderer renderer = new AudioRenderer(Looper.getMainLooper(), movie, player);
        movie.audioEnabled = true;
        // A sample rate of 1 makes the minimum buffer size lookup fail; the error is logged and
        // the decoder goes to ERROR, yet player.error stays null.
        renderer.initDecoder(movie, audioFormat(1));
        renderer.prepare(movie);

        runUntil(() -> logged.stream().anyMatch(m -> m.contains("AUDIO_TRACK_WRAPPER_SYNC_AUDIO_TRACK_GET_MIN_BUFFER_SIZE_ERROR_BAD_VALUE")));
        assertSame(AudioDecoder.DecoderState.ERROR, movie.audioDecoder.state);
        assertNull(player.error);
    }

    @Test
    public void aPartialCacheReaderReadsFromItsOffsetAndReportsErrors() throws IOException {
        File file = folder.newFile("movie");
        byte[] content = new byte[100];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
        Files.write(file.toPath(), content);
        List<ErrorCode> errors = new ArrayList<>();
        PartialCacheSession session = new PartialCacheSession(e -> errors.add(e.errorCode));
        Handler handler = new Handler(Looper.getMainLooper());

        // Opened at offset 90 of a 100-byte file, reads of 5, 50 and 50 give only bytes 90 to 99,
        // and all three count as completed.
        StorageFileReader reader = StorageFileReader.open(file, 90, handler, session, logger).value;
        handler.post(new ReadTask(reader, 5));
        handler.post(new ReadTask(reader, 50));
        handler.post(new ReadTask(reader, 50));
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(java.util.Arrays.copyOfRange(content, 90, 100), session.data.toByteArray());
        assertEquals(3, session.completedReads);

        // A negative length reports its own error; after the close, a read reports a closed reader
        // and the stream is null.
        handler.post(new ReadTask(reader, -1));
        handler.post(new CloseTask(reader));
        handler.post(new ReadTask(reader, 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(ErrorCode.FILE_READER_READ_NEGATIVE_LENGTH, ErrorCode.FILE_READER_READ_CLOSED_OR_BROKEN_READER), errors);
        assertNull(reader.stream);

        // Opening a file that does not exist returns an error result instead of a reader.
        assertSame(ErrorCode.FILE_READER_FILE_INPUT_STREAM_CONSTRUCT_ERROR,
                StorageFileReader.open(new File(folder.getRoot(), "missing"), 0, handler, session, logger).error.errorCode);
    }

    @Test
    public void theHandlerThreadPoolStartsItsThreads() {
        HandlerThreadPool pool = new HandlerThreadPool(2);
        assertEquals(2, pool.threads.size());
        for (HandlerThread thread : pool.threads) {
            assertTrue(thread.isAlive());
            assertNotNull(thread.getLooper());
            // Quit here so the pool's threads do not outlive the test.
            thread.quit();
        }
    }
}
