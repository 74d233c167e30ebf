package com.melnonia.aiacn.activity;

import android.app.Activity;
import android.os.Bundle;

import com.melnonia.aiacn.utils.CallAnswerHelper;

/**
 * Started by IncomingViewE's accept button: answers the ringing call and closes at once.
 */
public class AnswerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallAnswerHelper.getInstance().acceptCall(this);
        finish();
    }
}
