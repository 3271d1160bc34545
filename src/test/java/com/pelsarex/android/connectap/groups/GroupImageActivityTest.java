/*
 * Walks through group creation and group chat end to end. GroupDescriptionActivity and
 * GroupImageActivity first reject an empty name and a missing picture, then create the group,
 * which lands in the recent-chat table and sends an invitation push to the friend's device. The
 * member list and ChatActivity are then driven both ways: outgoing messages go through the send
 * service to the server's push queue, and the friend's replies are posted to the server and fed
 * back in with deliverPushes. Later sections check that messages received while the chat is closed
 * are stored, that a sent tick survives reopening, that queued group and direct messages go to
 * separate conversations, and that scrolling to the top pages in older messages.
 */
package com.pelsarex.android.connectap.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.ListView;

import com.pelsarex.android.connectap.AppTestCase;
import com.pelsarex.android.connectap.R;
import com.pelsarex.android.connectap.activity.BuddiesActivity;
import com.pelsarex.android.connectap.chat.ChatActivity;
import com.pelsarex.android.connectap.database.ConnectDatabase;
import com.pelsarex.android.connectap.model.RecentChat;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Create a group with a picture, chat in it, list its members. */
public class GroupImageActivityTest extends AppTestCase {

    @Test
    public void createGroupThenChatInIt() throws Exception {
        JSONObject rohan = ashaWithFriendRohan();
        // The picture picker needs storage read permission granted before pickPicture can supply
        // an image.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        GroupDescriptionActivity describe = Robolectric.buildActivity(GroupDescriptionActivity.class,
                new Intent().putExtra("friend_id", rohan.getString("id")).putExtra("member_prof", "Rohan")).setup().get();
        // With no group name typed, Next is refused with the toast text "enter email".
        click(describe, R.id.next_imageView);
        awaitToast("enter email");
        type(describe, R.id.grpName, "Study");
        click(describe, R.id.next_imageView);

        GroupImageActivity image = follow(GroupImageActivity.class);
        click(image, R.id.next_icon);
        awaitToast("Please select an image first");
        click(image, R.id.image_group);
        // Item 1 of the image-source dialog is the choice that pickPicture then answers with a
        // picture.
        clickItem(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 1);
        pickPicture(image);
        click(image, R.id.next_icon);
        // A created group returns the user to BuddiesActivity, followed by a success toast.
        nextStarted(BuddiesActivity.class);
        awaitToast("Group created successfully!");

        ConnectDatabase db = new ConnectDatabase(app);
        // The new group is the first recent-chat row, with "Invitation Sent!" as its message; its
        // entity id is the group's conversation id used from here on.
        RecentChat row = db.getRecentChat().get(0);
        assertEquals("Invitation Sent!", row.getMessage());
        String group = row.getEntity_id();
        assertEquals("Study", db.getGroupName(group));
        // The invitation push to the friend's device carries the group name and the same
        // conversation id.
        JSONObject invitation = new JSONObject(server.takePushes("rohan-device").get(0));
        assertEquals("Study", invitation.getString("group_name"));
        assertEquals(group, invitation.getString("conversation_id"));

        AllGroupMemberActivity members = Robolectric.buildActivity(AllGroupMemberActivity.class, new Intent().putExtra("group_id", group)).setup().get();
        ListView list = (ListView) members.findViewById(R.id.list_member);
        // Two members, creator and friend, with the friend at position 1 under his full name.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Rohan Mehta", ((GroupMap) list.getAdapter().getItem(1)).getMemberName());

        // a message to the group reaches Rohan; his answer reaches the open chat
        Intent chatIntent = new Intent().putExtra("recent_type", "2").putExtra("friend_id", group).putExtra("recent_name", "Study")
                .putExtra("recent_url", row.getEntity_dp_url());
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup();
        type(chat.get(), R.id.edit_message, "Hello group");
        click(chat.get(), R.id.btm_send);
        // Sending only queues the message; running the send service is what posts it, and
        // awaitPushes then waits for the one resulting push.
        runSendService();
        JSONObject message = new JSONObject(awaitPushes("rohan-device", 1).get(0));
        assertEquals(group, message.getString("conversation_id"));
        assertEquals("Hello group", message.getString("message_text"));

