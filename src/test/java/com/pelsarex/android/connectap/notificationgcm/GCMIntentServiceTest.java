/*
 * Feeds each kind of push payload into the app and checks the effects in the local database, the
 * system notifications, and the global and local broadcasts. Friend events come from real server
 * calls followed by deliverPushes, while other payloads are built as JSON and handed to deliver.
 * The "notifi" preference tells the app which one-to-one chat is open, and that decides whether a
 * message is stored unread and notified or broadcast to ChatActivity. A local receiver registered
 * before each test records those ChatActivity updates in chatUpdates for the checks.
 */
package com.pelsarex.android.connectap.notificationgcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.pelsarex.android.connectap.AppTestCase;
import com.pelsarex.android.connectap.chat.ChatActivity;
import com.pelsarex.android.connectap.database.ConnectDatabase;
import com.pelsarex.android.connectap.fragments.NotificationFragment;
import com.pelsarex.android.connectap.model.AllFriend;
import com.pelsarex.stub.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Every push payload, through GCMMessageReceiver into GCMIntentService. */
public class GCMIntentServiceTest extends AppTestCase {

    /**
     * Reads each posted notification's title and text as "title: text", so checks can match both
     * parts in one string.
     */
    private List<String> notificationTitles() {
        List<String> titles = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            titles.add(n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getString(Notification.EXTRA_TEXT));
        }
        return titles;
    }

    /**
     * Collects the "type" extra of every broadcast sent with the given action, including repeated
     * ones, so checks can count them.
     */
    private List<String> broadcasts(String action) {
        List<String> found = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                found.add(i.getStringExtra("type"));
            }
        }
        return found;
    }

    /** The types of the chat updates sent within the app, for an open ChatActivity. */
    private final List<String> chatUpdates = new ArrayList<>();

    /**
     * Registered before each test so that every CHAT_UPDATE sent through LocalBroadcastManager is
     * captured from the start.
     */
    @Before
    public void listenToChatUpdates() {
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                chatUpdates.add(intent.getStringExtra("type"));
            }
        }, new IntentFilter(ChatActivity.CHAT_UPDATE));
    }

    @Test
    public void friendPushesStoreAndNotify() throws Exception {
        JSONObject rohan = ashaWithFriendRohan();
        String rohanId = rohan.getString("id");
        ConnectDatabase db = new ConnectDatabase(app);
        // Stores the friend locally so the friend list starts at one entry; the checks below show
        // whether pushes change it.
        db.insertAllFriend(new AllFriend(rohanId, "Rohan", "Mehta", "", 2015, "B.Tech CSE", "Northfield Institute of Technology", "CS1002"));
        register("CS1003", "Meera", "Iyer", "9000000003", "secret");
        JSONObject meera = loginElsewhere("CS1003", "secret", "meera-device");

        // a request to Asha: notified only
        post("/corouter.recursive/api.friend/friend/requests/send", "access_token", meera.getString("access_token"), "friend", prefs.getString("user", null));
        // deliverPushes returns the number of pushes handed in; the incoming request only
        // notifies, so the friend list stays at one.
        assertEquals(1, deliverPushes());
        assertTrue(notificationTitles().contains("Meera: Received Friend Request"));
        assertEquals(1, db.getFriendList().size());

        // Kabir accepts Asha's request: stored as a friend
        register("ME2001", "Kabir", "Singh", "9000000004", "secret");
        JSONObject kabir = loginElsewhere("ME2001", "secret", "kabir-device");
        // The user sends the request, and the other account finds its id in its request list and
        // accepts it with the verdict "YAY".
        post("/corouter.recursive/api.friend/friend/requests/send", "access_token", myToken(), "friend", kabir.getString("id"));
        String relation = new org.json.JSONArray(post("/corouter.recursive/api.friend/friend/requests/list", "access_token",
                kabir.getString("access_token"))).getJSONObject(0).getString("id");
        post("/corouter.recursive/api.friend/friend/requests/verdict", "access_token", kabir.getString("access_token"), "relation_id", relation, "verdict", "YAY");
        assertEquals(1, deliverPushes());
        // The acceptance push stores the new friend as a student record, which can then be read
        // back by id.
        assertEquals("Kabir", db.getStudentRecord(kabir.getString("id")).getFirst_name());
        assertTrue(notificationTitles().contains("Kabir: Friend Request Accepted"));

        // Rohan's new picture
        deliver(StubServer.json("event", "profile_picture_update", "profile_id", rohanId, "profile_picture", server.url() + "/pictures/new.jpg").toString());
        assertEquals(server.url() + "/pictures/new.jpg", db.getStudentRecord(rohanId).getProfile_pic());

        // a message while his chat is closed: stored unread, notified
        prefs.edit().putString("notifi", "").commit();
        rohanSays(rohan, "closed");
        deliverPushes();
        assertTrue(notificationTitles().contains("RohanMehta messaged you: closed"));
        assertEquals(-2, db.getChatList(rohanId, prefs.getString("user", null), 0).get(0).getMsg_status());
        // while it is open: broadcast to ChatActivity instead
        prefs.edit().putString("notifi", rohanId).commit();
        long threads = volleyThreads();
        rohanSays(rohan, "open");
        deliverPushes();
        assertEquals(1, chatUpdates.size());
        // each push is handled on the app's one request queue
        assertEquals(threads, volleyThreads());
        assertFalse(notificationTitles().contains("RohanMehta messaged you: open"));

        // Rohan removes Asha: his profile and chats go
        post("/api.server/api.friend/friend/remove", "access_token", rohan.getString("access_token"), "friend", prefs.getString("user", null));
        deliverPushes();
        assertTrue(db.checkFriendProfileId(rohanId).isEmpty());
        assertTrue(db.getChatList(rohanId, prefs.getString("user", null), 0).isEmpty());
    }

    @Test
    public void groupAndCollegePushesAndBranchOrder() throws Exception {
        ashaWithFriendRohan();
        ConnectDatabase db = new ConnectDatabase(app);
        // Member list as a JSON string, with the friend first; the stored members keep that order.
        String members = "[{\"profile_id\":\"2\",\"first_name\":\"Rohan\",\"last_name\":\"Mehta\",\"profile_picture\":\"\"},"
                + "{\"profile_id\":\"1\",\"first_name\":\"Asha\",\"last_name\":\"Verma\",\"profile_picture\":\"\"}]";
        // group_name wins over message_text
        deliver(StubServer.json("group_name", "Study", "group_members", members, "group_admin", "2", "conversation_id", "g7",
                "group_createdat", "2026-12-01 10:00:00", "group_picture", server.url() + "/pictures/default.png", "message_text", "ignored").toString());
        assertEquals("Study", db.getGroupName("g7"));
        assertEquals(2, db.getGroupMember("g7").size());
        assertEquals("RohanMehta", db.getGroupMember("g7").get(0).getMemberName());
        assertEquals("Study", db.getRecentChat().get(0).getEntity_name());
        // An invitation creates the group, its members and a recent-chat row, but no chat
        // messages; it is notified with the text as the app spells it.
        assertTrue(db.getGroupChat("g7", 0).isEmpty());
        assertTrue(notificationTitles().contains("group messaged you: invitaion"));

        // receipts of group messages are ignored; of one-to-one messages passed to the chat
        deliver(StubServer.json("message_id", "m1", "conversation_id", "g7", "status", "read").toString());
        settle();
        assertTrue(chatUpdates.isEmpty());
        deliver(StubServer.json("message_id", "m1", "conversation_id", "c1-2", "status", "read").toString());
        settle();
        assertEquals("read", chatUpdates.get(0));

        // a college notification is stored once, notified and broadcast
        String college = StubServer.json("notification_type", "Interactive", "notification_name", "Visit", "notification_id", "N9",
                "notification_content", "Join?", "notification_date", "2026-12-05 09:30:00").toString();
        // The same notification id is delivered twice: it is stored once, yet broadcast both
        // times.
        deliver(college);
        deliver(college);
        assertEquals(1, db.FetchNotification().size());
        // An "Interactive" notification is stored as type 2 with status 0.
        assertEquals(2, db.FetchNotification().get(0).getType());
        assertEquals(0, db.FetchNotification().get(0).getStatus());
        assertTrue(notificationTitles().contains("New Notification from college: Join?"));
        assertEquals(2, broadcasts(NotificationFragment.NOT_UPDATE).size());
    }
}
