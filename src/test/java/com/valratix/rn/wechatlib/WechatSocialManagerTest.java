/*
 * Tests that drive the WechatSocialManager module from a started MainActivity while the test plays
 * WeChat. Setup clears the shared API field, starts the activity, takes the module from the host's
 * registry and configures it with an app id. The test installs a WeChat package, reads each
 * request the module starts with sent(), and answers through reply(), which starts one of the
 * app's wxapi activities. The callback cb records each result as "code message" in got, so
 * assertions compare results in the order they arrived.
 */
package com.valratix.rn.wechatlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;

import com.braravik.LearningTeacherPhone.MainActivity;
import com.braravik.LearningTeacherPhone.wxapi.WXEntryActivity;
import com.braravik.LearningTeacherPhone.wxapi.WXPayEntryActivity;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyMap;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.valratix.rn.wechatlib.wechat.WechatUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** WechatSocialManager from the started app, with the test playing the WeChat app. */
@RunWith(RobolectricTestRunner.class)
public class WechatSocialManagerTest {
    /**
     * Kept so payByWechat can pause, stop and destroy the activity partway through.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Taken from the registry by its JS name; tests call its methods directly, as JS would.
     */
    private WechatManagerModule m;
    private final List<String> got = new ArrayList<>();
    /**
     * Reads the first argument as a map; a missing message key would print as "null", while
     * success messages here are empty, giving "0 ".
     */
    private final Callback cb = a -> got.add(((JavaOnlyMap) a[0]).get("code") + " " + ((JavaOnlyMap) a[0]).get("message"));

    @Before
    public void start() throws Exception {
        // The field is private and static, so reflection sets it with a null target; configure
        // then registers anew with this test's app id.
        Field api = WechatUtil.class.getDeclaredField("iwxapi"); // the shared API outlives a test
        api.setAccessible(true);
        api.set(null, null);
        // setup() runs create, start and resume, so the host resumes with this activity as current
        // before the module is used.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        m = (WechatManagerModule) activity.getReactInstanceManager().getModules().get("WechatSocialManager");
        // The app id set here is the one the authorize request and the pay order carry.
        m.configure(JavaOnlyMap.of("wechatAppId", "wxTestApp"));
    }

    /** Installs com.tencent.mm signed with the certificate the SDK trusts, naming its pay entry. */
    private void installWeChat() throws Exception {
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo p = new PackageInfo();
        p.packageName = "com.tencent.mm";
        // Signing with the value read from the SDK's own field keeps the check passing whatever
        // certificate the SDK bundles.
        p.signatures = new Signature[]{new Signature((String) cert.get(null))};
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = "com.tencent.mm";
        p.applicationInfo.metaData = new Bundle();
        // payByWechat expects its request to go to the component named here,
        // com.tencent.mm/com.tencent.mm.Pay.
        p.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.Pay");
        // Until this runs, the module's checks report WeChat as not installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
    }

    /** The next request the app started, waiting for one sent off the main thread. */
    private Intent sent() throws InterruptedException {
        Intent i;
        // Polls up to 250 times at 20 ms, about five seconds, and returns null if nothing starts.
        // Each found intent is taken off the queue, so the next call sees the next request.
        for (int n = 0; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null && n < 250; n++) {
            Thread.sleep(20);
        }
        return i;
    }

