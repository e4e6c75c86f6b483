/*
 * Holds the WeChat app id as shared mutable static state.
 */
package com.valratix.rn.wechatlib.config;

public class WechatConstants {

    /**
     * 用于微信认证的微信APPID
     */
    public static String wxAppId = "";

}
