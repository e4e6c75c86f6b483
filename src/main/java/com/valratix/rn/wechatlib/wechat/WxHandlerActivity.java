package com.valratix.rn.wechatlib.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Receives WeChat's callbacks. It hands its intent to the shared API object, which calls onReq or
 * onResp, and then it finishes immediately without showing anything. onResp sends login responses
 * to the stored login callback and share responses to the stored share callback, each as a map of
 * the error code and a message. Responses of any other type are not reported. If the API object
 * does not exist yet, this activity becomes the context it is created with.
 */
public class WxHandlerActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WechatUtil.getIwxapi(this).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (WechatUtil.getIwxapi(this) != null) {
            WechatUtil.getIwxapi(this).handleIntent(intent, this);
        }
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    /*微信返回的响应将回调到onResp方法*/
    @Override
    public void onResp(BaseResp resp) {

        // For login, the message is the authorization code when errCode is ERR_OK, and WeChat's
        // error string otherwise.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            Callback cb = WechatUtil.getLoginCallback();
            if (cb != null) {
                int errCode = resp.errCode;
                String errStr = resp.errStr;

                String message = errStr;
                if (errCode == BaseResp.ErrCode.ERR_OK) {
                    // The cast holds because this branch handles only responses of the send-auth
                    // type.
                    message = ((SendAuth.Resp) resp).code;
                }

                WritableMap map = Arguments.createMap();
                map.putInt("code", errCode);
                map.putString("message", message);
                cb.invoke(map);
            }

        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            Callback cb = WechatUtil.getShareCallback();
            if (cb != null) {
                responseCallback(resp, cb);
            }
        }
        // The activity finishes whatever the response type, including types that neither branch
        // handles.
        finish();

    }

    /**
     * Forwards WeChat's raw error code and error string unchanged as code and message.
     */
    private void responseCallback(BaseResp resp, Callback cb) {
        int errCode = resp.errCode;
        String errStr = resp.errStr;
        WritableMap map = Arguments.createMap();
        map.putInt("code", errCode);
        map.putString("message", errStr);
        cb.invoke(map);
    }

}
