/*
 * Wraps the Tencent SDK behind static methods that share one instance, a stored context, and the
 * most recent login and share callbacks. getTencent must run first: while the instance is null,
 * login returns without doing anything and a share skips the SDK call. Each login or share stores
 * its callback and starts the SDK flow with one of two fixed listeners. The module's
 * onActivityResult passes the SDK's result to that listener, which reports a map holding code 0
 * for success or 1 otherwise. Only the newest callback of each kind is kept, so overlapping
 * requests of one kind all report to the latest caller.
 */
package com.valratix.rn.qqlib.qq;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.valratix.rn.qqlib.config.QQConstants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * Static holder for one Tencent instance, the latest context passed in, and the latest login and
 * share callbacks.
 */
public class QQUtil {
    private static Tencent mTencent = null;
    private static Context mContext = null;
    private static Callback mLoginCallBack = null;
    private static Callback mShareCallBack = null;

    public static IUiListener getQQShareListener() {
        return qqShareListener;
    }

    public static IUiListener getQQLoginListener() {
        return qqLoginListener;
    }

    /**
     * The share outcome becomes a map with an int "code" and a "message" string: 0 on completion,
     * 1 on error or cancel.
     */
    private static IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            if (mShareCallBack != null) {
                WritableMap map = Arguments.createMap();
                map.putInt("code", 0);
                map.putString("message", "分享成功");
                mShareCallBack.invoke(map);
            }
        }

        @Override
        public void onError(UiError uiError) {
            if (mShareCallBack != null) {
                WritableMap map = Arguments.createMap();
                map.putInt("code", 1);
                map.putString("message", "分享失败");
                mShareCallBack.invoke(map);
            }
        }

        @Override
        public void onCancel() {
            if (mShareCallBack != null) {
                WritableMap map = Arguments.createMap();
                map.putInt("code", 1);
                map.putString("message", "取消分享");
                mShareCallBack.invoke(map);
            }
        }
    };

    /**
     * Uses the same code scheme as the share listener, and the response object passed to
     * onComplete is not forwarded, so JavaScript receives only the code and the message.
     */
    private static IUiListener qqLoginListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            if (mLoginCallBack != null) {
                WritableMap map = Arguments.createMap();
                map.putInt("code", 0);
                map.putString("message", "分享成功");
                mLoginCallBack.invoke(map);
            }

        }

        @Override
        public void onError(UiError uiError) {
            if (mLoginCallBack != null) {
                WritableMap map = Arguments.createMap();
                map.putInt("code", 1);
                map.putString("message", "分享失败");
                mLoginCallBack.invoke(map);
            }
        }

        @Override
        public void onCancel() {
            if (mLoginCallBack != null) {
                WritableMap map = Arguments.createMap();
                map.putInt("code", 1);
                map.putString("message", "取消分享");
                mLoginCallBack.invoke(map);
            }
        }
    };

    /**
     * The instance is created once and kept for the process, so later calls return it even if the
     * app id has changed. The context follows the latest activity passed in.
     */
    public static Tencent getTencent(Context context) {
        // The class lock stops two concurrent first calls from each creating an instance.
        synchronized (QQUtil.class) {
            // A null context does not overwrite the stored one, so an earlier activity stays in
            // use.
            if (context != null) {
                mContext = context;
            }
            if (mTencent == null) {
                mTencent = Tencent.createInstance(QQConstants.qqAppId, mContext);
            }
        }
        return mTencent;
    }

    public static void login(Callback callback) {
        // Returns without invoking the callback; the module always calls getTencent just before
        // this, which prevents that case.
        if(mTencent == null){
            return;
        }
        mLoginCallBack = callback;
        // When the session is already valid, no login starts and this call does not invoke the
        // stored callback.
        if (!mTencent.isSessionValid()) {
            // This cast requires the latest context given to getTencent to be an Activity.
            mTencent.login((Activity) mContext, QQConstants.qqAppId, qqLoginListener);
        }
    }

    /***
     * 判断qq是否可用
     */
    public static boolean isQQInstalled(Context context) {
        // Returns true if any of the five listed package names has a launch intent, and also when
        // the package manager is null.
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            if (
                    pm.getLaunchIntentForPackage("com.tencent.mobileqq") == null
                            && pm.getLaunchIntentForPackage("com.tencent.tim") == null
                            && pm.getLaunchIntentForPackage("com.tencent.minihd.qq") == null
                            && pm.getLaunchIntentForPackage("com.tencent.mobileqqi") == null
                            && pm.getLaunchIntentForPackage("com.tencent.qqlite") == null
                    ) {
                return false;
            } else {
                return true;
            }
        }

        return true;
    }

    public static void shareToQZone(ReadableMap data, Callback callback) {
        mShareCallBack = callback;
        // mContext is the context stored by getTencent, which the module sets just before each
        // share.
        if (!isQQInstalled(mContext)) {
            WritableMap map = Arguments.createMap();
            map.putInt("code", 1);
            map.putString("message", "未安装QQ");
            // This path reports straight through the callback, and no SDK listener is involved.
            mShareCallBack.invoke(map);
            return;
        }
        final Bundle params = prepareShareData(data);
        // This flag is the only difference from shareToQQSession.
        params.putInt("cflag", 1);

        // With no instance, the method returns without invoking the callback.
        if (mTencent != null) {
            // The stored context must be an Activity. runOnUiThread moves the SDK call to the main
            // thread, because React methods are invoked off it.
            final Activity activity = (Activity) mContext;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTencent.shareToQQ(activity, params, qqShareListener);
                }
            });
        }
    }

    public static void shareToQQSession(ReadableMap data, Callback callback) {
        mShareCallBack = callback;
        // Same installed check as shareToQZone, with the same direct code 1 report.
        if (!isQQInstalled(mContext)) {
            WritableMap map = Arguments.createMap();
            map.putInt("code", 1);
            map.putString("message", "未安装QQ");
            mShareCallBack.invoke(map);
            return;
        }
        final Bundle params = prepareShareData(data);

        if (mTencent != null) {
            // Same cast and main-thread posting as in shareToQZone, without the extra flag.
            final Activity activity = (Activity) mContext;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTencent.shareToQQ(activity, params, qqShareListener);
                }
            });
        }
    }

    /**
     * title, url and desc are read without hasKey checks, and url and desc are stored under the
     * SDK keys targetUrl and summary.
     */
    private static Bundle prepareShareData(ReadableMap data) {
        Bundle b = new Bundle();
        b.putString("title", data.getString("title"));
        b.putString("targetUrl", data.getString("url"));
        b.putString("summary", data.getString("desc"));
        // A missing, null or empty bigUrl, or one starting with "http", falls back to the
        // thumbnail as a remote image.
        String bigUrl = data.hasKey("bigUrl") ? data.getString("bigUrl") : null;
        // a non-empty, non-http picture path is shared as a local image
        if (!TextUtils.isEmpty(bigUrl) && !bigUrl.startsWith("http")) {
            b.putString("imageLocalUrl", bigUrl);
            b.putInt("req_type", 5);
        } else {
            b.putString("imageUrl", data.getString("thumbnail"));
            b.putInt("req_type", 1);
        }
        // Holds the value from configure, or an empty string if configure never set appName.
        b.putString("appName", QQConstants.appName);
        return b;
    }
}
