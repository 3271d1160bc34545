/*
 * Tests ChatActivity with SendMessageService and the receipt pushes, using Asha and her friend
 * Rohan. A sent message shows the icons sending, then tick after the service runs, then
 * tick_double on a "delivered" receipt, then tick_purple on a "read" receipt. Messages that arrive
 * while the chat is open, or before it opens, are answered with read receipts and clear the unread
 * count. Pending messages are drained by the service in the order they were queued. A message
 * refused by the server stays pending and the service stops. A stale token logs the user out.
 */
package com.pelsarex.android.connectap.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelsarex.android.connectap.AppTestCase;
import com.pelsarex.android.connectap.R;
import com.pelsarex.android.connectap.activity.MainActivity;
import com.pelsarex.android.connectap.database.ConnectDatabase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** One-to-one chat, with SendMessageService and the receipts that come back by push. */
public class ChatActivityTest extends AppTestCase {

    /**
     * Opens a chat with Rohan as recent type "1", with an empty picture URL. It returns the
     * controller, so a caller can use the activity or drive its lifecycle.
     */
    private ActivityController<ChatActivity> chatWith(JSONObject rohan) throws Exception {
        return Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("recent_type", "1")
                .putExtra("friend_id", rohan.getString("id")).putExtra("recent_name", "Rohan").putExtra("recent_url", "")).setup();
    }

    /** The receipts among pushes, as "message_id/status". */
    private static List<String> receipts(List<String> pushes) throws Exception {
        List<String> receipts = new java.util.ArrayList<>();
        for (String push : pushes) {
            JSONObject p = new JSONObject(push);
            if (p.has("status")) {
                receipts.add(p.getString("message_id") + "/" + p.getString("status"));
            }
        }
        return receipts;
    }

    /**
     * Returns the drawable resource the row's tick image was created from, so the test can compare
     * it with the R.drawable ids.
     */
    private static int tick(ListView list, int row) {
        View view = list.getAdapter().getView(row, null, list);
        return shadowOf(((ImageView) view.findViewById(R.id.tick_img)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void sendReceiveAndReceipts() throws Exception {
        JSONObject rohan = ashaWithFriendRohan();
        // Rohan updates his last seen on the server, so the chat header shows "last seen…" once it
        // has been fetched.
        post("/corouter.recursive/api.chat/lastseen/update", "access_token", rohan.getString("access_token"));
        ChatActivity chat = chatWith(rohan).get();
        idleUntil("last seen", () -> text(chat.getWindow().getDecorView(), R.id.txt_status).startsWith("last seen"));
        final ListView list = (ListView) chat.findViewById(R.id.list_chat);

        type(chat, R.id.edit_message, "Hello Rohan");
        click(chat, R.id.btm_send);
        // Before the service runs, the row shows the sending icon and the text sits in the
        // pending-send table.
        assertEquals(R.drawable.sending, tick(list, 0));
        assertEquals("Hello Rohan", new ConnectDatabase(app).getPendingSend().getMessage());
        runSendService();
        idleUntil("sent tick", () -> tick(list, 0) == R.drawable.tick);

        // The first push to Rohan's device is the message itself. Its message_id is used for the
        // receipts below.
        JSONObject delivered = new JSONObject(server.takePushes("rohan-device").get(0));
        assertEquals("Hello Rohan", delivered.getString("message_text"));
        String id = delivered.getString("message_id");
        // Rohan reports "delivered", and the receipt only takes effect once the pending pushes are
        // delivered. The tick then becomes tick_double, and after "read" it becomes tick_purple.
        post("/backend/api.chat/conversations/messages/receipt", "access_token", rohan.getString("access_token"), "message", id, "status", "delivered");
        deliverPushes();
        assertEquals(R.drawable.tick_double, tick(list, 0));
        post("/backend/api.chat/conversations/messages/receipt", "access_token", rohan.getString("access_token"), "message", id, "status", "read");
        deliverPushes();
        assertEquals(R.drawable.tick_purple, tick(list, 0));

        // a message that arrives while the chat is open shows and is answered with a read receipt
        String incoming = rohanSays(rohan, "Hi Asha");
        deliverPushes();
        // The incoming message becomes the second row, shown in the sender view.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Hi Asha", text(list.getAdapter().getView(1, null, list), R.id.textView_sender));
        // Two receipts go back to Rohan for the incoming message, "delivered" and "read". They are
        // checked with contains, so their order does not matter.
        List<String> receipts = receipts(awaitPushes("rohan-device", 2));
        assertTrue(receipts.contains(incoming + "/delivered"));
        assertTrue(receipts.contains(incoming + "/read"));
        // The chat is open, so Rohan's recent-chat row keeps no unread count.
        assertEquals(0, new ConnectDatabase(app).getRecentChat().get(0).getUnread_count());
    }

    @Test
    public void openingAChatReadsItsMessages() throws Exception {
        JSONObject rohan = ashaWithFriendRohan();
        String first = rohanSays(rohan, "one");
        rohanSays(rohan, "two");
        deliverPushes();
        ConnectDatabase db = new ConnectDatabase(app);
        // Both messages arrive before the chat is opened, so the unread count is 2.
        assertEquals(2, db.getRecentChat().get(0).getUnread_count());
        // Empties Rohan's push queue, so the awaitPushes call below sees only the receipts sent
        // when the chat opens.
        server.takePushes("rohan-device");

        ActivityController<ChatActivity> chat = chatWith(rohan);
        assertEquals(2, ((ListView) chat.get().findViewById(R.id.list_chat)).getAdapter().getCount());
        assertTrue(receipts(awaitPushes("rohan-device", 2)).contains(first + "/read"));
        // Opening the chat lists both messages, sends a read receipt and resets the unread count
        // to 0.
        assertEquals(0, db.getRecentChat().get(0).getUnread_count());
    }

    @Test
    public void pendingMessagesDrainOneAtATimeAndAnExpiredTokenLogsOut() throws Exception {
        JSONObject rohan = ashaWithFriendRohan();
        ChatActivity chat = chatWith(rohan).get();
        for (String text : new String[]{"a", "b", "c"}) {
            type(chat, R.id.edit_message, text);
            click(chat, R.id.btm_send);
        }
        // One service run sends all three queued messages, and Rohan receives them in the order a,
        // b, c.
        runSendService();
        List<String> sent = awaitPushes("rohan-device", 3);
        for (int i = 0; i < 3; i++) {
            assertEquals(new String[]{"a", "b", "c"}[i], new JSONObject(sent.get(i)).getString("message_text"));
        }

        // refused by the server (no longer friends), the message waits and the service stops
        idleUntil("all three sent", () -> new ConnectDatabase(app).getPendingSend() == null);
        post("/api.server/api.friend/friend/remove", "access_token", rohan.getString("access_token"), "friend", prefs.getString("user", null));
        type(chat, R.id.edit_message, "x");
        click(chat, R.id.btm_send);
        // After the server refuses it, the service stops itself and "x" stays pending.
        SendMessageService refused = runSendService();
        idleUntil("the service to stop", () -> shadowOf(refused).isStoppedBySelf());
        assertEquals("x", new ConnectDatabase(app).getPendingSend().getMessage());

        // With the token replaced by "stale", the next run shows "Access Token Expired!", returns
        // to MainActivity and removes the "user" preference.
        prefs.edit().putString("token", "stale").commit();
        type(chat, R.id.edit_message, "d");
        click(chat, R.id.btm_send);
        runSendService();
        awaitToast("Access Token Expired!");
        nextStarted(MainActivity.class);
        assertEquals(null, prefs.getString("user", null));
    }
}
