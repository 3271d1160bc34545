/*
 * Drives the sign-up screens in order: roll number lookup in MainActivity, identity check by marks
 * in SecurityActivity, mobile number and OTP in CongratsActivity and OTPActivity, and password
 * entry in ConfirmPasswordActivity. Each test starts at one step, seeding preferences where an
 * earlier step would have set them, and follows the activity the step starts. A roll number that
 * is already registered goes to LoginActivity instead. The last test proves the profile was
 * created by logging in from another device.
 */
package com.pelsarex.android.connectap.signupprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.pelsarex.android.connectap.AppTestCase;
import com.pelsarex.android.connectap.R;
import com.pelsarex.android.connectap.activity.LoginActivity;
import com.pelsarex.android.connectap.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Roll number, marks, mobile number and OTP, password. */
public class SignUpTest extends AppTestCase {

    /**
     * Opens a fresh MainActivity, enters the roll number and presses Next; callers check the toast
     * or the activity it leads to.
     */
    private MainActivity checkRoll(String roll) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        type(main, R.id.enter_roll_number_editText, roll);
        click(main, R.id.next_imageView);
        return main;
    }

    @Test
    public void rollNumberCheck() throws Exception {
        // An empty roll number and an unknown one are each refused with their own toast.
        checkRoll("");
        awaitToast("Please Enter Roll Number");
        checkRoll("XX999");
        awaitToast("Roll Number Not Found");

        // An unregistered known roll number shows the student's name upper-cased and the father's
        // name with the batch year below it.
        checkRoll("CS1001");
        UserVerifiyActivity verify = follow(UserVerifiyActivity.class);
        assertEquals("ASHA VERMA", text(verify.getWindow().getDecorView(), R.id.user_name_txtView));
        assertEquals("S/O RAKESH VERMA\nBatch 2015", text(verify.getWindow().getDecorView(), R.id.user_info_txt));

        // Once CS1002 is registered, checking it again goes to LoginActivity with the roll number
        // filled in.
        register("CS1002", "Rohan", "Mehta", "9000000002", "secret");
        checkRoll("CS1002");
        LoginActivity login = follow(LoginActivity.class);
        assertEquals("CS1002", text(login.getWindow().getDecorView(), R.id.email_editText));
    }

    @Test
    public void marksProveIdentity() {
        checkRoll("CS1001");
        UserVerifiyActivity verify = follow(UserVerifiyActivity.class);
        // Choosing the girl option stores "girl" under the "BOY" preference.
        click(verify, R.id.thats_me_girl);
        assertEquals("girl", prefs.getString("BOY", null));
        SecurityActivity security = follow(SecurityActivity.class);
        // The second mark field's hint names the subject and semester whose mark must be entered.
        assertEquals("DATA STRUCTURES - SEM 3", ((EditText) security.findViewById(R.id.sem_txtView2)).getHint().toString());

        click(security, R.id.security_next_imageView);
        awaitToast("All fields are mandatory!");
        type(security, R.id.sem_txtView1, "78");
        type(security, R.id.sem_txtView2, "82");
        // A wrong third mark of 10 is rejected without any message; no activity is started after
        // settling.
        type(security, R.id.sem_txtView3, "10");
        click(security, R.id.security_next_imageView);
        settle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // With the third mark corrected to 74, all three match and the flow moves on to
        // CongratsActivity.
        type(security, R.id.sem_txtView3, "74");
        click(security, R.id.security_next_imageView);
        follow(CongratsActivity.class);
    }

    @Test
    public void mobileNumberAndOtp() {
        CongratsActivity congrats = Robolectric.setupActivity(CongratsActivity.class);
        click(congrats, R.id.congrts_next_imageView);
        awaitToast("Please enter your contact details!");
        type(congrats, R.id.mobileno_editText, "9000000001");
        type(congrats, R.id.email_address_editText, "asha@example.org");
        click(congrats, R.id.congrts_next_imageView);

        OTPActivity otp = follow(OTPActivity.class);
        String sent = server.lastOtp("9000000001");
        // Enters an OTP chosen to differ from the one the server sent, so the first attempt always
        // fails with "Try Again".
        type(otp, R.id.otp_mobileno_editText, sent.equals("000000") ? "111111" : "000000");
        click(otp, R.id.otp_next_imageView);
        awaitToast("Try Again");
        type(otp, R.id.otp_mobileno_editText, sent);
        click(otp, R.id.otp_next_imageView);
        follow(ConfirmPasswordActivity.class);
        // A correct OTP stores a non-empty nonce for the password step.
        assertTrue(prefs.getString("nonce", "").length() > 0);

        // The resend link returns to CongratsActivity, where the number can be entered again.
        click(otp, R.id.resend_otp_link);
        follow(CongratsActivity.class);
    }

    @Test
    public void passwordCreatesProfile() throws Exception {
        // Gets a confirmed nonce from the server and seeds the preferences that the earlier
        // sign-up screens would have written.
        String nonce = confirmedNonce("9000000001");
        prefs.edit().putString("roll", "CS1001").putString("name", "Asha Verma").putString("mobile", "9000000001")
                .putString("email", "asha@example.org").putString("BOY", "girl").putString("nonce", nonce).commit();

        ConfirmPasswordActivity confirm = Robolectric.setupActivity(ConfirmPasswordActivity.class);
        type(confirm, R.id.new_password_editText, "secret");
        // "secrets" does not match "secret", so the first submit is refused.
        type(confirm, R.id.retype_password_editText, "secrets");
        click(confirm, R.id.forgot_next_imageView);
        awaitToast("Password did not match");
        type(confirm, R.id.retype_password_editText, "secret");
        click(confirm, R.id.forgot_next_imageView);
        follow(LoginActivity.class);

        // A login from another device returns the new profile, proving that the password step
        // created it with the seeded name.
        JSONObject profile = loginElsewhere("CS1001", "secret", "other-device");
        assertEquals("Asha", profile.getString("first_name"));
        assertEquals("Verma", profile.getString("last_name"));
    }
}
