/*
 * Tests the college notifications list on CareerActivity's second tab. The list is first fetched
 * from the server. Opening a Normal notification marks it viewed. Answering YES on an interactive
 * one records the answer on the server. Stored notifications and answers still show after the
 * server state is reset. A pull-to-refresh fetches again, and a pushed notification appears at
 * once. The test also covers leaving mid-refresh and a refused refresh that stops the spinner.
 */
package com.pelsarex.android.connectap.fragments;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.pelsarex.android.connectap.AppTestCase;
import com.pelsarex.android.connectap.R;
import com.pelsarex.android.connectap.activity.CareerActivity;
import com.pelsarex.android.connectap.activity.NotificationDescriptionActivity;
import com.pelsarex.android.connectap.database.ConnectDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;


/** College notifications, read and answered. */
public class NotificationFragmentTest extends AppTestCase {

    /**
     * Opens a new CareerActivity on tab "1" and returns the NotificationFragment's list, so each
     * call sees a fresh fragment.
     */
    private ListView notifications() {
        CareerActivity career = Robolectric.buildActivity(CareerActivity.class, new Intent().putExtra("tab_two", "1")).setup().get();
        return (ListView) fragment(career, NotificationFragment.class).getView().findViewById(R.id.list_notification);
    }

    /**
     * Finds a row by its title instead of by position, because the test does not rely on list
     * order. It throws an AssertionError naming the title if no row matches.
     */
    private int row(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(text(list.getAdapter().getView(i, null, list), R.id.notification_title))) {
                return i;
            }
        }
        throw new AssertionError("no " + title);
    }

    @Test
    public void fetchedOnceThenReadAndAnswered() throws Exception {
        ashaWithFriendRohan();
        final ListView fetched = notifications();
        // The server supplies two notifications, "Exam schedule" and "Industrial visit".
        idleUntil("notifications", () -> fetched.getAdapter().getCount() == 2);

        // Normal ones have no YES/NO; opening one marks it viewed
        clickItem(fetched, row(fetched, "Exam schedule"));
        NotificationDescriptionActivity normal = follow(NotificationDescriptionActivity.class);
        assertEquals(View.GONE, normal.findViewById(R.id.yes_button).getVisibility());
        // The list's row index is used to read the stored notification, so this check relies on
        // the stored order matching the list. Status 1 marks it viewed.
        assertEquals(1, new ConnectDatabase(app).FetchNotification().get(row(fetched, "Exam schedule")).getStatus());

        ListView list = notifications();
        clickItem(list, row(list, "Industrial visit"));
        NotificationDescriptionActivity interactive = follow(NotificationDescriptionActivity.class);
        // YES returns to CareerActivity on tab "1", and the server records "YES" for notification
        // N2.
        click(interactive, R.id.yes_button);
        assertEquals("1", nextStarted(CareerActivity.class).getStringExtra("tab_two"));
        assertEquals("YES", server.answer(prefs.getString("user", null), "N2"));

        // stored notifications show without the server (its state is gone), with the answer
        server.reset();
        list = notifications();
        settle();
        assertEquals(2, list.getAdapter().getCount());
        // The stored answer shows on the row and in the description screen.
        assertEquals("YES", text(list.getAdapter().getView(row(list, "Industrial visit"), null, list), R.id.status_int));
        clickItem(list, row(list, "Industrial visit"));
        assertEquals("You have already replied with YES!",
                text(follow(NotificationDescriptionActivity.class).getWindow().getDecorView(), R.id.notification_status));

        // a refresh fetches again
        ashaWithFriendRohan();
        final ListView refreshed = notifications();
        // Deletes N1 locally, so a count of 2 can only come back through the refresh.
        new ConnectDatabase(app).getWritableDatabase().delete("NOTIFICATIONS", "NOTIFICATIONIDONSERVER=?", new String[]{"N1"});
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) ((View) refreshed.getParent()).findViewById(R.id.swipeContainer);
        pullToRefresh(swipe);
        idleUntil("refetched", () -> new ConnectDatabase(app).FetchNotification().size() == 2 && refreshed.getAdapter().getCount() == 2);

        // one pushed while the list is open shows at once
        deliver(com.pelsarex.stub.StubServer.json("notification_type", "Normal", "notification_name", "Holiday", "notification_id", "N9",
                "notification_content", "Closed", "notification_date", "2026-12-05 09:30:00").toString());
        idleUntil("pushed notification", () -> refreshed.getAdapter().getCount() == 3);

        // leaving the screen while a refresh is on its way is fine
        org.robolectric.android.controller.ActivityController<CareerActivity> leaving =
                Robolectric.buildActivity(CareerActivity.class, new Intent().putExtra("tab_two", "1")).setup();
        View left = fragment(leaving.get(), NotificationFragment.class).getView();
        pullToRefresh((SwipeRefreshLayout) left.findViewById(R.id.swipeContainer));
        // The activity is destroyed while the refresh is in flight. The test passes as long as
        // settling afterwards throws nothing.
        leaving.pause().stop().destroy();
        settle();

        // a refresh the server refuses stops its spinner
        prefs.edit().putString("token", "stale").commit();
        final SwipeRefreshLayout refused = (SwipeRefreshLayout) ((View) notifications().getParent()).findViewById(R.id.swipeContainer);
        pullToRefresh(refused);
        // The stale token makes the server refuse the refresh, and the spinner must still stop.
        idleUntil("the spinner to stop", () -> !refused.isRefreshing());
    }
}
