/*
 * Gives the React Native host the list of native packages the app links in: the app's own package
 * plus the WeChat, QQ, recording, pen, Polyv, upload, calendar and paint packages. The host then
 * asks each package for its modules and view managers.
 */
package com.braravik.LearningTeacherPhone;

import android.app.Application;

import com.braravik.LearningTeacherPhone.ReactManage.AppReactPackage;
import com.braravik.record.RecordPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactPackage;
import com.teltenia.calendar.RCTCalendarPackage;
import com.teltenia.paintview.RCTPaintViewPackage;
import com.teltenia.polyv.RCTPolyvPackage;
import com.teltenia.robot.RCTRobotPenPackage;
import com.teltenia.upload.RCTUploadPackage;
import com.valratix.rn.qqlib.QQPackage;
import com.valratix.rn.wechatlib.WechatPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    @Override
    public List<ReactPackage> getPackages() {
        // A package left out of this list gets none of its modules or views registered.
        // MainActivityTest checks those registrations by name.
        return Arrays.<ReactPackage>asList(
                new AppReactPackage(),
                new WechatPackage(),
                new QQPackage(),
                new RecordPackage(),
                new RCTRobotPenPackage(),
                new RCTPolyvPackage(),
                new RCTUploadPackage(),
                new RCTCalendarPackage(),
                new RCTPaintViewPackage()
        );
    }
}
