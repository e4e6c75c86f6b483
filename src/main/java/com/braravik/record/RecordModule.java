/*
 * Exposes audio recording to JavaScript as the native module "RecordModule", holding one
 * RecordManager per recording. startRecording builds a new manager with the requested maximum
 * length and starts it, and stopRecording delegates to that manager and answers with a map
 * containing "filePath" when a file remains.
 */
package com.braravik.record;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import java.io.File;

public class RecordModule extends ReactContextBaseJavaModule {
    private RecordManager manager ;
    private static ReactApplicationContext mRAC;

    public RecordModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mRAC = reactContext;
    }

    @Override
    public String getName() {
        return "RecordModule";
    }

    @ReactMethod
    public void startRecording(int maxSecond, Callback callback) {
        // Each start stops the previous recording, keeping its file, and replaces the manager, so
        // stopRecording acts only on the most recent one.
        if (manager != null) {
            manager.stopRecording(false);
        }
        manager = new RecordManager(maxSecond,mRAC);

        manager.startRecording(callback);
    }

    @ReactMethod
    public void stopRecording(boolean cancelled, Callback callback) {
        // startRecording must have run first, because manager is only assigned there.
        File file = manager.stopRecording(cancelled);

        if(callback != null) {
            WritableMap result = Arguments.createMap();

            // A cancelled recording yields an empty map with no filePath key.
            if(file != null) {
                result.putString("filePath", file.getAbsolutePath());
            }
            callback.invoke(result);
        }
    }
}
