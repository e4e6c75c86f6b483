/*
 * Wraps one shared WeChat API object together with one pending JavaScript callback each for login,
 * share and payment. getIwxapi creates the API object lazily. Every other method uses the stored
 * instance, so getIwxapi must be called first, and until then the other methods treat WeChat as
 * absent or send nothing. Each request method stores its callback in a static field before
 * sending, replacing any earlier one. WxHandlerActivity and the module's receiver then read that
 * callback back through the getters when WeChat replies. The share entry points choose a scene,
 * then switchShareType dispatches to the text, image or webpage builder.
 */
package com.valratix.rn.wechatlib.wechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.valratix.rn.wechatlib.config.WechatConstants;
import com.valratix.rn.wechatlib.utils.ImageUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.InputStream;

public class WechatUtil {

    /**
     * Only one callback of each kind is kept, so a second request made before WeChat replies
     * overwrites the first request's callback.
     */
    private static Callback mLoginCallback;

    private static Callback mShareCallback;

    private static Callback mPayCallback;

    public static Callback getLoginCallback() {
        return mLoginCallback;
    }

    public static Callback getShareCallback() {
        return mShareCallback;
    }

    public static Callback getPayCallback() {
        return mPayCallback;
    }

    private static IWXAPI iwxapi;

    /**
     * Creation is synchronized so that at most one API object is built. The context from the first
     * call and the app id at that moment are used for the object's whole lifetime.
     */
    public static IWXAPI getIwxapi(Context context) {
        synchronized (WechatUtil.class) {
            if (iwxapi == null) {
                iwxapi = WXAPIFactory.createWXAPI(context, WechatConstants.wxAppId);
            }
        }
        return iwxapi;
    }

    /**
     * Reports false whenever the API object has not been created yet, whatever is installed on the
     * device.
     */
    public static boolean isWxInstalled() {
        if (iwxapi == null) {
            return false;
        } else {
            return iwxapi.isWXAppInstalled();
        }
    }


    /**
     * The callback is stored only when a request is actually sent. The scope and state values are
     * fixed constants.
     */
    public static void login(Callback cb) {
        if (iwxapi != null) {
            mLoginCallback = cb;
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "hfjyapp_wechat_login";
            iwxapi.sendReq(req);
        }
    }

    public static void wxNotInstallResponse(Callback cb) {
        WritableMap map = Arguments.createMap();
        map.putInt("code", 1);
        map.putString("message", "未安装微信");
        cb.invoke(map);
    }

    /**
     * 分享到微信好友
     */
    public static void shareToWechatSession(final ReadableMap data, Callback cb) {
        // The callback is stored before dispatch, so a shareType outside 1 to 3 sends nothing and
        // leaves this callback pending.
        if (isWxInstalled()) {
            mShareCallback = cb;
            int shareType = data.getInt("shareType");
            switchShareType(SendMessageToWX.Req.WXSceneSession, shareType, data);
        } else {
            wxNotInstallResponse(cb);
        }
    }

    // shareType: 1 文本, 2 图片, 3 网页
    public static void switchShareType(int shareTo, int shareType, ReadableMap data) {
        // Values other than 1, 2 and 3 fall through without sending a request or reporting an
        // error.
        switch (shareType) {
            case 1: {
                shareText(shareTo, data);
                break;
            }
            case 2: {
                shareImage(shareTo, data);
                break;
            }
            case 3: {
                shareWebpage(shareTo, data);
                break;
            }
        }
    }

    /**
     * 分享到微信朋友圈
     */
    public static void shareToWechatTimeline(ReadableMap data, Callback cb) {
        if (isWxInstalled()) {
            mShareCallback = cb;
            int shareType = data.getInt("shareType");
            switchShareType(SendMessageToWX.Req.WXSceneTimeline, shareType, data);
        } else {
            wxNotInstallResponse(cb);
        }
    }

