/*
 * Exposes configure, login and share calls to JavaScript and forwards each one to the static
 * QQUtil helper. Every login or share first hands QQUtil the current activity, so that it creates
 * or reuses its Tencent instance with that context. Configure must run before the first login or
 * share, because the instance is built once with the app id stored at that moment. Activity
 * results that carry the SDK's login or share request codes go back to QQUtil's listeners, and
 * those listeners invoke the stored JavaScript callback.
 */
package com.valratix.rn.qqlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.valratix.rn.qqlib.config.QQConstants;
import com.valratix.rn.qqlib.qq.QQUtil;
import com.tencent.tauth.Tencent;

public class QQManagerModule extends ReactContextBaseJavaModule implements ActivityEventListener {
    private Context mReactContext;

    public QQManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
        // Registering here lets onActivityResult receive the results that come back from the SDK's
        // activities.
        reactContext.addActivityEventListener(this);
    }

    @ReactMethod
    public void configure(ReadableMap config) {
        // A key missing from the map leaves the earlier static value as it was, and stored values
        // are shared by the whole process.
        if (config.hasKey("qqAppId")) {
            QQConstants.qqAppId = config.getString("qqAppId");
        }
        if (config.hasKey("appName")) {
            QQConstants.appName = config.getString("appName");
        }
    }

    @ReactMethod
    public void authorizeByQQ(Callback callback) {
        // If getCurrentActivity returns null, the context stored earlier is kept, and login casts
        // that stored context to Activity.
        QQUtil.getTencent(getCurrentActivity());
        QQUtil.login(callback);
    }


    @ReactMethod
    public void shareToQQ(ReadableMap data, Callback callback) {
        QQUtil.getTencent(getCurrentActivity());
        QQUtil.shareToQQSession(data, callback);
    }

    @ReactMethod
    public void shareToQZone(ReadableMap data, Callback callback) {
        QQUtil.getTencent(getCurrentActivity());
        QQUtil.shareToQZone(data, callback);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        // QQ SDK request codes for login results
        if (requestCode == 11101 || requestCode == 10102) {
            // The listener invokes whichever login callback was stored last by QQUtil.login.
            Tencent.onActivityResultData(requestCode, resultCode, intent, QQUtil.getQQLoginListener());
        }
        // QQ SDK request codes for share results
        if (requestCode == 10103 || requestCode == 10104) {
            Tencent.onActivityResultData(requestCode, resultCode, intent, QQUtil.getQQShareListener());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.i("", "fasfda");
    }

    @Override
    public String getName() {
        // JavaScript looks this module up by this name.
        return "QQSocialManager";
    }
}
