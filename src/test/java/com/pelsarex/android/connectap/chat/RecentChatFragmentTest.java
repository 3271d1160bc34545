/*
 * Tests the recent-chats list inside BuddiesActivity, using messages from two friends, Rohan and
 * Meera. It checks one row per friend with last message and unread count. It checks that tapping a
 * row opens the chat, and that the context menu's profile and delete entries open the friend's
 * profile and remove the row from both the list and the database.
 */
package com.pelsarex.android.connectap.chat;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelsarex.android.connectap.AppTestCase;
import com.pelsarex.android.connectap.R;
import com.pelsarex.android.connectap.activity.BuddiesActivity;
import com.pelsarex.android.connectap.activity.FriendProfileActivity;
import com.pelsarex.android.connectap.database.ConnectDatabase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

/** Recent chats. */
public class RecentChatFragmentTest extends AppTestCase {

    /**
     * A menu item whose menu info reports the given row position, as a long-press on that row
     * would. The view in the info is null.
     */
    private static RoboMenuItem contextItem(int id, final int position) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
    }

    @Test
    public void recentChatsNewestFirstWithUnreadCounts() throws Exception {
        JSONObject rohan = ashaWithFriendRohan();
        register("CS1003", "Meera", "Iyer", "9000000003", "secret");
        JSONObject meera = loginElsewhere("CS1003", "secret", "meera-device");
        // Meera becomes Asha's friend. Then Rohan, Meera and Rohan again send one message each.
        befriendAsha(meera);
        rohanSays(rohan, "one");
        post("/backend/api.chat/conversations/messages/send", "access_token", meera.getString("access_token"),
                "profile", prefs.getString("user", null), "message", "hello", "custom_token", "1");
        rohanSays(rohan, "two");
        deliverPushes();

        BuddiesActivity home = Robolectric.buildActivity(BuddiesActivity.class, new Intent()).setup().get();
        // Lets the list load before its rows are read.
        settle();
        RecentChatFragment recent = fragment(home, RecentChatFragment.class);
        ListView list = (ListView) recent.getView().findViewById(R.id.list_recentFragment);
        assertEquals(2, list.getAdapter().getCount());
        // one row a friend: the second message from Rohan updated his row
        View first = list.getAdapter().getView(0, null, list);
        // Meera's row comes first, with the upper-cased name joined without a space and one unread
        // message. Rohan's row shows his latest text "two" and two unread messages.
        assertEquals("MEERAIYER", text(first, R.id.text_one));
        assertEquals("1", text(first, R.id.text_three));
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("two", text(second, R.id.text_two));
        assertEquals("2", text(second, R.id.text_three));

        // Tapping Rohan's row opens ChatActivity with his id as "friend_id" and "1" as
        // "recent_type".
        clickItem(list, 1);
        Intent chat = nextStarted(ChatActivity.class);
        assertEquals(rohan.getString("id"), chat.getStringExtra("friend_id"));
        assertEquals("1", chat.getStringExtra("recent_type"));

        // The "profile" entry on row 1 opens Rohan's profile, with his id in "profile_intent".
        recent.onContextItemSelected(contextItem(R.id.profile, 1));
        assertEquals(rohan.getString("id"), nextStarted(FriendProfileActivity.class).getStringExtra("profile_intent"));
        // Deleting row 0 removes that chat from both the list and the stored recent chats, which
        // leaves one row.
        recent.onContextItemSelected(contextItem(R.id.delete, 0));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, new ConnectDatabase(app).getRecentChat().size());
    }
}
