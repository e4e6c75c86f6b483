package com.tencent.tauth;

/*
 * Plain stand-in for QQ's SDK (com.tencent.tauth), a sign-in and share service that is not served. Only the members this project calls.
 */

public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
