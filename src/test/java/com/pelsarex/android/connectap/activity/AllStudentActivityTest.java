/*
 * Drives one discovery flow end to end. Asha, logged in on this device, searches colleges from the
 * home screen's Discover tab, picks one, and enters a course and batch to list students.
 * Beforehand the server holds other students set up over HTTP: Rohan, already her friend, Meera,
 * logged in on her own device, and Kabir, registered under a different roll prefix. The test then
 * checks each student row's buttons against friend state. It sends Meera a request, confirms the
 * request and its push reached the server, and opens her profile.
 */
package com.pelsarex.android.connectap.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pelsarex.android.connectap.AppTestCase;
import com.pelsarex.android.connectap.R;
import com.pelsarex.android.connectap.fragments.DiscoverCollegeListFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Discover students of a college, course and batch, and ask them to be friends. */
public class AllStudentActivityTest extends AppTestCase {

    @Test
    public void discoverStudentsAndSendARequest() throws Exception {
        JSONObject rohan = ashaWithFriendRohan();
        register("CS1003", "Meera", "Iyer", "9000000003", "secret");
        JSONObject meera = loginElsewhere("CS1003", "secret", "meera-device");
        register("ME2001", "Kabir", "Singh", "9000000004", "secret");

        BuddiesActivity home = Robolectric.buildActivity(BuddiesActivity.class, new Intent()).setup().get();
        click(home, R.id.rel_discover);
        settle();
        View discover = fragment(home, DiscoverCollegeListFragment.class).getView();
        final ListView colleges = (ListView) discover.findViewById(R.id.discover_list);
        searchByLetter((EditText) discover.findViewById(R.id.edttext_search), colleges, "/app.recursive/api.autocomplete/college", "college", "north");
        // Two colleges match "north"; the next letter narrows this to Northfield alone.
        assertEquals(2, colleges.getAdapter().getCount());
        // a further letter empties the shown list until its answer comes
        ((EditText) discover.findViewById(R.id.edttext_search)).append("f");
        assertEquals(0, colleges.getCount());
        idleUntil("the matches of northf", () -> colleges.getCount() == 1);
        assertEquals("Northfield Institute of Technology", colleges.getAdapter().getItem(0));
        clickItem(colleges, 0);

        // follow waits for the screen the previous step starts, so these steps must run in the
        // order the app navigates: college list, course and batch, students.
        SearchCourseBranchActivity branch = follow(SearchCourseBranchActivity.class);
        type(branch, R.id.course, "B.Tech CSE");
        type(branch, R.id.batch, "2015");
        click(branch, R.id.next_imageView);
        AllStudentActivity students = follow(AllStudentActivity.class);
        final ListView list = (ListView) students.findViewById(R.id.list);
        idleUntil("students", () -> list.getAdapter() != null);
        // Two rows are expected for this college, course and batch: row 0 is Rohan and row 1 is
        // Meera.
        assertEquals(2, list.getAdapter().getCount());

        // Rohan is a friend; Meera can be asked; once asked she is pending
        View rohanRow = list.getAdapter().getView(0, null, list);
        assertEquals("ROHAN MEHTA", text(rohanRow, R.id.text_one));
        assertEquals(View.VISIBLE, rohanRow.findViewById(R.id.deleterequest).getVisibility());
        assertEquals(View.GONE, rohanRow.findViewById(R.id.send_request).getVisibility());
        View meeraRow = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, meeraRow.findViewById(R.id.send_request).getVisibility());
        meeraRow.findViewById(R.id.send_request).performClick();
        awaitToast("You sent a friend request to Meera");
        // The row is rebuilt from the adapter rather than reusing meeraRow, so it reflects the
        // state after the request was sent.
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.pendingRequest).getVisibility());
        JSONArray requests = new JSONArray(post("/corouter.recursive/api.friend/friend/requests/list", "access_token", meera.getString("access_token")));
        assertEquals("Asha", requests.getJSONObject(0).getString("first_name"));
        // The server also queued a FRIEND_REQUEST push for the device id Meera gave at her login.
        assertEquals("FRIEND_REQUEST", new JSONObject(server.takePushes("meera-device").get(0)).getString("event"));

        clickItem(list, 1);
        FriendProfileActivity profile = follow(FriendProfileActivity.class);
        // Clicking the row itself, not its buttons, opens the friend profile, which shows the name
        // in upper case.
        assertEquals("MEERA IYER", text(profile.getWindow().getDecorView(), R.id.profile_name));
    }
}
