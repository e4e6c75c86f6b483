package com.tencent.tauth;

/*
 * Plain stand-in for QQ's SDK (com.tencent.tauth), a sign-in and share service that is not served. Only the members this project calls.
 */

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
