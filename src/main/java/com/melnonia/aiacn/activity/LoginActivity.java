/*
 * Logs a user in with a phone number and an SMS code. sendValidateCode checks the number, disables
 * the code button and asks the server for a code. Once the server accepts, countdownHandler ticks
 * once a second and re-enables the button when the count runs out. login checks both fields and
 * posts them. On errorcode 0 it stores the phone number, the returned uid and a logged-in flag
 * through SPUtils, sets RESULT_OK and finishes. Server error messages are shown as toasts.
 */
package com.melnonia.aiacn.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.blankj.utilcode.utils.EmptyUtils;
import com.blankj.utilcode.utils.SPUtils;
import com.blankj.utilcode.utils.StringUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.melnonia.aiacn.R;
import com.melnonia.aiacn.network.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private TextView phoneInput;

    private TextView codeInput;

    private Button validateButton;

    /**
     * Seconds left before another code can be requested. It is reset to 60 when a code request is
     * sent and when a countdown ends.
     */
    private int countdown = 60;

    /**
     * 验证码倒计时
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (countdown > 0) {
                validateButton.setText(String.valueOf(countdown) + "s");
                countdown--;
                countdownHandler.sendEmptyMessageDelayed(0, 1000);
            } else {
                countdown = 60;
                validateButton.setText("获取验证码");
                validateButton.setEnabled(true);
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        phoneInput = (TextView) findViewById(R.id.et_login_phone);
        codeInput = (TextView) findViewById(R.id.et_login_validate);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        validateButton = (Button) findViewById(R.id.btn_validate);
        validateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendValidateCode();
            }
        });
        // The code button starts enabled; only sendValidateCode disables it.
        validateButton.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending ticks so no message reaches validateButton after the activity is
        // destroyed.
        countdownHandler.removeCallbacksAndMessages(null);
    }

    private void login() {
        final String phone = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phone) || !StringUtils.isMobileNumber(phone)) {
            ToastUtils.showShortToast(this, "请输入正确的手机号");
            return;
        }
        final String code = codeInput.getText().toString();
        // Only a minimum of 4 characters is checked here; there is no upper length limit and no
        // digit check.
        if (EmptyUtils.isEmpty(code) || code.length() < 4) {
            ToastUtils.showShortToast(this, "请输入正确的验证码");
            return;
        }
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("phone", phoneInput.getText().toString());
        paramsMap.put("code", codeInput.getText().toString());
        ApiRequest apiRequest = new ApiRequest(this, "login", paramsMap, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (EmptyUtils.isNotEmpty(response)) {
                    try {
                        // A missing errorcode or uid throws JSONException, which is only printed,
                        // so the screen stays open without any message.
                        int errorCode = response.getInt("errorcode");
                        if (errorCode == 0) {
                            String uid = response.getString("uid");
                            // Three keys are stored: "username", the key_user_id string resource
                            // and "is_logined".
                            SPUtils.getInstance().put("username", phoneInput.getText().toString());
                            SPUtils.getInstance().put(LoginActivity.this.getString(R.string.key_user_id), uid);
                            SPUtils.getInstance().put("is_logined", true);
                            // Callers that started this screen for a result get RESULT_OK only on
                            // a successful login; backing out leaves the default result.
                            setResult(RESULT_OK);
                            finish();
                            return;
                        } else {
                            String message = response.getString("errormessage");
                            if (EmptyUtils.isNotEmpty(message)) {
                                ToastUtils.showShortToast(LoginActivity.this, message);
                            }
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged under activityName; nothing is shown to the
                // user.
                Log.d(LoginActivity.this.activityName, String.valueOf(error.getMessage()));
            }
        });
        apiRequest.send();
    }

    private void sendValidateCode() {
        String phone = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phone) || !StringUtils.isMobileNumber(phone)) {
            ToastUtils.showShortToast(this, "请输入正确的手机号");
            return;
        }
        // A second check after isMobileNumber that rejects any non-digit character in the number.
        if (!TextUtils.isDigitsOnly(phone)) {
            ToastUtils.showShortToast(this, "请输入合法的手机号码");
            return;
        }
        // Disabled before the request so repeated taps cannot send more requests. It comes back on
        // either through the failure paths below or when the countdown ends.
        validateButton.setEnabled(false);
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("phone", phone);
        ApiRequest apiRequest = new ApiRequest(this, "register_code", paramsMap, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // On an early return here the button stays disabled.
                if (response == null || response.optString("code") == null) {
                    return;
                }
                try {
                    int errorCode = response.getInt("errorcode");
                    if (errorCode == 0) {
                        // The countdown starts only after the server confirms that a code was
                        // sent.
                        countdownHandler.sendEmptyMessageDelayed(0, 1000);
                    } else {
                        String errorMessage = response.getString("errormessage");
                        if (EmptyUtils.isNotEmpty(errorMessage)) {
                            ToastUtils.showShortToast(LoginActivity.this, errorMessage);
                        } else {
                            ToastUtils.showShortToast(LoginActivity.this, "验证码获取失败");
                        }
                        validateButton.setEnabled(true);
                    }
                } catch (JSONException e) {
                    // On a parse failure the button also stays disabled and no toast is shown.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.showShortToast(LoginActivity.this, "验证码获取失败");
                validateButton.setEnabled(true);
            }
        });
        apiRequest.send();
        // Reset as soon as the request is sent, before any reply arrives, so the first tick always
        // shows 60s.
        countdown = 60;
    }
}
