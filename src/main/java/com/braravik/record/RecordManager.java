/*
 * Records microphone audio as AAC into a file under the public music directory and reports to
 * React Native. startRecording checks storage and record permissions, configures a MediaRecorder
 * if none exists, starts it, and invokes the callback from a finally block, so it is called on
 * every outcome with a map that holds an "error" entry on failure. While recording, updateVolume
 * re-posts itself every 100 ms on the Handler and emits a "volume" event each time. stopRecording
 * ends that loop, stops and releases the recorder, and returns the file, or null when cancelled.
 */
package com.braravik.record;

import android.Manifest;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.PermissionChecker;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.File;

import static android.support.v4.content.PermissionChecker.PERMISSION_GRANTED;

public class RecordManager {

    private ReactApplicationContext context;
    private WritableMap response; //RN传递的数据
    private int maxSecond = 30; // 默认最大录制时间
    private File file; // 录制的文件
    private Handler mHandler = new Handler();
    private MediaRecorder mMediaRecorder; //重要参数，录制工具

    public RecordManager(int maxSecond, ReactApplicationContext context){
        this.maxSecond = maxSecond;
        this.context = context;
    }

    public void startRecording(Callback callback) {
        // A fresh map per start keeps errors from an earlier attempt out of this callback; it must
        // exist before permissionsCheck, which writes into it.
        response = Arguments.createMap();

        try {

            if(permissionsCheck()){
                // Configuration runs only when no recorder exists, in the order MediaRecorder
                // needs before prepare: source, format, encoder, then output file.
                if(mMediaRecorder == null) {
                    mMediaRecorder = new MediaRecorder();
                    mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
                    mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    mMediaRecorder.setAudioChannels(1);

                    final File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // The name is the start time in milliseconds with no extension, for example a
                    // file named 1500000000000.
                    file = new File(dir, String.valueOf(System.currentTimeMillis()));
                    mMediaRecorder.setOutputFile(file.getAbsolutePath());
                    // Seconds become milliseconds, so the default of 30 gives 30000.
                    mMediaRecorder.setMaxDuration(maxSecond * 1000);
                }
                mMediaRecorder.prepare();
                mMediaRecorder.start();
                updateVolume();
            }

        } catch (Exception e) {
            e.printStackTrace();
            response.putString("error", e.getMessage());
            // A recorder that failed to prepare or start is released, so it holds no microphone.
            if (mMediaRecorder != null) {
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
        } finally {
            // With permissions denied no exception is thrown, but the map already holds the error
            // from permissionsCheck.
            callback.invoke(response);
        }
    }

    private boolean permissionsCheck() {
        // Write permission is checked first, so when both are missing only the write error is
        // reported.
        int writePermission = PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int recordPermission = PermissionChecker.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
        if (writePermission != PERMISSION_GRANTED ) {
            response.putString("error", "Write permissions not granted");
            return false;
        }
        if (recordPermission != PERMISSION_GRANTED ) {
            response.putString("error", "Record permissions not granted");
            return false;
        }
        return true;
    }

    /**
     *
     * @return null when the recording was cancelled,
     * otherwise a File instance pointing to the recording
     */
    public File stopRecording(boolean cancelled) {
        // Without a recorder nothing is stopped and the current file field is returned as is.
        if (mMediaRecorder != null) {
            // Removing the pending tick first keeps updateVolume from posting again.
            mHandler.removeCallbacks(mUpdateVolumeTimer);
            if(cancelled) {
                if (file!= null){
                    file.delete(); //删除文件
                }
                file = null;
            }
            try {
                // stop can throw, for example when too little audio was captured; the exception is
                // only logged and the finally block still releases the recorder.
                mMediaRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
        }
        return file;
    }

    private Runnable mUpdateVolumeTimer = new Runnable() {
        @Override
        public void run() {
            updateVolume();
        }
    };

    private void updateVolume() {
        if (mMediaRecorder != null) {
            // Update volume
            int ratio = mMediaRecorder.getMaxAmplitude() / 600;
            int db = 0;// 分贝
            if (ratio > 1) {
                db =  (int) (20 * Math.log10(ratio));
            }
            int volume = (db / 4);
            context
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("volume", volume);
            // The loop continues only while the recorder is non-null, so stopRecording clearing it
            // also ends the ticks.
            mHandler.postDelayed(mUpdateVolumeTimer, 100);
        }
    }
}
