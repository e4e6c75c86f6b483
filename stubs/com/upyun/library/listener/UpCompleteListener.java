package com.upyun.library.listener;

/*
 * Plain stand-in for Upyun's SDK (com.upyun.library), which is not served. Only the members this project calls.
 */

public interface UpCompleteListener {
    void onComplete(boolean isSuccess, String result);
}
