/*
 * Opens Rohan's profile as his friend Asha and checks the header, skill endorsement, the "more"
 * menu's chat entry and friend removal. The test first stores Rohan in the local friend table and
 * stores one chat message from him. That stored state lets the header be read locally and lets
 * removal be shown to delete both. The menu and findList helpers reach the popup menu through the
 * shadow window manager, because the popup is not part of the activity's own view tree.
 */
package com.pelsarex.android.connectap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelsarex.android.connectap.AppTestCase;
import com.pelsarex.android.connectap.R;
import com.pelsarex.android.connectap.chat.ChatActivity;
import com.pelsarex.android.connectap.chat.ChatMessages;
import com.pelsarex.android.connectap.database.ConnectDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** A friend's profile, endorsements, chat and removal. */
public class FriendProfileActivityTest extends AppTestCase {

    /**
     * Depth-first search that returns the first ListView at or below the given view, or null if
     * there is none. For a view that is not a ViewGroup the loop condition is false at once, so a
     * leaf that is not a ListView yields null.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** Opens the "more" menu and picks an entry. */
    private void menu(FriendProfileActivity profile, String title) {
        // Tapping the "more" button adds a popup window. The newest window the shadow window
        // manager holds is taken to be that popup.
        click(profile, R.id.more_options);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(profile.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // If the popup holds no ListView, findList returns null and the loop below fails with a
        // NullPointerException.
        ListView items = findList(windows.get(windows.size() - 1));
        // Every adapter entry whose MenuItem title equals the requested title is clicked. When no
        // title matches, nothing happens and the caller's later assertion fails.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getTitle().equals(title)) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
            }
        }
    }

    /**
     * The "profile_intent" extra carries the friend's id, which is the id the profile screen
     * shows.
     */
    private FriendProfileActivity open(String id) {
        return Robolectric.buildActivity(FriendProfileActivity.class, new Intent().putExtra("profile_intent", id)).setup().get();
    }

    @Test
    public void profileEndorseChatAndRemove() throws Exception {
        JSONObject rohan = ashaWithFriendRohan();
        String rohanId = rohan.getString("id");
        ConnectDatabase db = new ConnectDatabase(app);
        // Stores Rohan in the local friend table with course, year and college, because the header
        // assertions below read these values.
        db.insertAllFriend(new com.pelsarex.android.connectap.model.AllFriend(rohanId, "Rohan", "Mehta", server.url() + "/pictures/default.png",
                2015, "B.Tech CSE", "Northfield Institute of Technology", "CS1002"));
        // A stored chat with Rohan, so that removal can be shown to delete it (see the getChatList
        // check at the end).
        db.insertchat(new ChatMessages(prefs.getString("user", null), rohanId, "1", "2026-12-01 10:00:00", "hi", "m9", "Rohan"));

        FriendProfileActivity profile = open(rohanId);
        View root = profile.getWindow().getDecorView();
        // The name is shown upper-cased as first and last name. The course is shown upper-cased
        // and followed by the year.
        assertEquals("ROHAN MEHTA", text(root, R.id.profile_name));
        assertEquals("B.TECH CSE, 2015", text(root, R.id.course));
        assertEquals("Northfield Institute of Technology", text(root, R.id.college_name));
        final ListView skills = (ListView) profile.findViewById(R.id.list_skill);
        // The skills adapter is set only after an asynchronous load, so the test waits for it
        // before reading rows.
        idleUntil("skills", () -> skills.getAdapter() != null);
        View java = skills.getAdapter().getView(0, null, skills);
        assertEquals("JAVA", text(java, R.id.text_one));
        // Before endorsing, the first skill "JAVA" has a count of "0" and shows the endorse
        // button.
        assertEquals("0", text(java, R.id.text_two));
        assertEquals(View.VISIBLE, java.findViewById(R.id.img_endo).getVisibility());
        java.findViewById(R.id.img_endo).performClick();
        // Tapping endorse raises the count to "1", and the row then shows the tick.
        idleUntil("endorsement", () -> "1".equals(text(skills.getAdapter().getView(0, null, skills), R.id.text_two)));
        assertEquals(View.VISIBLE, skills.getAdapter().getView(0, null, skills).findViewById(R.id.img_tick).getVisibility());

        // endorsed once: the next visit shows the tick, not the button
        final ListView again = (ListView) open(rohanId).findViewById(R.id.list_skill);
        idleUntil("skills", () -> again.getAdapter() != null);
        View endorsed = again.getAdapter().getView(0, null, again);
        assertEquals(View.INVISIBLE, endorsed.findViewById(R.id.img_endo).getVisibility());
        assertEquals(View.VISIBLE, endorsed.findViewById(R.id.img_tick).getVisibility());
        // The second skill still shows its endorse button, so the endorsed state is kept per
        // skill, not per friend.
        assertEquals(View.VISIBLE, again.getAdapter().getView(1, null, again).findViewById(R.id.img_endo).getVisibility());

        menu(profile, "Start chat");
        // The "Start chat" entry opens ChatActivity with Rohan's id in "friend_id".
        assertEquals(rohanId, nextStarted(ChatActivity.class).getStringExtra("friend_id"));

        // A new profile activity is opened for removal, because the first one has already started
        // the chat.
        profile = open(rohanId);
        menu(profile, "Remove friend");
        // Removal takes effect only after the confirm dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        nextStarted(BuddiesActivity.class);
        // Removing a friend clears the local friend list and the stored chat with Rohan. It also
        // empties Asha's friend list on the server and sends a FRIEND_REMOVED push to Rohan's
        // device.
        assertTrue(db.getFriendList().isEmpty());
        assertTrue(db.getChatList(rohanId, prefs.getString("user", null), 0).isEmpty());
        assertEquals(0, new JSONArray(post("/app.recursive/api.friend/friend/list", "access_token", myToken())).length());
        assertEquals("FRIEND_REMOVED", new JSONObject(server.takePushes("rohan-device").get(0)).getString("event"));
    }
}
