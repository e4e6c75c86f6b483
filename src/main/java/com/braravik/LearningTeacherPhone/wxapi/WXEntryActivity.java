/*
 * Empty subclass of WxHandlerActivity that inherits all of its behaviour unchanged.
 */
package com.braravik.LearningTeacherPhone.wxapi;

import com.valratix.rn.wechatlib.wechat.WxHandlerActivity;

public class WXEntryActivity extends WxHandlerActivity {


}
