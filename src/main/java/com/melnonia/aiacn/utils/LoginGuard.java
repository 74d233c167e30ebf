/*
 * Gates a feature behind login. A logged-in user gets onLoginSuccess at once. Otherwise a dialog
 * offers to open LoginActivity or to cancel. A null callback makes the call do nothing.
 */
package com.melnonia.aiacn.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.melnonia.aiacn.AIAApplication;
import com.melnonia.aiacn.activity.LoginActivity;

public class LoginGuard {
  public interface LoginCallback {
    int getRequestCode();

    void onLoginSuccess();

    void onLoginCancel();
  }

  public static void requireLogin(final Context context, final LoginCallback callback) {
    if (callback == null) {
      return;
    }
    if (AIAApplication.getInstance().isLogined()) {
      callback.onLoginSuccess();
      return;
    }
    if (!AIAApplication.getInstance().isLogined()) {
      AlertDialog alert = new AlertDialog.Builder(context)
              .setTitle("需要登录")
              .setMessage("您需要登录才能进入该模块")
              .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                   // The context must be an Activity, or the cast throws. The login result arrives
                   // in that activity's onActivityResult under the callback's request code, not
                   // through onLoginSuccess.
                   Activity activity = (Activity) context;
                   if (activity != null) {
                     int requestCode = callback.getRequestCode();
                     Intent loginIntent = new Intent(activity, LoginActivity.class);
                     activity.startActivityForResult(loginIntent, requestCode);
                   }
                 }
              })
              .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                   // Only this button calls the callback when the user declines; dismissing the
                   // dialog any other way calls neither callback method.
                   callback.onLoginCancel();
                 }
              }).create();
      alert.show();
    }
  }
}
