/*
 * Robolectric tests for LoginActivity: reaching it through the settings tab's login dialog, the
 * code button's disable-and-countdown, the wrong-code and right-code paths against the test
 * server, a failed code request, and input checks. The server shared from AppTestBase answers
 * issuedCode with the code sent to a phone and phoneOf with the phone behind a user id. The first
 * test gets its MainActivity from SettingTest.openSettingTab.
 */
package com.melnonia.aiacn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.blankj.utilcode.utils.SPUtils;
import com.melnonia.aiacn.activity.LoginActivity;
import com.melnonia.aiacn.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    /**
     * "my video" while logged out shows the guard's dialog, whose login button opens
     * LoginActivity for the callback's request code; the code button disables itself and counts
     * down, a wrong code gets the server's message, and the issued code logs in.
     */
    @Test
    public void guardOpensLoginAndTheIssuedCodeLogsIn() throws Exception {
        MainActivity main = SettingTest.openSettingTab();
        main.findViewById(R.id.videoplay).performClick();
        AlertDialog guard = ShadowAlertDialog.getLatestAlertDialog();
        // Accepting the dialog's positive button, then idling, lets the resulting
        // startActivityForResult be recorded.
        guard.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());

        final LoginActivity login = start(LoginActivity.class, started.intent);
        final String phone = "13912345678";
        ((TextView) login.findViewById(R.id.et_login_phone)).setText(phone);
        final Button validate = (Button) login.findViewById(R.id.btn_validate);
        validate.performClick();
        // The button is already disabled right after the click, before any server reply.
        assertFalse(validate.isEnabled());
        // Each check steps the clock by one second until the label first reads 60s; the single
        // step after that must give 59s with the button still off.
        waitFor("the countdown", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return "60s".equals(validate.getText().toString());
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59s", validate.getText().toString());
        assertFalse(validate.isEnabled());

        String code = server.issuedCode(phone);
        TextView codeInput = (TextView) login.findViewById(R.id.et_login_validate);
        // Chooses a code sure to differ from the issued one: 1111 if the issued code is 0000,
        // otherwise 0000.
        codeInput.setText(code.equals("0000") ? "1111" : "0000");
        login.findViewById(R.id.btn_login).performClick();
        waitFor("the wrong-code toast", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected code leaves the activity open.
        assertFalse(login.isFinishing());

        codeInput.setText(code);
        login.findViewById(R.id.btn_login).performClick();
        // Finishing marks success; the checks below confirm RESULT_OK, the stored username, a
        // stored user id that the server maps back to this phone, and the app's logged-in flag.
        waitFor("the login", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(phone, SPUtils.getInstance().getString("username"));
        assertEquals(phone, server.phoneOf(SPUtils.getInstance().getString(app.getString(R.string.key_user_id))));
        assertTrue(app.isLogined());
    }

    /**
     * When the code request fails, a toast says so and the code button works again.
     */
    @Test
    public void failedCodeRequestLetsTheUserAskAgain() throws Exception {
        // Points server_url at port 1 on loopback, so the code request cannot reach the test
        // server.
        SPUtils.getInstance().put("server_url", "http://127.0.0.1:1/");
        LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
        ((TextView) login.findViewById(R.id.et_login_phone)).setText("13912345678");
        final Button validate = (Button) login.findViewById(R.id.btn_validate);
        validate.performClick();
        assertFalse(validate.isEnabled());
        // The button becomes enabled again only after the request fails, and by then the failure
        // toast must be the latest toast.
        waitFor("the code button", validate::isEnabled);
        assertEquals("验证码获取失败", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A number that is not 11 digits starting with 1, or a code under 4 characters, only
     * gets a toast.
     */
    @Test
    public void badPhoneOrShortCodeIsRefused() {
        LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
        TextView phone = (TextView) login.findViewById(R.id.et_login_phone);
        Button validate = (Button) login.findViewById(R.id.btn_validate);
        // 11 digits, but the first is 2, so the number is refused before any request and the
        // button stays enabled.
        phone.setText("23912345678");
        validate.performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(validate.isEnabled());

        phone.setText("1391234567");
        login.findViewById(R.id.btn_login).performClick();
        // Ten digits this time; a count of 2 proves that the login click raised its own toast
        // rather than leaving the earlier one in place.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        phone.setText("13912345678");
        ((TextView) login.findViewById(R.id.et_login_validate)).setText("123");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }
}
