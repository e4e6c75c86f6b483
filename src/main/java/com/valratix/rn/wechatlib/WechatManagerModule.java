/*
 * Exposes WeChat login, install checks, opening the WeChat app, sharing and payment to JavaScript
 * as the native module "WechatSocialManager". Each bridge method first calls WechatUtil.getIwxapi
 * with the current activity so the shared API object exists, then delegates to WechatUtil, which
 * stores the JavaScript callback for later. Login and share results come back through
 * WxHandlerActivity. Payment results come back through a broadcast receiver registered here.
 * configure has to run before the first bridge call, because the API object is created only once,
 * using whatever app id is set at that moment.
 */
package com.valratix.rn.wechatlib;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.valratix.rn.wechatlib.config.WechatConstants;
import com.valratix.rn.wechatlib.wechat.WXRequestData;
import com.valratix.rn.wechatlib.wechat.WechatUtil;

public class WechatManagerModule extends ReactContextBaseJavaModule implements ActivityEventListener, LifecycleEventListener {

    /**
     * The React application context, kept so the payment receiver can be registered on it rather
     * than on an activity.
     */
    private ReactApplicationContext mContext;

    private WxPayCallbackBroadCast mPayCallBack;

    /**
     * The module registers itself for activity and lifecycle events, but every handler below is
     * empty, so these registrations have no effect.
     */
    public WechatManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
        mContext.addActivityEventListener(this);
        mContext.addLifecycleEventListener(this);
    }

    @Override
    public String getName() {
        return "WechatSocialManager";
    }

    /**
     * The app id changes only when the key is present, so calling configure without "wechatAppId"
     * leaves the previous value, which starts out empty. Calling it after the API object exists
     * does not change that object.
     */
    @ReactMethod
    public void configure(ReadableMap configs) {
        if (configs.hasKey("wechatAppId")) {
            WechatConstants.wxAppId = configs.getString("wechatAppId");
        }
    }

    /**
     * 微信登录
     */
    @ReactMethod
    public void authorizeByWechat(Callback cb) {
        // WechatUtil.login sends a request only when the API object is non-null; otherwise it
        // returns without storing or invoking cb.
        WechatUtil.getIwxapi(getCurrentActivity());
        WechatUtil.login(cb);
    }

    /**
     * 微信是否安装
     */
    @ReactMethod
    public void isWechatInstalled(Callback callback) {
        WechatUtil.getIwxapi(getCurrentActivity());
        // isWxInstalled also answers false when no API object exists, so that case is reported as
        // code 1, not installed.
        if (WechatUtil.isWxInstalled()) {
            WritableMap map = Arguments.createMap();
            map.putInt("code", 0);
            map.putString("message", "");
            callback.invoke(map);
        } else {
            WritableMap map = Arguments.createMap();
            map.putInt("code", 1);
            map.putString("message", "未安装微信");
            callback.invoke(map);
        }
    }

    @ReactMethod
    public void openWechat(Callback cb) {
        WechatUtil.getIwxapi(getCurrentActivity());
        if (WechatUtil.isWxInstalled()) {
            // Starts WeChat's launcher activity by explicit component in a new task. cb is invoked
            // only in the not-installed branch.
            Intent intent = new Intent();
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            getCurrentActivity().startActivity(intent);
        } else {
            WritableMap map = Arguments.createMap();
            map.putInt("code", 1);
            map.putString("message", "未安装微信");
            cb.invoke(map);
        }
    }

    /**
     * 分享到微信好友
     *
     * @param data 分享内容
     */
    @ReactMethod
    public void shareToWechatSession(ReadableMap data, Callback cb) {
        // Each share method differs only in the WeChat scene that WechatUtil picks. The result
        // reaches cb later, through WxHandlerActivity.
        WechatUtil.getIwxapi(getCurrentActivity());
        WechatUtil.shareToWechatSession(data, cb);
    }

    @ReactMethod
    public void shareToWechatTimeline(ReadableMap data, Callback cb) {
        WechatUtil.getIwxapi(getCurrentActivity());
        WechatUtil.shareToWechatTimeline(data, cb);
    }

    @ReactMethod
    public void shareToWechatFavorite(ReadableMap data, Callback cb) {
        WechatUtil.getIwxapi(getCurrentActivity());
        WechatUtil.shareToWechatFavorite(data, cb);
    }

    /**
     * 微信支付
     */
    @ReactMethod
    public void payByWechat(ReadableMap data, Callback callback) {
        WechatUtil.getIwxapi(getCurrentActivity());

        // All seven keys must be present, or the method falls through to the "Miss required
        // parameter" error. Present but empty values, or a timestamp of 0, give the format error
        // instead.
        if (data.hasKey("appid")
                && data.hasKey("noncestr")
                && data.hasKey("package")
                && data.hasKey("partnerid")
                && data.hasKey("prepayid")
                && data.hasKey("timestamp")
                && data.hasKey("sign")) {

            String appId = data.getString("appid");
            String nonceStr = data.getString("noncestr");
            String packageStr = data.getString("package");
            String partnerId = data.getString("partnerid");
            String prepayId = data.getString("prepayid");
            // The timestamp is read as a JavaScript number and later turned into text, so 42
            // becomes "42".
            int timeStamp = data.getInt("timestamp");
            String sign = data.getString("sign");

            if (TextUtils.isEmpty(appId)
                    || TextUtils.isEmpty(nonceStr)
                    || TextUtils.isEmpty(packageStr)
                    || TextUtils.isEmpty(partnerId)
                    || TextUtils.isEmpty(prepayId)
                    || timeStamp == 0
                    || TextUtils.isEmpty(sign)) {

                WritableMap map = Arguments.createMap();
                map.putInt("code", 1);
                map.putString("message", "Error ! required parameter format error");
                callback.invoke(map);
                return;
            }

            // Only one receiver is pending at a time. It is registered only when none exists and
            // removes itself after the first result, so a later payment registers a fresh one.
            // It is registered on the app context, so the result arrives even when no activity is
            // current, or the activity is recreated, while WeChat is in front.
            if (mPayCallBack == null) {
                mPayCallBack = new WxPayCallbackBroadCast();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.example.wx.pay");
                // From API 33 on the receiver is registered as not exported, so it only gets
                // broadcasts sent from within this app.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    mContext.registerReceiver(mPayCallBack, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    mContext.registerReceiver(mPayCallBack, intentFilter);
                }
            }

            WXRequestData wxRequestData = new WXRequestData();
            wxRequestData.mAppid = appId;
            wxRequestData.mNonceStr = nonceStr;
            wxRequestData.mPackage = packageStr;
            wxRequestData.mPartnerid = partnerId;
            wxRequestData.mPrepayid = prepayId;
            wxRequestData.mTimestamp = timeStamp + "";
            wxRequestData.mSign = sign;
            // pay stores callback as the pending pay callback, which the receiver later fetches
            // through getPayCallback.
            WechatUtil.pay(wxRequestData, callback);

            return;
        }


        WritableMap map = Arguments.createMap();
        map.putInt("code", 1);
        map.putString("message", "Error ! Miss required parameter");
        callback.invoke(map);

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onHostResume() {

    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostDestroy() {

    }

    /**
     * The receiver is an inner, non-static class so that it can clear the module's mPayCallBack
     * field once a result has been handled.
     */
    public class WxPayCallbackBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a "code" extra reads as 0, which equals ERR_OK and is reported
            // as success. Any code other than OK or user-cancel is reported as a failure.
            int code = intent.getIntExtra("code", 0);
            WritableMap map = Arguments.createMap();
            map.putInt("code", code);
            map.putString("message", code == BaseResp.ErrCode.ERR_OK ? "支付成功" : code == BaseResp.ErrCode.ERR_USER_CANCEL ? "用户取消支付" : "支付失败");
            WechatUtil.getPayCallback().invoke(map);
            // The receiver unregisters itself through the context it was delivered on, then clears
            // the field so the next payment registers a fresh receiver.
            context.unregisterReceiver(mPayCallBack);
            mPayCallBack = null;
        }
    }

}
