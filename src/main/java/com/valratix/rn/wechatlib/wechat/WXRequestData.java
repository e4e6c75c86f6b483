/*
 * Carries payment request fields from the module to WechatUtil.pay, all as strings.
 */
package com.valratix.rn.wechatlib.wechat;

public class WXRequestData {

    public String mAppid;//微信appid
    public String mNonceStr;//随机字符串
    public String mPackage;
    public String mPartnerid;
    public String mPrepayid;
    public String mTimestamp;
    public String mSign;

}
