/*
 * Drives the QQ login and share methods of the module running in a started MainActivity, with the
 * test standing in for the QQ app by answering the screens the module starts for a result. Before
 * each test QQUtil's static Tencent and context are cleared, the activity is built through a
 * controller kept for recreation, and the module is configured with an app id and name. After each
 * call, answer() takes the next activity started for a result, checks its request code and
 * package, and sends a result back with ret 0. The callback turns each answer into "code message",
 * collected in said and checked in call order.
 */
package com.valratix.rn.qqlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.braravik.LearningTeacherPhone.MainActivity;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.tencent.tauth.Tencent;
import com.valratix.rn.qqlib.qq.QQUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** QQ login and share from the started app; the test plays QQ, answering the screens the app starts. */
@RunWith(RobolectricTestRunner.class)
public class QQManagerModuleTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private QQManagerModule qq;
    private final List<String> said = new ArrayList<>();
    /**
     * Every answer's first argument is read as a map with an int code and a string message.
     */
    private final Callback callback = args -> said.add(((ReadableMap) args[0]).getInt("code") + " "
            + ((ReadableMap) args[0]).getString("message"));

    @Before
    public void start() throws Exception {
        // QQUtil keeps its Tencent and context in static fields: each test starts without them.
        for (String name : new String[] {"mTencent", "mContext"}) {
            Field field = QQUtil.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        qq = (QQManagerModule) activity.getReactInstanceManager().getModules().get("QQSocialManager");
        qq.configure(JavaOnlyMap.of("qqAppId", "1105", "appName", "Teacher"));
    }

    private void installQQ() {
        // Registers a launcher activity in the QQ package with the package manager shadow, so
        // share calls find the app installed; sharesWithoutQQAnswerAtOnce skips this step.
        ComponentName main = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.Splash");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /** QQ sends its result back to the screen the app started; returns the intent that started it. */
    private Intent answer(int requestCode, int resultCode) {
        // Taking the next started activity also consumes it, so each answer() matches one call.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals("com.tencent.mobileqq", started.intent.getPackage());
        // The result comes back through the activity, as the system delivers onActivityResult.
        shadowOf(activity).receiveResult(started.intent, resultCode, new Intent().putExtra("ret", 0));
        return started.intent;
    }

    private static ReadableMap share(String bigUrl) {
        return JavaOnlyMap.of("title", "Lesson", "url", "http://x/page", "desc", "Notes", "bigUrl", bigUrl,
                "thumbnail", "http://x/thumb.jpg");
    }

    @Test
    public void authorizeByQQStartsQQLoginAndAnswersItsResult() {
        qq.authorizeByQQ(callback);
        // Login uses request code 11101 and carries the configured app id.
        Intent login = answer(11101, Activity.RESULT_OK);
        assertEquals(Tencent.ACTION_LOGIN, login.getAction());
        assertEquals("1105", login.getStringExtra("appid"));
        qq.authorizeByQQ(callback);
        answer(11101, Activity.RESULT_CANCELED);
        // recreate destroys the activity and builds a new one; the third login must start from the
        // new activity and leave it in QQUtil's static context.
        activity = controller.recreate().get(); // e.g. rotated: the next login starts from the new activity
        qq.authorizeByQQ(callback);
        answer(11101, Activity.RESULT_OK);
        assertSame(activity, ReflectionHelpers.getStaticField(QQUtil.class, "mContext")); // not the destroyed one
        // OK, cancelled and OK give codes 0, 1 and 0.
        assertEquals("[0 分享成功, 1 取消分享, 0 分享成功]", said.toString());
    }

    @Test
    public void shareToQQSendsLocalOrRemoteImageAndAnswersQQsResult() {
        installQQ();
        qq.shareToQQ(share("/sdcard/big.jpg"), callback);
        // A local bigUrl path is sent as imageLocalUrl with req_type 5, together with the
        // configured app name, the page URL and the summary.
        Bundle local = answer(10103, Activity.RESULT_OK).getExtras();
        assertEquals("/sdcard/big.jpg", local.getString("imageLocalUrl"));
        assertEquals(5, local.getInt("req_type"));
        assertEquals("Teacher", local.getString("appName"));
        assertEquals("http://x/page", local.getString("targetUrl"));
        assertEquals("Notes", local.getString("summary"));
        assertFalse(local.containsKey("cflag"));
        qq.shareToQQ(share("http://x/big.jpg"), callback);
        // A remote bigUrl sends the thumbnail as imageUrl with req_type 1; result code 2, neither
        // OK nor cancelled, answers code 1.
        Bundle remote = answer(10103, 2).getExtras();
        assertEquals("http://x/thumb.jpg", remote.getString("imageUrl"));
        assertEquals(1, remote.getInt("req_type"));
        assertFalse(remote.containsKey("imageLocalUrl"));
        assertEquals("[0 分享成功, 1 分享失败]", said.toString());
    }

    @Test
    public void shareToQZoneAddsCflagAndTakesEmptyBigUrlAsRemote() {
        installQQ();
        // An empty bigUrl takes the remote path, and a QZone share adds cflag 1.
        qq.shareToQZone(share(""), callback);
        Bundle params = answer(10103, Activity.RESULT_OK).getExtras();
        assertEquals(1, params.getInt("cflag"));
        assertEquals("http://x/thumb.jpg", params.getString("imageUrl"));
        assertEquals(1, params.getInt("req_type"));
        assertEquals("[0 分享成功]", said.toString());
    }

    @Test
    public void sharesWithoutQQAnswerAtOnce() {
        qq.shareToQQ(share("/sdcard/big.jpg"), callback);
        qq.shareToQZone(share("/sdcard/big.jpg"), callback);
        // Without QQ installed no screen is started, and each share answers code 1 at once.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("[1 未安装QQ, 1 未安装QQ]", said.toString());
    }
}
