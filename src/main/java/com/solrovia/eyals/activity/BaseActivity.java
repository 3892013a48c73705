/*
 * Base for the app's screens: it keeps a typed handle on the application and gives the top bar
 * click hooks that subclasses override.
 */
package com.solrovia.eyals.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.solrovia.eyals.WZApplication;

public class BaseActivity extends Activity {

    protected WZApplication application;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set only here, so it stays null until a subclass's onCreate has called up to this one.
        application = (WZApplication) getApplication();
    }

    public Activity getActivity() {
        return this;
    }

    /** Closes the app's screens, so that the user starts again from its first screen. */
    public void startOver() {
        finishAffinity();
    }

    // The top bar's hooks; the side drawer they would open is not part of this project.
    public void onTopLeftClick(View view) {
    }

    public void onTopRightClick(View view) {
    }
}
