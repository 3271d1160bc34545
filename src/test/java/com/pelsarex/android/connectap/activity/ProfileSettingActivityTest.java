/*
 * Tests the user's own profile screen and the screens it opens. It covers the header fields, the
 * career link, and logout that clears the "user" preference. It covers a password change checked
 * by logging in from elsewhere. It covers the full-screen picture, where a new picture is uploaded
 * and pushed to Rohan and a friend's picture has no change button. Last, it covers the skills
 * page's add button.
 */
package com.pelsarex.android.connectap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.pelsarex.android.connectap.AppTestCase;
import com.pelsarex.android.connectap.R;
import com.pelsarex.android.connectap.skill.SearchSkillsActivity;
import com.pelsarex.android.connectap.skill.SkillsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Own profile, change password, full-screen picture and a new one, skills page. */
public class ProfileSettingActivityTest extends AppTestCase {

    @Test
    public void ownProfileAndLogout() throws Exception {
        ashaWithFriendRohan();
        ProfileSettingActivity profile = Robolectric.setupActivity(ProfileSettingActivity.class);
        View root = profile.getWindow().getDecorView();
        // Only the first name is shown, upper-cased.
        assertEquals("ASHA", text(root, R.id.name));
        assertEquals("B.TECH CSE, 2015", text(root, R.id.description_profile));
        assertEquals("CS1001", text(root, R.id.roll_no));
        click(profile, R.id.img_career);
        nextStarted(CareerActivity.class);

        // A fresh activity is used for logout, because the first one has already started
        // CareerActivity.
        profile = Robolectric.setupActivity(ProfileSettingActivity.class);
        click(profile, R.id.logout);
        // Logout needs the confirm dialog's positive button. It then starts MainActivity and
        // removes the "user" preference.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        nextStarted(MainActivity.class);
        assertNull(prefs.getString("user", null));
    }

    @Test
    public void changePassword() throws Exception {
        ashaWithFriendRohan();
        click(Robolectric.setupActivity(ProfileSettingActivity.class), R.id.rel_pass);
        ChangePasswordActivity change = follow(ChangePasswordActivity.class);
        type(change, R.id.current_password, "secret");
        type(change, R.id.new_password_editText, "better");
        // The retyped password differs from the new one, so the screen rejects it locally with
        // "Password did not match".
        type(change, R.id.retype_password_editText, "bettor");
        click(change, R.id.next_imageView);
        awaitToast("Password did not match");
        // New and retyped passwords now match but the current password is wrong, so the screen
        // shows "Incorrect Password". The new password field keeps "better" from before.
        type(change, R.id.current_password, "wrong");
        type(change, R.id.retype_password_editText, "better");
        click(change, R.id.next_imageView);
        awaitToast("Incorrect Password");
        // With every field right the screen returns to ProfileSettingActivity. The server then
        // refuses the old password.
        type(change, R.id.current_password, "secret");
        click(change, R.id.next_imageView);
        nextStarted(ProfileSettingActivity.class);
        assertEquals("Password Incorrect", loginElsewhere("CS1001", "secret", "x").getString("errormsg"));
        // getString throws when the reply has no "access_token", so this line fails the test
        // unless the new password works.
        loginElsewhere("CS1001", "better", "x").getString("access_token");
    }

    @Test
    public void changeOwnPictureFromTheFullScreenView() throws Exception {
        ashaWithFriendRohan();
        // The picture picker needs read access to external storage.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The stored picture URL before the change, used to detect when the upload has replaced
        // it.
        String before = prefs.getString("server", null);
        click(Robolectric.setupActivity(ProfileSettingActivity.class), R.id.profile_pic);
        ShowFullScreenPic full = follow(ShowFullScreenPic.class);
        assertEquals("Asha Verma", text(full.getWindow().getDecorView(), R.id.name));
        click(full, R.id.change_profile_pic);
        pickPicture(full);
        // before is the default value, so a missing preference does not count as a change.
        idleUntil("the new picture", () -> !before.equals(prefs.getString("server", before)));
        assertTrue(prefs.getString("server", null).startsWith(server.url() + "/pictures/"));
        // Rohan, as Asha's friend, gets a "profile_picture_update" push that carries the new URL.
        JSONObject changed = new JSONObject(server.takePushes("rohan-device").get(0));
        assertEquals("profile_picture_update", changed.getString("event"));
        assertEquals(prefs.getString("server", null), changed.getString("profile_picture"));

        // a friend's picture has no change button
        ShowFullScreenPic friends = Robolectric.buildActivity(ShowFullScreenPic.class, new Intent()
                .putExtra("img_server", before).putExtra("profile_name", "Rohan Mehta").putExtra("user_id", "2")).setup().get();
        assertEquals(View.GONE, friends.findViewById(R.id.change_profile_pic).getVisibility());
    }

    @Test
    public void skillsPageAddsNew() {
        // Needs no logged-in user: the add button alone opens SearchSkillsActivity.
        click(Robolectric.setupActivity(SkillsActivity.class), R.id.add_new);
        nextStarted(SearchSkillsActivity.class);
    }
}
