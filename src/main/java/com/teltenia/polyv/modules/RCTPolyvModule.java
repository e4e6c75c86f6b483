/*
 * Exposes one JS-callable init, registered under the name RCTPolyvManager. It configures the
 * shared Polyv SDK client with the caller's user id, timestamp and signature, and points both its
 * download and cache directories at the app's video cache folder. The directories are set before
 * the client's setting initialisation runs.
 */
package com.teltenia.polyv.modules;

import com.teltenia.polyv.utils.CacheDirUtils;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class RCTPolyvModule extends ReactContextBaseJavaModule {

    public RCTPolyvModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName(){
        return "RCTPolyvManager";
    }

    @ReactMethod
    public void init(String userid, String ts, String sign){
        PolyvSDKClient client = PolyvSDKClient.getInstance();
        ReactApplicationContext context = getReactApplicationContext();
        client.setConfig(userid, ts, sign, context);
        client.setDownloadDir(CacheDirUtils.getVideoCacheDir(context));
        client.setCacheDir(CacheDirUtils.getVideoCacheDir(context));
        client.initSetting(context);

    }




}
