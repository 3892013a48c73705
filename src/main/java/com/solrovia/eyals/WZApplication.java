/*
 * Holds the app-wide state that every screen reads: the photographer's texts and colours and the
 * signed-in user, both static. It also has tracking hooks that only write to the debug log.
 */
package com.solrovia.eyals;

import android.app.Application;

import com.solrovia.eyals.entity.PhotographerInfo;
import com.solrovia.eyals.entity.UserInfo;
import com.solrovia.eyals.utils.MyLog;

public class WZApplication extends Application {

    /**
     * Starts with built-in defaults, so screens can read it before anything replaces it.
     */
    public static PhotographerInfo photographerInfo = new PhotographerInfo();
    // Set by the sign-in, which is not part of this project.
    public static UserInfo userInfo;

    // No analytics service is wired here: the tracking calls only log.
    public void handleScreenTrackingAnalytics(String screenName) {
        MyLog.d("Screen: %s", screenName);
    }

    public void handleEventTrackingAnalytics(String category, String action, String label) {
        MyLog.d("Event: %s / %s / %s", category, action, label);
    }
}