    /**
     * 分享到微信收藏
     */
    public static void shareToWechatFavorite(ReadableMap data, Callback cb) {
        if (isWxInstalled()) {
            mShareCallback = cb;
            int shareType = data.getInt("shareType");
            switchShareType(SendMessageToWX.Req.WXSceneFavorite, shareType, data);
        } else {
            wxNotInstallResponse(cb);
        }
    }

    public static void shareText(int shareTo, ReadableMap data) {
        //初始化WXTextObject和WXMediaMessage对象
        WXTextObject textObject = new WXTextObject();
        // The "desc" value serves as both the text content and the message description.
        textObject.text = data.getString("desc");
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObject;
        msg.description = textObject.text;
        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = msg;
        req.scene = shareTo;
        //调用api接口，发送数据到微信
        iwxapi.sendReq(req);
    }

    public static void shareImage(int shareTo, ReadableMap data) {
        // bigUrl is read as a local file path by decodeFile; when it names no readable image
        // file, the share callback gets an error and nothing is sent.
        String bigUrl = data.getString("bigUrl");
        Bitmap imgObj = BitmapFactory.decodeFile(bigUrl);
        if (imgObj == null) {
            WritableMap map = Arguments.createMap();
            map.putInt("code", 1);
            map.putString("message", "Error ! image can not be read");
            mShareCallback.invoke(map);
            return;
        }
        //初始化WXImageObject和WXMediaMessage对象
        WXImageObject imgObject = new WXImageObject(imgObj);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObject;
        //设置缩略图
        Bitmap bmpThumbNail = Bitmap.createScaledBitmap(imgObj, 100, 100, true);
        msg.thumbData = ImageUtil.bmpToByteArray(bmpThumbNail, true);
        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = shareTo;
        //调用api接口，发送数据到微信
        iwxapi.sendReq(req);
        // The full-size bitmap is recycled only after sendReq has returned.
        imgObj.recycle();
    }

    /**
     * Nothing is sent unless a non-empty thumbnail loads. With an empty thumbnail, or when loading
     * fails, no request goes out and the share callback is not invoked.
     */
    public static void shareWebpage(final int shareTo, ReadableMap data) {
        WXWebpageObject webPage = new WXWebpageObject();
        String targetUrl = data.getString("url");
        webPage.webpageUrl = targetUrl;
        final WXMediaMessage msg = new WXMediaMessage(webPage);

        String title = data.getString("title");
        String desc = data.getString("desc");
        String thumbnail = data.getString("thumbnail");

        msg.title = title;
        msg.description = desc;
        //构造网页类型
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");//唯一标识
        req.scene = shareTo;

        if (!TextUtils.isEmpty(thumbnail)) {
            ImageUtil.getHtmlByteArray(thumbnail, new ImageUtil.OnloadImageListener() {
                @Override
                public void loadSuccess(InputStream is) {
                    msg.thumbData = ImageUtil.inputStreamToByte(is);
                    // The message is attached only here, after the thumbnail bytes are set, so the
                    // request always carries the thumbnail.
                    req.message = msg;
                    iwxapi.sendReq(req);
                }

                @Override
                public void loadFailed() {

                }
            });
        }
    }

    /**
     * 微信支付
     */
    public static void pay(WXRequestData data, Callback callback) {
        // The callback is stored even when the API object is null and no request is sent.
        mPayCallback = callback;
        PayReq request = new PayReq();
        request.appId = data.mAppid;
        request.partnerId = data.mPartnerid;
        request.prepayId = data.mPrepayid;
        request.packageValue = data.mPackage;
        request.nonceStr = data.mNonceStr;
        request.timeStamp = data.mTimestamp;
        request.sign = data.mSign;
        if (iwxapi != null) {
            iwxapi.sendReq(request);
        }
    }

    private static String buildTransaction(final String type) {
        // Appends the current time in milliseconds to the type, so "img" at time 1000 gives
        // "img1000". A null type gives only the number.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
