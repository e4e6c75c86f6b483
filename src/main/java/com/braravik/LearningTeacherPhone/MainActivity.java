package com.braravik.LearningTeacherPhone;

import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {

    /**
     * Id of the APK download that UtilsManager.downloadApk enqueued.
     */
    public long downloadId;

    @Override
    protected String getMainComponentName() {
        return "LearningTeacherPhone";
    }
}
