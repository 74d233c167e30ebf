package com.melnonia.aiacn.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the app's plain activities. Sets no content, so subclasses may still request window
 * features after super.onCreate.
 */
public class BaseActivity extends Activity {
    /**
     * The simple class name of the running activity, e.g. "LoginActivity"; set in onCreate.
     */
    protected String activityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityName = getClass().getSimpleName();
    }
}
