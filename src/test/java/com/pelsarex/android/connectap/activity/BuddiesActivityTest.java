/*
 * Tests the home screen against the stub server started by AppTestCase: its tabs and buttons, the
 * friend list fragment, and going back from a chat profile. The private helpers build a home
 * screen and let its requests settle, read which ViewPager page shows, and ask the server, as
 * Rohan, when Asha was last seen. Each test starts from ashaWithFriendRohan, so Asha is logged in
 * here with Rohan as her friend, and the friend list test adds Meera over HTTP. Some local state
 * is written straight into ConnectDatabase to seed the friend list and recent chats.
 */
package com.pelsarex.android.connectap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ActionMode;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pelsarex.android.connectap.AppTestCase;
import com.pelsarex.android.connectap.R;
import com.pelsarex.android.connectap.database.ConnectDatabase;
import com.pelsarex.android.connectap.fragments.FriendListFragment;
import com.pelsarex.android.connectap.groups.GroupDescriptionActivity;
import com.pelsarex.android.connectap.model.AllFriend;
import com.pelsarex.android.connectap.model.RecentChat;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

/** The home screen and the friend list. */
public class BuddiesActivityTest extends AppTestCase {

    /**
     * Creates and resumes the activity through setup, then settles so its startup requests are
     * answered before any assertion reads the views.
     */
    private BuddiesActivity home(Intent intent) {
        BuddiesActivity home = Robolectric.buildActivity(BuddiesActivity.class, intent).setup().get();
        settle();
        return home;
    }

    /**
     * Home tabs are ViewPager pages: 0 is All, 1 Chats and 2 Discover, matching the tab titles
     * checked in homeScreenNavigates.
     */
    private int page(BuddiesActivity home) {
        return ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem();
    }

    /**
     * Asks the server, from Rohan's session, for Asha's last-seen status. Checked exceptions are
     * wrapped so the helper can run inside an idleUntil condition, which is a BooleanSupplier.
     */
    private String lastSeenOfAsha(JSONObject rohan) {
        try {
            return new JSONObject(post("/corouter.recursive/api.chat/lastseen/fetch", "access_token", rohan.getString("access_token"),
                    "profile_id", prefs.getString("user", null))).getString("status");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void homeScreenNavigates() throws Exception {
        JSONObject rohan = ashaWithFriendRohan();
        BuddiesActivity home = home(new Intent());
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tabs);
        assertEquals("All", tabs.getTabAt(0).getText());
        assertEquals("Chats", tabs.getTabAt(1).getText());
        assertEquals("Discover", tabs.getTabAt(2).getText());
        // opening home tells the server the user was seen
        idleUntil("last seen on the server", () -> lastSeenOfAsha(rohan).startsWith("last seen"));

        // The three tab buttons only move the ViewPager; the other buttons start separate screens,
        // which nextStarted picks out of the started intents.
        click(home, R.id.rel_discover);
        assertEquals(2, page(home));
        click(home, R.id.rel_chats);
        assertEquals(1, page(home));
        click(home, R.id.rel_friends);
        assertEquals(0, page(home));
        click(home, R.id.rel_top_skills);
        // The two career buttons differ only in the tab_two extra: top skills passes "2", college
        // passes "1".
        assertEquals("2", nextStarted(CareerActivity.class).getStringExtra("tab_two"));
        click(home, R.id.rel_college);
        assertEquals("1", nextStarted(CareerActivity.class).getStringExtra("tab_two"));
        click(home, R.id.img_career);
        nextStarted(CareerActivity.class);
        click(home, R.id.rel_photos);
        nextStarted(ProfileSettingActivity.class);
        click(home, R.id.add_icon);
        nextStarted(PendingRequestsActivity.class);

        // the bottom bar hides while the friend list scrolls down and shows again when it scrolls up
        for (int i = 10; i < 40; i++) {
            // Thirty cached friends with ids 10 to 39 give the list room to scroll to row 20; the
            // home screen is rebuilt afterwards so it loads them.
            new ConnectDatabase(app).insertAllFriend(new AllFriend("" + i, "Friend", "" + i, server.url() + "/pictures/default.png", 2015, "B.Tech", "Northfield", "R" + i));
        }
        home = home(new Intent());
        ListView friends = (ListView) fragment(home, FriendListFragment.class).getView().findViewById(R.id.list);
        scroll(friends, 20);
        assertEquals(View.GONE, home.findViewById(R.id.bottom_layout).getVisibility());
        scroll(friends, 0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.bottom_layout).getVisibility());

        home = home(new Intent());
        // The first back press only warns with a toast; the second one finishes the screen.
        home.onBackPressed();
        awaitToast("press again to exit");
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());

