/*
 * A single Robolectric test that starts MainActivity and then reads the React host's registries.
 * Every expected module and view manager name must be present, and the host's current context must
 * point back at this activity. Both name sets are printed first, so a failing containsAll shows
 * what was actually registered.
 */
package com.braravik.LearningTeacherPhone;

import static org.junit.Assert.assertTrue;

import com.facebook.react.ReactInstanceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Set;

/** The start: Android launches MainActivity and the host registers every package's parts. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startRegistersEveryModuleAndViewManager() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactInstanceManager host = activity.getReactInstanceManager();
        Set<String> modules = host.getModules().keySet();
        Set<String> viewManagers = host.getUIManager().getViewManagers().keySet();
        System.out.println("modules: " + modules);
        System.out.println("view managers: " + viewManagers);

        // containsAll tolerates extra names, such as the host's own modules; only the listed names
        // must be present.
        assertTrue(modules.containsAll(Arrays.asList("WechatSocialManager", "QQSocialManager", "RecordModule",
                "RCTRobotPenManager", "RCTPolyvManager", "RCTUploadManager", "RCTCalendarManager", "UtilsManager")));
        assertTrue(viewManagers.containsAll(Arrays.asList("RCTPaint", "RCTScrollView", "RCTCalendar",
                "AndroidHorizontalScrollView")));
        // This compares identity with ==, not equals: the context must hold this very activity
        // instance.
        assertTrue(host.getCurrentReactContext().getCurrentActivity() == activity);
    }
}