    /** WeChat's reply, started at one of the app's wxapi activities. */
    private void reply(Class<? extends Activity> to, BaseResp resp) {
        Bundle b = new Bundle();
        // The response goes into the extras the wxapi activity reads back.
        resp.toBundle(b);
        String content = "weixin://sendresp";
        // The checksum extra is given the same content, version and package as the other extras,
        // so the four must change together.
        Intent i = new Intent(activity, to).putExtras(b).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 638058496)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 638058496, "com.tencent.mm"));
        Robolectric.buildActivity(to, i).setup();
        // Runs what the reply posted to the main thread, so the callback has fired before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void configureThenIsWechatInstalled() throws Exception {
        m.isWechatInstalled(cb);
        installWeChat();
        m.isWechatInstalled(cb);
        // Before install the result is code 1; after install it is code 0 with an empty message.
        assertEquals(List.of("1 未安装微信", "0 "), got);
        m.authorizeByWechat(cb);
        assertEquals("weixin://sendreq?appid=wxTestApp", sent().getStringExtra("_mmessage_content"));
    }

    @Test
    public void openWechat() throws Exception {
        m.openWechat(cb);
        assertEquals(List.of("1 未安装微信"), got);
        // When WeChat is missing, nothing is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        installWeChat();
        m.openWechat(cb);
        Intent i = sent();
        assertEquals("com.tencent.mm/com.tencent.mm.ui.LauncherUI", i.getComponent().flattenToString());
        assertTrue(i.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(i.getAction()));
        // Opening WeChat successfully adds no result, so got still holds only the first failure.
        assertEquals(1, got.size());
    }

    @Test
    public void authorizeByWechat() throws Exception {
        installWeChat();
        m.authorizeByWechat(cb);
        Intent i = sent();
        assertEquals("com.tencent.mm/com.tencent.mm.plugin.base.stub.WXEntryActivity", i.getComponent().flattenToString());
        // The request is rebuilt from the intent's extras to read its scope.
        assertEquals("snsapi_userinfo", new SendAuth.Req(i.getExtras()).scope);
        SendAuth.Resp ok = new SendAuth.Resp();
        ok.code = "AUTHCODE";
        reply(WXEntryActivity.class, ok);
        SendAuth.Resp refused = new SendAuth.Resp();
        refused.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        refused.errStr = "denied";
        reply(WXEntryActivity.class, refused);
        // A granted reply reports the auth code as its message; a refusal reports its error code
        // and errStr.
        assertEquals(List.of("0 AUTHCODE", "-4 denied"), got);
    }

    @Test
    public void shareTextImageAndWebpage() throws Exception {
        installWeChat();
        int[] px = new int[120 * 120];
        // Each pixel gets a different value so the PNG stays large; OR-ing in 0xFF000000 makes
        // every pixel opaque.
        for (int p = 0; p < px.length; p++) px[p] = p * 0x9E3779B1 | 0xFF000000;
        Bitmap bmp = Bitmap.createBitmap(px, 120, 120, Bitmap.Config.ARGB_8888);
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        byte[] thumb = Files.readAllBytes(png.toPath());
        // The file must be larger than 8192 bytes.
        assertTrue(thumb.length > 8192); // read by more than one buffer
        // Port 0 lets the system pick a free port; the handler serves the PNG bytes unchanged.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/t.png", x -> {
            x.sendResponseHeaders(200, thumb.length);
            x.getResponseBody().write(thumb);
            x.close();
        });
        server.start();
        String thumbUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/t.png";
        try {
            // Scenes 0, 1 and 2 go to session, timeline and favorite, and each request's scene
            // must equal the loop index.
            for (int scene = 0; scene < 3; scene++) {
                JavaOnlyMap text = JavaOnlyMap.of("shareType", 1.0, "desc", "Hello");
                JavaOnlyMap image = JavaOnlyMap.of("shareType", 2.0, "bigUrl", png.getPath());
                JavaOnlyMap page = JavaOnlyMap.of("shareType", 3.0, "url", "https://example.org/p", "title", "T",
                        "desc", "D", "thumbnail", thumbUrl);
                for (JavaOnlyMap data : List.of(text, image, page)) {
                    if (scene == 0) m.shareToWechatSession(data, cb);
                    if (scene == 1) m.shareToWechatTimeline(data, cb);
                    if (scene == 2) m.shareToWechatFavorite(data, cb);
                    // sent() waits, since a request with a downloaded thumbnail can be started
                    // after the share call returns.
                    SendMessageToWX.Req req = new SendMessageToWX.Req(sent().getExtras());
                    assertEquals(scene, req.scene);
                    if (data == text) {
                        assertEquals("Hello", ((WXTextObject) req.message.mediaObject).text);
                        assertEquals("Hello", req.message.description);
                    } else if (data == image) {
                        assertTrue(((WXImageObject) req.message.mediaObject).imageData.length > 0);
                        // The 120-pixel image must come back as a thumbnail 100 pixels wide.
                        assertEquals(100, BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length).getWidth());
                    } else {
                        assertEquals("https://example.org/p", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
                        assertEquals("T", req.message.title);
                        // The webpage thumbnail must be exactly the bytes the server sent.
                        assertArrayEquals(thumb, req.message.thumbData);
                    }
                    SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
                    // The error code is negated so each scene's result is distinct: scene 1 gives
                    // "-1 s1".
                    resp.errCode = -scene;
                    resp.errStr = "s" + scene;
                    reply(WXEntryActivity.class, resp);
                    // Removing the result leaves got empty for the next share.
                    assertEquals(-scene + " s" + scene, got.remove(0));
                }
            }
        } finally {
            server.stop(0);
        }
        // No share produced an extra result.
        assertTrue(got.isEmpty());
    }

    @Test
    public void payByWechat() throws Exception {
        // The timestamp is a double, as JS numbers arrive, and the request must carry it as
        // "1700000000". The empty sign makes the second call fail the format check.
        JavaOnlyMap order = JavaOnlyMap.of("appid", "wxTestApp", "noncestr", "n1", "package", "Sign=WXPay",
                "partnerid", "p1", "prepayid", "pre1", "timestamp", 1700000000.0, "sign", "");
        // An order with only appid fails as a missing parameter.
        m.payByWechat(JavaOnlyMap.of("appid", "wxTestApp"), cb);
        m.payByWechat(order, cb);
        assertEquals(List.of("1 Error ! Miss required parameter", "1 Error ! required parameter format error"), got);
        got.clear();
        installWeChat();
        // With a sign set, the order passes both checks.
        order.put("sign", "S1");
        // Success, cancel and failure each map to the matching message in the final assertion.
        int[] codes = {0, -2, -1};
        for (int code : codes) {
            if (code == -2) {
                // After destroy the module has no current activity, and the remaining orders must
                // still reach the pay entry.
                controller.pause().stop().destroy(); // paid while no activity is current: this and later results still arrive
            }
            m.payByWechat(order, cb);
            Intent i = sent();
            assertEquals("com.tencent.mm/com.tencent.mm.Pay", i.getComponent().flattenToString());
            PayReq req = new PayReq();
            // The request is read back from the extras to check every field the order set.
            req.fromBundle(i.getExtras());
            assertEquals("wxTestApp n1 Sign=WXPay p1 pre1 1700000000 S1", String.join(" ", req.appId, req.nonceStr,
                    req.packageValue, req.partnerId, req.prepayId, req.timeStamp, req.sign));
            PayResp resp = new PayResp();
            resp.errCode = code;
            reply(WXPayEntryActivity.class, resp);
        }
        assertEquals(List.of("0 支付成功", "-2 用户取消支付", "-1 支付失败"), got);
    }
}
