/*
 * Robolectric tests that start MainActivity for real and take UtilsManager and RCTPolyvModule from
 * the React host's module map. They check the results through shadows: started intents,
 * DownloadManager requests, app-op modes, files in emulated storage, and calls into a media
 * provider the test registers. Every answer a module sends through cb is appended to answers in
 * call order, so tests read answers by index. start runs before each test, so each test gets a
 * fresh activity, context, module and answer list.
 */
package com.braravik.LearningTeacherPhone;

import static org.junit.Assert.*;
import static android.app.DownloadManager.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.DownloadManager;
import android.content.*;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.*;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import com.braravik.LearningTeacherPhone.ReactManage.UtilsManager;
import com.braravik.LearningTeacherPhone.utils.CacheDirUtils;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.teltenia.polyv.modules.RCTPolyvModule;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;

/** UtilsManager, the APK download, the cache folders and Polyv's init, run from the started app. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    private MainActivity activity;
    private ReactApplicationContext ctx;
    private UtilsManager utils;
    /**
     * Each Callback.invoke appends its whole argument array, so answers.get(n)[0] is the first
     * argument of the n-th answer.
     */
    private final List<Object[]> answers = new ArrayList<>();
    private final Callback cb = answers::add;

    @Before
    public void start() {
        // setup() runs create, start and resume, so MainActivity's download receiver is already
        // registered when a test begins.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactInstanceManager host = activity.getReactInstanceManager();
        ctx = host.getCurrentReactContext();
        // The module registered under "UtilsManager" has already been built by the host with this
        // context.
        utils = (UtilsManager) host.getModules().get("UtilsManager");
    }

    private Intent started() {
        // getNextStartedActivity removes and returns the oldest intent not yet read, or null when
        // no activity was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void getUUIDComesFromAndroidIdDeviceIdAndSimSerial() {
        // Reading the device id and the SIM serial requires READ_PHONE_STATE, so it is granted
        // first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("861234567890123");
        shadowOf(tm).setSimSerialNumber("89860");
        Set<Object> uuids = new HashSet<>();
        // Two reads with nothing changed must give one value, so the set still has one entry after
        // them.
        uuids.add(uuid());
        uuids.add(uuid());
        // One input changes at a time, to show that each of the three ids feeds the value on its
        // own.
        shadowOf(tm).setDeviceId("861234567890124");
        uuids.add(uuid());
        shadowOf(tm).setSimSerialNumber("89861");
        uuids.add(uuid());
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549d");
        uuids.add(uuid());
        assertEquals(4, uuids.size()); // the same device twice gives one value; each id changes it
    }

    private Object uuid() {
        // This relies on getConstants computing the value on each call. A value cached at first
        // use would leave a single entry in the set.
        return utils.getConstants().get("getUUID");
    }

    @Test
    public void callTelDialsTheNumber() {
        // ACTION_CALL is expected, not ACTION_DIAL, so the number is dialled directly.
        utils.callTel("10086");
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:10086"), call.getData());
    }

    /** Calls a @ReactMethod by name, as the bridge does (some are private). */
    private void call(String name, Object... args) throws Exception {
        // Every declared method with this name is invoked with the same arguments. An overload
        // with a different signature would make invoke throw IllegalArgumentException.
        for (Method m : UtilsManager.class.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                // setAccessible lets private methods run. Anything the method throws arrives
                // wrapped in InvocationTargetException and fails the test.
                m.setAccessible(true);
                m.invoke(utils, args);
            }
        }
    }

    @Test
    public void gotoSettingOpensSettings() throws Exception {
        call("gotoSetting");
        assertEquals(Settings.ACTION_SETTINGS, started().getAction());
    }

    @Test
    public void notificationPermissionAnswersTheNotificationOpMode() throws Exception {
        AppOpsManager appOps = (AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE);
        int uid = ctx.getApplicationInfo().uid;
        // The mode is set for this app's uid and package name, which is the pair the op check
        // looks up.
        shadowOf(appOps).setMode(AppOpsManager.OP_POST_NOTIFICATION, uid, ctx.getPackageName(), AppOpsManager.MODE_ALLOWED);
        call("notificationPermission", cb);
        shadowOf(appOps).setMode(AppOpsManager.OP_POST_NOTIFICATION, uid, ctx.getPackageName(), AppOpsManager.MODE_IGNORED);
        call("notificationPermission", cb);
        // The answers are the strings "true" and "false", not booleans, matching MODE_ALLOWED and
        // then MODE_IGNORED.
        assertEquals("true", answers.get(0)[0]);
        assertEquals("false", answers.get(1)[0]);
    }

    @Test
    public void downloadApkEnqueuesWifiOnlyApkAndItsCompletionOpensTheInstall() {
        // The shadow DownloadManager only records requests, so nothing is fetched from this URL.
        utils.downloadApk("http://127.0.0.1:1/app.apk");
        // The request is looked up by the id stored on the activity. If downloadApk stored a wrong
        // id, no request would be found.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm()).getRequest(activity.downloadId));
        assertEquals(Uri.parse("http://127.0.0.1:1/app.apk"), request.getUri());
        // The file goes into the public Downloads folder under one fixed name, so every download
        // targets the same path.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "海风名师天团.apk").getPath(), request.getDestination().getPath());
        // NETWORK_WIFI alone keeps the download waiting while only mobile data is available.
        assertEquals(Request.NETWORK_WIFI, request.getAllowedNetworkTypes());
        // complete sends the broadcast the system would send. It reaches the receiver that
        // onCreate registered.
        complete(activity.downloadId, STATUS_SUCCESSFUL);
        Intent install = started();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent must carry the URI DownloadManager gives for this id, the same lookup
        // the receiver makes.
        assertEquals(dm().getUriForDownloadedFile(activity.downloadId), install.getData());
    }

    private DownloadManager dm() {
        return (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private void complete(long id, int status) {
        // The receiver looks the file up only after the broadcast arrives, so the status has to be
        // set first.
        shadowOf(shadowOf(dm()).getRequest(id)).setStatus(status);
        activity.sendBroadcast(new Intent(ACTION_DOWNLOAD_COMPLETE).putExtra(EXTRA_DOWNLOAD_ID, id));
        // Idling the main looper delivers the broadcast and runs onReceive before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void otherDownloadsFailedOnesAndNonHttpUrlsAreLeftAlone() {
        utils.downloadApk("ftp://127.0.0.1/app.apk");
        // A non-http scheme is refused before anything is enqueued.
        assertEquals(0, shadowOf(dm()).getRequestCount());
        utils.downloadApk("http://127.0.0.1:1/app.apk");
        // This download is enqueued directly with another id. It completes successfully yet opens
        // nothing, because the receiver matches only downloadId.
        complete(dm().enqueue(new Request(Uri.parse("http://127.0.0.1:1/other"))), STATUS_SUCCESSFUL);
        // When the app's own download fails there is no file URI, so no install starts either.
        complete(activity.downloadId, STATUS_FAILED);
        // null here means neither completion started any activity.
        assertNull(started());
    }

    @Test
    public void cacheDirsAreMadeUnderTheCacheDirAndDeleteAllFileKeepsFolders() throws Exception {
        File cache = CacheDirUtils.getCacheDir(activity), pic = CacheDirUtils.getPicCacheDir(activity);
        File[] dirs = {pic, CacheDirUtils.getWebCacheDir(activity), CacheDirUtils.getVideoCacheDir(activity),
                CacheDirUtils.getVoiceCacheDir(activity), new File(pic, "a/b")};
        // names[i] pairs with dirs[i] for i below 4, so pic must be exactly <cache>/pic. dirs[4]
        // is a nested folder under pic, used below.
        String[] names = {"pic", "web", "video", "voice"};
        for (int i = 0; i < 4; i++) assertEquals(new File(cache, names[i]), dirs[i]);
        // mkdirs on a/b also creates pic/a, so a file can be placed at every depth.
        assertTrue(dirs[4].mkdirs());
        // There is one file in pic, one in pic/a and one in pic/a/b, plus one in web. Together
        // they show that deletion recurses into subfolders and crosses sibling folders.
        File[] files = {new File(pic, "1.png"), new File(pic, "a/2.png"), new File(dirs[4], "3.png"), new File(dirs[1], "4.html")};
        for (File f : files) assertTrue(f.createNewFile());
        // Deleting from the cache root must remove every file below it.
        CacheDirUtils.deleteAllFile(cache.getAbsolutePath());
        for (File f : files) assertFalse(f.exists());
        // Every folder survives, the nested a/b included; only files are deleted.
        for (File d : dirs) assertTrue(d.isDirectory());
        assertTrue(files[0].createNewFile());
        // Given the path of a single file, deleteAllFile deletes just that file.
        CacheDirUtils.deleteAllFile(files[0].getAbsolutePath());
        assertFalse(files[0].exists());
    }

    @Test
    public void polyvInitConfiguresTheClientWithTheVideoCacheFolder() {
        RCTPolyvModule polyv = (RCTPolyvModule) activity.getReactInstanceManager().getModules().get("RCTPolyvManager");
        // The three arguments must come back from the client unchanged.
        polyv.init("user", "1700000000", "sign");
        PolyvSDKClient client = PolyvSDKClient.getInstance();
        // The expected folder comes from the Polyv package's own CacheDirUtils, not the app's
        // class imported above.
        File video = com.teltenia.polyv.utils.CacheDirUtils.getVideoCacheDir(ctx);
        assertEquals(List.of("user", "1700000000", "sign"), List.of(client.getUserId(), client.getTs(), client.getSign()));
        // Downloads and cache share one folder, the video cache folder.
        assertEquals(List.of(video, video), List.of(client.getDownloadDir(), client.getCacheDir()));
        // init must also create that folder and leave the client initialized.
        assertTrue(video.isDirectory() && client.isInitialized());
    }

    @Test
    public void takeScreenShotSavesAndScansAJpegThatRecycleQrBmpFrees() throws Exception {
        // The scan arrives through the media scanner connection, possibly off the test thread. A
        // blocking queue lets poll below wait for it.
        BlockingQueue<String> scanned = new LinkedBlockingQueue<>();
        ContentProvider media = new ContentProvider() { // the system's media store, which MediaScannerConnection calls
            @Override public Bundle call(String method, String arg, Bundle extras) {
                scanned.add(method + " " + arg);
                return new Bundle();
            }
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            @Override public String getType(Uri u) { return null; }
            @Override public Uri insert(Uri u, ContentValues v) { return null; }
            @Override public int delete(Uri u, String s, String[] a) { return 0; }
            @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        media.attachInfo(ctx, info);
        // Registering under the "media" authority routes the resolver's calls for that authority
        // to this provider, so the scan shows up in call.
        ShadowContentResolver.registerProviderInternal("media", media);
        // The view is created through the UI manager under tag 7, so takeScreenShot can find it by
        // that tag.
        View view = activity.getReactInstanceManager().getUIManager()
                .createView(7, "AndroidHorizontalScrollView", JavaOnlyMap.of("testID", "qr"));
        // Laying the view out gives it a size. A view with no size has no drawing cache bitmap to
        // save.
        view.layout(0, 0, 120, 80);
        // Shots are expected in this folder in external storage, which is checked later against
        // the saved file's parent.
        File taken = new File(Environment.getExternalStorageDirectory(), "hfjytemfiles");
        assertTrue(taken.createNewFile()); // a file where the folder goes: the shot cannot be written
        utils.takeScreenShot(7, cb);
        // Idling runs whatever the call posted to the main looper before the answer is read.
        shadowOf(Looper.getMainLooper()).idle();
        // remove(0) empties answers, so the successful attempt's answer is found at index 0.
        assertEquals("截图失败!", ((JavaOnlyMap) answers.remove(0)[0]).getString("msg"));
        // With the blocking file gone, the next attempt can create the folder.
        assertTrue(taken.delete());
        utils.takeScreenShot(7, cb);
        shadowOf(Looper.getMainLooper()).idle();
        // The success answer carries the saved path under "url" as well as a "msg".
        JavaOnlyMap answer = (JavaOnlyMap) answers.get(0)[0];
        File jpeg = new File(answer.getString("url"));
        // The shot sits directly in that folder, not in a subfolder.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "hfjytemfiles"), jpeg.getParentFile());
        assertEquals("截图已保存，快打开微信分享给好友吧", answer.getString("msg"));
        byte[] b = Files.readAllBytes(jpeg.toPath());
        assertTrue(b[0] == (byte) 0xFF && b[1] == (byte) 0xD8); // JPEG
        // The scan reaches the provider as method "scan_file" with the absolute path as arg. If
        // nothing arrives within five seconds, poll gives null and the equality fails.
        assertEquals("scan_file " + jpeg.getAbsolutePath(), scanned.poll(5, TimeUnit.SECONDS));
        // The cache is still built, so this returns the bitmap the shot was taken from.
        Bitmap shot = view.getDrawingCache();
        utils.recycleQrBmp();
        assertTrue(shot.isRecycled());
        utils.takeScreenShot(7, cb); // the same view again, unchanged: shot from a fresh cache
        shadowOf(Looper.getMainLooper()).idle();
        // A recycled cache here would mean the freed bitmap was reused; the shot must rebuild the
        // cache instead.
        assertFalse(view.getDrawingCache().isRecycled());
    }
}