        // The friend's reply is sent straight to the server, and deliverPushes then hands the
        // resulting push to the app while the chat is open.
        post("/backend/api.chat/conversations/messages/send", "access_token", rohan.getString("access_token"),
                "conversation", group, "message", "Hi all", "custom_token", "5");
        deliverPushes();
        ListView messages = (ListView) chat.get().findViewById(R.id.list_chat);
        // Two rows, the sent message and the reply. In a group chat the sender's name is shown,
        // built from first and last name without a space.
        assertEquals(2, messages.getAdapter().getCount());
        android.view.View hi = messages.getAdapter().getView(1, null, messages);
        assertEquals("Hi all", text(hi, R.id.textView_sender));
        assertEquals("RohanMehta", text(hi, R.id.name));
        assertEquals(android.view.View.VISIBLE, hi.findViewById(R.id.name).getVisibility());
        // Destroying the chat leaves no open ChatActivity, so the next push must be stored rather
        // than shown directly.
        chat.pause().stop().destroy();

        // received while the chat is closed, it shows when the chat opens again
        post("/backend/api.chat/conversations/messages/send", "access_token", rohan.getString("access_token"),
                "conversation", group, "message", "Later", "custom_token", "6");
        deliverPushes();
        ActivityController<ChatActivity> reopenedChat = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup();
        ListView reopened = (ListView) reopenedChat.get().findViewById(R.id.list_chat);
        // Three rows when reopened: the two earlier messages plus "Later", which comes last.
        assertEquals(3, reopened.getAdapter().getCount());
        assertEquals("Later", text(reopened.getAdapter().getView(reopened.getAdapter().getCount() - 1, null, reopened), R.id.textView_sender));
        // one's own message keeps its sent tick, however often the chat opens
        reopenedChat.pause().stop().destroy();
        // Opens the chat twice more; row 0, the user's own first message, must show the plain sent
        // tick each time.
        for (int opening = 0; opening < 2; opening++) {
            reopenedChat = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup();
            reopened = (ListView) reopenedChat.get().findViewById(R.id.list_chat);
            android.widget.ImageView tick = (android.widget.ImageView) reopened.getAdapter().getView(0, null, reopened).findViewById(R.id.tick_img);
            assertEquals(R.drawable.tick, shadowOf(tick.getDrawable()).getCreatedFromResId());
        }

        // a group message, then one to Rohan alone, sent in one run of the service: each goes to its own chat
        type(reopenedChat.get(), R.id.edit_message, "Again");
        click(reopenedChat.get(), R.id.btm_send);
        ChatActivity direct = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("recent_type", "1")
                .putExtra("friend_id", rohan.getString("id")).putExtra("recent_name", "Rohan").putExtra("recent_url", "")).setup().get();
        type(direct, R.id.edit_message, "Direct");
        click(direct, R.id.btm_send);
        // Drains older pushes so that only those produced by this service run are collected below.
        server.takePushes("rohan-device");
        runSendService();
        shadowOf(app).clearStartedServices();
        final java.util.List<String> toRohan = new java.util.ArrayList<>();
        // Collects pushes for the friend's device across polls until one containing "Direct"
        // arrives.
        idleUntil("Direct to reach Rohan", () -> toRohan.addAll(server.takePushes("rohan-device")) && toRohan.toString().contains("Direct"));
        for (String push : toRohan) {
            if (push.contains("Direct")) {
                // The direct message's conversation id must differ from the group's.
                assertNotEquals(group, new JSONObject(push).getString("conversation_id"));
            }
        }

        // scrolled to its top, a long group chat shows its older messages, each once
        for (int i = 0; i < 17; i++) {
            post("/backend/api.chat/conversations/messages/send", "access_token", rohan.getString("access_token"),
                    "conversation", group, "message", "n" + i, "custom_token", "7");
        }
        deliverPushes();
        ListView longChat = (ListView) Robolectric.buildActivity(ChatActivity.class, chatIntent).setup().get().findViewById(R.id.list_chat);
        assertEquals(20, longChat.getAdapter().getCount());
        // Scrolling to the top loads the remaining older message, so the count goes from 20 to 21
        // and the oldest, "Hello group", becomes row 0.
        scroll(longChat, 0);
        assertEquals(21, longChat.getAdapter().getCount());
        assertEquals("Hello group", text(longChat.getAdapter().getView(0, null, longChat), R.id.textView_userChat));
    }
}
