package com.facebook.react;

/*
 * Stand-in for React Native's Java side (the host program of this app's native modules), which
 * needs its native library and so cannot load here. Only the members this project calls.
 */

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts the host for the application and hands it this activity and its lifecycle and results.
 */
public abstract class ReactActivity extends Activity {
    private ReactInstanceManager reactInstanceManager;

    protected abstract String getMainComponentName();

    public ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reactInstanceManager = ReactInstanceManager.get(getApplication());
    }

    @Override
    protected void onResume() {
        super.onResume();
        reactInstanceManager.getCurrentReactContext().onHostResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        reactInstanceManager.getCurrentReactContext().onHostPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        reactInstanceManager.getCurrentReactContext().onHostDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        reactInstanceManager.getCurrentReactContext().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        reactInstanceManager.getCurrentReactContext().onNewIntent(intent);
    }
}
