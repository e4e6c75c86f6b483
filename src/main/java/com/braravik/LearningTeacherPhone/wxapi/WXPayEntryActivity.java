package com.braravik.LearningTeacherPhone.wxapi;

import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.valratix.rn.wechatlib.wechat.WxHandlerActivity;

/**
 * WeChat hands pay results here. The errCode goes to WxPayCallbackBroadCast as the int extra
 * "code" of the "com.example.wx.pay" broadcast, sent to this app only.
 */
public class WXPayEntryActivity extends WxHandlerActivity {

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent("com.example.wx.pay");
            intent.setPackage(getPackageName());
            intent.putExtra("code", resp.errCode);
            sendBroadcast(intent);
        }
        super.onResp(resp);
    }
}
