package com.tencent.tauth;

/*
 * Plain stand-in for QQ's SDK (com.tencent.tauth), a sign-in and share service that is not served. Only the members this project calls.
 */

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isSessionValid() {
        return false;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
