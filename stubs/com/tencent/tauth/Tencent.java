package com.tencent.tauth;

/*
 * Plain stand-in for QQ's SDK (com.tencent.tauth), a sign-in and share service that is not served. Only the members this project calls.
 * It asks the QQ app (com.tencent.mobileqq) for its login or share screen for a result, and turns the result QQ sends back
 * into the listener's onComplete (RESULT_OK, with the reply's extras), onCancel (RESULT_CANCELED) or onError (anything else).
 */

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    /** The actions of QQ's login and share screens, as this stand-in asks for them. */
    public static final String ACTION_LOGIN = "com.tencent.tauth.action.LOGIN";
    public static final String ACTION_SHARE = "com.tencent.tauth.action.SHARE";
    private static final int REQUEST_LOGIN = 11101;
    private static final int REQUEST_SHARE = 10103;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isSessionValid() {
        // A session is the token the app keeps from a login reply and hands back; this app hands none back.
        return false;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent(ACTION_LOGIN).setPackage("com.tencent.mobileqq");
        activity.startActivityForResult(intent.putExtra("appid", appId).putExtra("scope", scope), REQUEST_LOGIN);
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = new Intent(ACTION_SHARE).setPackage("com.tencent.mobileqq");
        activity.startActivityForResult(intent.putExtra("appid", appId).putExtras(params), REQUEST_SHARE);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_SHARE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(data == null ? null : data.getExtras());
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else {
            listener.onError(new UiError(resultCode, "QQ answered " + resultCode, null));
        }
        return true;
    }
}
