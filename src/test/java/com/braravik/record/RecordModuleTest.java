/*
 * Robolectric tests that start MainActivity and drive the host's RecordModule. Callback answers
 * are read in order from answers, and "volume" events from the context's emitted log. Each test
 * grants permissions through the application shadow. The main looper is advanced by hand with
 * idleFor, so periodic volume events appear only as simulated time passes. Recordings are expected
 * in the public Music folder, named by their start time in milliseconds.
 */
package com.braravik.record;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.braravik.LearningTeacherPhone.MainActivity;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.File;
import java.time.Duration;
import java.util.*;

/** RecordModule from the started app: recording into Music, volume events, cancel and permission errors. */
@RunWith(RobolectricTestRunner.class)
public class RecordModuleTest {
    private ReactApplicationContext ctx;
    private RecordModule record;
    private final List<JavaOnlyMap> answers = new ArrayList<>();
    /**
     * Each answer's first argument is cast to a map; any other kind of answer fails the test with
     * ClassCastException.
     */
    private final Callback cb = args -> answers.add((JavaOnlyMap) args[0]);
    private final File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);

    @Before
    public void start() {
        ReactInstanceManager host = Robolectric.buildActivity(MainActivity.class).setup().get().getReactInstanceManager();
        ctx = host.getCurrentReactContext();
        record = (RecordModule) host.getModules().get("RecordModule");
    }

    private void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    @Test
    public void recordingEmitsVolumeEvery100msAndStopAnswersTheFile() {
        grant(WRITE_EXTERNAL_STORAGE, RECORD_AUDIO);
        long before = System.currentTimeMillis();
        record.startRecording(30, cb);
        // The start is answered at once with an empty map, and one volume event is emitted
        // immediately.
        assertTrue(answers.get(0).isEmpty());
        assertEquals(1, ctx.getEmitted("volume").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // 300 ms at a 100 ms period adds three events to the first one: 1 + 3 = 4.
        assertEquals(4, ctx.getEmitted("volume").size());
        record.stopRecording(false, cb);
        // The stop's answer, the second in the list, carries the path of the recording.
        File file = new File(answers.get(1).getString("filePath"));
        assertEquals(music, file.getParentFile());
        // The file name must be a millisecond stamp between the start and now; parseLong fails the
        // test on any other name.
        long stamp = Long.parseLong(file.getName());
        assertTrue(stamp >= before && stamp <= System.currentTimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Another 300 ms after the stop adds nothing, which shows the stop ended the periodic
        // emission.
        assertEquals(4, ctx.getEmitted("volume").size());
    }

    @Test
    public void aSecondStartStopsTheFirstRecording() {
        grant(WRITE_EXTERNAL_STORAGE, RECORD_AUDIO);
        record.startRecording(30, cb);
        // The second start must end the first recording's timer. Otherwise that timer would keep
        // emitting after the stop and the count would exceed 2.
        record.startRecording(30, cb);
        record.stopRecording(false, cb);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(2, ctx.getEmitted("volume").size()); // one at each start, none after the stop
    }

    @Test
    public void cancelledRecordingIsDeletedAndAnswersNoFilePath() throws Exception {
        grant(WRITE_EXTERNAL_STORAGE, RECORD_AUDIO);
        long before = System.currentTimeMillis();
        record.startRecording(30, cb);
        // The recording's name is a millisecond stamp taken between before and after.
        long after = System.currentTimeMillis();
        // Robolectric's MediaRecorder writes nothing: lay a file at every name the recording may have.
        for (long t = before; t <= after; t++) assertTrue(new File(music, String.valueOf(t)).createNewFile());
        record.stopRecording(true, cb);
        assertFalse(answers.get(1).hasKey("filePath"));
        // Each stamp from before to after got a file, after - before + 1 in all, and the cancel
        // deletes exactly one. For example, before 100 and after 102 give three files, and two are
        // left.
        assertEquals(after - before, music.list().length);
    }

    @Test
    public void missingPermissionsAreReportedWriteFirst() {
        // With neither permission granted, the write check answers first. Once write is granted,
        // the record check answers.
        record.startRecording(30, cb);
        grant(WRITE_EXTERNAL_STORAGE);
        record.startRecording(30, cb);
        assertEquals("Write permissions not granted", answers.get(0).getString("error"));
        assertEquals("Record permissions not granted", answers.get(1).getString("error"));
        // With no volume event emitted, a refused start never began recording.
        assertTrue(ctx.getEmitted("volume").isEmpty());
    }
}
