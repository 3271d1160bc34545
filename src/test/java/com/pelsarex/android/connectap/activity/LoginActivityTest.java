/*
 * Tests LoginActivity against the stub server. A wrong password shows a toast. A right one stores
 * the push id and profile fields and then routes by skill count: SearchSkillsActivity with no
 * skills, BuddiesActivity once five are saved. The forgot-password flow is shown to need a
 * confirmed OTP nonce, which the server accepts only once.
 */
package com.pelsarex.android.connectap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.pelsarex.android.connectap.AppTestCase;
import com.pelsarex.android.connectap.R;
import com.pelsarex.android.connectap.signupprocess.ConfirmPasswordActivity;
import com.pelsarex.android.connectap.skill.SearchSkillsActivity;

import org.junit.Test;

/** Log in, forgot password. */
public class LoginActivityTest extends AppTestCase {

    @Test
    public void loginStoresProfileAndPicksTheNextScreen() throws Exception {
        register("CS1002", "Rohan", "Mehta", "9000000002", "secret");
        // The wrong password is refused with an "Incorrect Password" toast.
        loginHere("CS1002", "wrong");
        awaitToast("Incorrect Password");

        // With no skills saved yet, a successful login leads to SearchSkillsActivity. It also
        // stores the push id under "gcm_id" in the "Connect_gcm" preferences, and the first name
        // and roll number in the app preferences.
        loginHere("CS1002", "secret");
        follow(SearchSkillsActivity.class);
        assertEquals(pushId(), app.getSharedPreferences("Connect_gcm", Context.MODE_PRIVATE).getString("gcm_id", null));
        assertEquals("Rohan", prefs.getString("first", null));
        assertEquals("CS1002", prefs.getString("roll", null));
        String token = prefs.getString("token", null);

        // a user who already chose five skills goes home
        post("/corouter.recursive/api.endorsement/create", "access_token", token, "skills[0]", "Java", "skills[1]", "SQL",
                "skills[2]", "Git", "skills[3]", "Python", "skills[4]", "Android");
        // After five skills are saved on the server under the stored token, the same login leads
        // to BuddiesActivity.
        loginHere("CS1002", "secret");
        follow(BuddiesActivity.class);
    }

    /**
     * Walks from the login screen through "forgot password" to ConfirmPasswordActivity with the
     * given nonce, and submits the same new password twice. It returns the screen without
     * following any activity, so each caller checks the outcome itself.
     */
    private ConfirmPasswordActivity forgotPassword(String nonce, String password) throws Exception {
        // a registered user reaches LoginActivity straight from the roll check: no "name" pref
        prefs.edit().clear().putString("roll", "CS1002").putString("mobile", "9000000002").putString("email", "r@example.org")
                .putString("BOY", "guy").putString("nonce", nonce).commit();
        // The password is left empty, because only the forgot link is used on this screen.
        LoginActivity login = loginHere("CS1002", "");
        click(login, R.id.forgot_txtView);
        ConfirmPasswordActivity confirm = follow(ConfirmPasswordActivity.class);
        type(confirm, R.id.new_password_editText, password);
        type(confirm, R.id.retype_password_editText, password);
        click(confirm, R.id.forgot_next_imageView);
        return confirm;
    }

    @Test
    public void forgotPasswordNeedsAConfirmedOtp() throws Exception {
        register("CS1002", "Rohan", "Mehta", "9000000002", "secret");
        String nonce = confirmedNonce("9000000002");
        // After a confirmed nonce the reset returns to LoginActivity. Logging in from another
        // device with the new password succeeds.
        forgotPassword(nonce, "newsecret");
        follow(LoginActivity.class);
        assertEquals("1", loginElsewhere("CS1002", "newsecret", "x").getString("id"));

        // the nonce is spent: the server refuses and the screen stays
        forgotPassword(nonce, "other");
        settle();
        // No activity is started, which shows the screen stayed after the server refused the spent
        // nonce.
        assertNull(shadowOf(app).getNextStartedActivity());
        // The password "other" was never stored, so logging in with it is refused.
        assertEquals("Password Incorrect", loginElsewhere("CS1002", "other", "x").getString("errormsg"));
    }
}
