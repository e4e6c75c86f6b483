package com.easefun.polyvsdk;

/*
 * Plain stand-in for Polyv's video service client, whose served build loads a native library
 * and so cannot run here. It keeps what the app configures it with.
 */

import android.content.Context;

import java.io.File;

public class PolyvSDKClient {
    private static PolyvSDKClient instance;

    private String userId;
    private String ts;
    private String sign;
    private File downloadDir;
    private File cacheDir;
    private boolean initialized;

    public static synchronized PolyvSDKClient getInstance() {
        if (instance == null) {
            instance = new PolyvSDKClient();
        }
        return instance;
    }

    public void setConfig(String userId, String ts, String sign, Context context) {
        this.userId = userId;
        this.ts = ts;
        this.sign = sign;
    }

    public void setDownloadDir(File downloadDir) {
        this.downloadDir = downloadDir;
    }

    public void setCacheDir(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public void initSetting(Context context) {
        initialized = true;
    }

    public String getUserId() {
        return userId;
    }

    public String getTs() {
        return ts;
    }

    public String getSign() {
        return sign;
    }

    public File getDownloadDir() {
        return downloadDir;
    }

    public File getCacheDir() {
        return cacheDir;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
