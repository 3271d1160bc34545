/*
 * Tests PendingRequestsActivity with two incoming friend requests, from Meera and from Kabir. It
 * accepts Meera's and rejects Kabir's. It checks the result on the server, checks the push Meera
 * receives, and checks that a second opening of the screen adds no Volley threads.
 */
package com.pelsarex.android.connectap.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.pelsarex.android.connectap.AppTestCase;
import com.pelsarex.android.connectap.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Answer friend requests. */
public class PendingRequestsActivityTest extends AppTestCase {

    @Test
    public void acceptOneRequestAndRejectAnother() throws Exception {
        JSONObject rohan = ashaWithFriendRohan();
        register("CS1003", "Meera", "Iyer", "9000000003", "secret");
        register("ME2001", "Kabir", "Singh", "9000000004", "secret");
        // Each user logs in with a named device so that pushes to that user can be read with
        // takePushes.
        JSONObject meera = loginElsewhere("CS1003", "secret", "meera-device");
        JSONObject kabir = loginElsewhere("ME2001", "secret", "kabir-device");
        // Both requests target the logged-in user, whose id is read from the "user" preference.
        post("/corouter.recursive/api.friend/friend/requests/send", "access_token", meera.getString("access_token"), "friend", prefs.getString("user", null));
        post("/corouter.recursive/api.friend/friend/requests/send", "access_token", kabir.getString("access_token"), "friend", prefs.getString("user", null));

        PendingRequestsActivity pending = Robolectric.setupActivity(PendingRequestsActivity.class);
        final ListView list = (ListView) pending.findViewById(R.id.list);
        // The list adapter is set only after the requests are fetched, so the test waits before
        // counting rows.
        idleUntil("requests", () -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // opened again, the screen and its adapter send on the app's one request queue
        long threads = volleyThreads();
        final ListView again = (ListView) Robolectric.setupActivity(PendingRequestsActivity.class).findViewById(R.id.list);
        idleUntil("requests again", () -> again.getAdapter() != null);
        assertEquals(threads, volleyThreads());
        // Meera's request is expected in row 0 and Kabir's in row 1.
        View meeraRow = list.getAdapter().getView(0, null, list);
        assertEquals("Meera Iyer", text(meeraRow, R.id.text_one));
        // Accepting a request starts BuddiesActivity.
        meeraRow.findViewById(R.id.opt_accept).performClick();
        nextStarted(BuddiesActivity.class);
        // Rejecting uses the first screen's list again, so both answers go through the same
        // adapter.
        list.getAdapter().getView(1, null, list).findViewById(R.id.opt_reject).performClick();
        nextStarted(BuddiesActivity.class);

        // Meera is told by push and both are friends; Kabir's request is gone
        JSONObject accepted = new JSONObject(server.takePushes("meera-device").get(0));
        assertEquals("ACCEPT_REQUEST", accepted.getString("event"));
        assertEquals("Asha", accepted.getString("first_name"));
        // Asha now has two friends on the server, Rohan and Meera. She has no pending requests
        // left, and Kabir has no friends.
        assertEquals(2, new JSONArray(post("/app.recursive/api.friend/friend/list", "access_token", myToken())).length());
        assertEquals(0, new JSONArray(post("/corouter.recursive/api.friend/friend/requests/list", "access_token", myToken())).length());
        assertEquals(0, new JSONArray(post("/app.recursive/api.friend/friend/list", "access_token", kabir.getString("access_token"))).length());
    }
}
