package com.braravik.LearningTeacherPhone.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.valratix.rn.wechatlib.wechat.WechatUtil;

/**
 * WeChat hands pay results here. The errCode goes to WxPayCallbackBroadCast as the int extra
 * "code" of the "com.example.wx.pay" broadcast, sent to this app only.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WechatUtil.getIwxapi(this).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent("com.example.wx.pay");
            intent.setPackage(getPackageName());
            intent.putExtra("code", resp.errCode);
            sendBroadcast(intent);
        }
        finish();
    }
}