        home = home(new Intent());
        click(home, R.id.rel_logout);
        // Confirming logout starts MainActivity, drops the saved token and deletes the CorouterDB
        // database file.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        nextStarted(MainActivity.class);
        assertNull(prefs.getString("token", null));
        assertFalse(app.getDatabasePath("CorouterDB").exists());
    }

    @Test
    public void backFromAChatProfileReturnsToTheChatsTab() throws Exception {
        ashaWithFriendRohan();
        // A cached recent chat with Rohan, id 2, gives the chats tab a row, and the SOURCETAG
        // extra marks the profile as opened from that tab.
        new ConnectDatabase(app).insertRecentChat(new RecentChat("2", "Rohan", "", "1", "hi", "2026-12-01 10:00:00"));
        FriendProfileActivity profile = Robolectric.buildActivity(FriendProfileActivity.class,
                new Intent().putExtra("profile_intent", "2").putExtra("SOURCETAG", "BUDDIES-CHATS")).setup().get();
        click(profile, R.id.back_arrow);
        // The home built from the intent that back started opens on page 1, the Chats tab.
        assertEquals(1, page(home(nextStarted(BuddiesActivity.class))));
    }

    @Test
    public void friendListIsFetchedCachedSearchedAndSelected() throws Exception {
        ashaWithFriendRohan();
        register("CS1003", "Meera", "Iyer", "9000000003", "secret");
        JSONObject meera = loginElsewhere("CS1003", "secret", "meera-device");
        // Meera becomes Asha's second friend, so both the fetched list and its database cache hold
        // two rows.
        befriendAsha(meera);

        View view = fragment(home(new Intent()), FriendListFragment.class).getView();
        final ListView list = (ListView) view.findViewById(R.id.list);
        idleUntil("friends", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // scrolling down hides the bottom bar, scrolling up shows it again
        assertEquals(2, new ConnectDatabase(app).getFriendList().size());

        // the search keeps friends whose first name contains the text
        ((EditText) view.findViewById(R.id.edttext_search)).setText("ME");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("MEERA IYER", text(list.getAdapter().getView(0, null, list), R.id.text_one));
        ((EditText) view.findViewById(R.id.edttext_search)).setText("");
        // Clearing the search restores the full two-row list.
        assertEquals(2, list.getAdapter().getCount());

        // next time the cache is shown, even with the server gone; a refresh refetches
        post("/api.server/api.friend/friend/remove", "access_token", meera.getString("access_token"), "friend", prefs.getString("user", null));
        // Meera has ended the friendship on the server, yet the rebuilt home still shows two
        // cached rows until the pull to refresh fetches one.
        BuddiesActivity home = home(new Intent());
        FriendListFragment fragment = fragment(home, FriendListFragment.class);
        final ListView cached = (ListView) fragment.getView().findViewById(R.id.list);
        assertEquals(2, cached.getAdapter().getCount());
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) fragment.getView().findViewById(R.id.swipeContainer);
        pullToRefresh(swipe);
        idleUntil("refreshed friends", () -> cached.getAdapter().getCount() == 1);
        // FriendListActivity lists the same friends
        new ConnectDatabase(app).deleteAllFriends();
        // The cache is emptied first, so the single row this screen waits for is not left over
        // from the fragment's cache.
        final ListView activityList = (ListView) Robolectric.setupActivity(FriendListActivity.class).findViewById(R.id.list);
        idleUntil("friend list screen", () -> activityList.getAdapter() != null && activityList.getAdapter().getCount() == 1);
        // A long press marks the row selected in the adapter; its start_chat button then opens
        // ChatActivity.
        longPress(activityList, 0);
        assertEquals(1, ((com.pelsarex.android.connectap.adapter.FriendListAdapter) activityList.getAdapter()).getSelectedCount());
        activityList.getAdapter().getView(0, null, activityList).findViewById(R.id.start_chat).performClick();
        nextStarted(com.pelsarex.android.connectap.chat.ChatActivity.class);

        // long press selects, done opens the group description with the selected ids
        longPress(cached, 0);
        // The action mode opened by the long press is read from mActionMode by reflection, and its
        // done item is fired through MenuBuilder as a menu tap would.
        Field mode = FriendListFragment.class.getDeclaredField("mActionMode");
        mode.setAccessible(true);
        ((MenuBuilder) ((ActionMode) mode.get(fragment)).getMenu()).performIdentifierAction(R.id.done, 0);
        // Rohan, id 2, is the only friend left, so friend_id carries just "2".
        assertEquals("2", nextStarted(GroupDescriptionActivity.class).getStringExtra("friend_id"));

        home = home(new Intent());
        ListView again = (ListView) fragment(home, FriendListFragment.class).getView().findViewById(R.id.list);
        clickItem(again, 0);
        assertEquals("2", nextStarted(FriendProfileActivity.class).getStringExtra("profile_intent"));

        // a refresh the server refuses stops its spinner
        prefs.edit().putString("token", "stale").commit();
        // The token was replaced with "stale" so the server refuses the refresh; the spinner must
        // still stop rather than stay on.
        final SwipeRefreshLayout refused = (SwipeRefreshLayout) fragment(home(new Intent()), FriendListFragment.class).getView().findViewById(R.id.swipeContainer);
        pullToRefresh(refused);
        idleUntil("the spinner to stop", () -> !refused.isRefreshing());
    }
}
