/*
 * Process-wide settings written by configure and read by QQUtil.
 */
package com.valratix.rn.qqlib.config;

public class QQConstants {
    public static String qqAppId = "";
    public static String appName = "";
}
