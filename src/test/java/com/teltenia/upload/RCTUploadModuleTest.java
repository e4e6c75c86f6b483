/*
 * Checks the upload module's three cloud backends against a local storage server process that runs
 * once per class. The server is started from target/classes with port 0 and a temporary store
 * directory, and the address it prints first becomes the endpoint or form host for the uploads.
 * Each test takes the module from a freshly built MainActivity, writes a temp file into the store,
 * then waits on a queue for the callback's first argument and compares the bytes the server saved.
 */
package com.teltenia.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.braravik.LearningTeacherPhone.MainActivity;
import com.facebook.react.bridge.Callback;
import com.teltenia.upload.modules.RCTUploadModule;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Uploads through the app's RCTUploadManager to the storage stand-in server (stubs/storage) on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class RCTUploadModuleTest {
    static Process server;
    static String address;
    static File store;
    final BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
    /**
     * Only the first argument is queued; the tests compare it with a one-entry map.
     */
    final Callback callback = args -> answers.add(args[0]);

    @BeforeClass
    public static void startServer() throws Exception {
        store = Files.createTempDirectory(Path.of("target"), "storage").toFile().getAbsoluteFile();
        // The bucket directory exists ahead of time, so uploads to "bucket" succeed while uploads
        // to "no-such-bucket" fail.
        new File(store, "bucket").mkdir();
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes",
                "storage.StorageServer", "0", store.getPath()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Blocks until the server prints its first line, its address; until then no test can build
        // an endpoint.
        address = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
        // Clears the form host set by the upYun test so it does not outlive this class.
        System.clearProperty("upyun.form.host");
    }

    RCTUploadModule module() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return (RCTUploadModule) activity.getReactInstanceManager().getModules().get("RCTUploadManager");
    }

    File file(String text) throws Exception {
        File file = File.createTempFile("upload", ".txt", store);
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    Object answer() throws Exception {
        // Returns null if nothing arrives within 30 seconds, which then fails the equality checks.
        return answers.poll(30, TimeUnit.SECONDS);
    }

    @Test
    public void aliYunPutsTheFileAndAnswersItsPresignedUrl() throws Exception {
        RCTUploadModule module = module();
        File file = file("oss bytes");
        module.aliYun("file://" + file.getPath(), "dir/a.txt", "id", "secret", "token", address, "bucket", callback);
        // The answer is the endpoint, the bucket and the object key joined by slashes.
        assertEquals(Collections.singletonMap("url", address + "/bucket/dir/a.txt"), answer());
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(store, "bucket/dir/a.txt").toPath()));

        module.aliYun(file.getPath() + ".missing", "b.txt", "id", "secret", "token", address, "bucket", callback);
        // poll() does not wait, so the missing file's answer must already be queued when aliYun
        // returns.
        assertEquals(Collections.singletonMap("url", null), answers.poll());
    }

    @Test
    public void upYunPostsTheFormAndAnswersTheSavedPathOrNullOnAnError() throws Exception {
        // Set before the module is built, so the form post goes to the local server.
        System.setProperty("upyun.form.host", address);
        RCTUploadModule module = module();
        File file = file("upyun bytes");
        module.upYun(file.getPath(), "form-api-key", "bucket", callback);
        assertEquals(Collections.singletonMap("key", file.getPath()), answer());
        // The saved key is the local path itself, so the copy lands at store/bucket followed by
        // that path.
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(store, "bucket" + file.getPath()).toPath()));

        module.upYun(file.getPath(), "form-api-key", "no-such-bucket", callback);
        assertEquals(Collections.singletonMap("key", null), answer());
    }

    @Test
    public void qiNiuYunAnswersNullAtOnceForAMissingFile() throws Exception {
        // Qiniu's SDK picks its own upload host, so only this path stays off the network; the stripped
        // "file://" prefix (fixPath) shows in aliYun's success above
        module().qiNiuYun("file://" + file("qiniu").getPath() + ".missing", "token", callback);
        // No wait here either: the missing file must be answered before qiNiuYun returns.
        assertEquals(Collections.singletonMap("key", null), answers.poll());
    }
}
