/*
 * Drives CareerActivity under Robolectric, starting from the shared Asha-and-Rohan setup. It
 * checks the three tab titles and that the "tab_two" extra chooses the page the ViewPager opens
 * on. It also checks that scrolling the recent-chat list of a separate BuddiesActivity hides and
 * shows this screen's bottom bar. Last, it checks that the buddy and profile icons start their
 * screens.
 */
package com.pelsarex.android.connectap.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.pelsarex.android.connectap.AppTestCase;
import com.pelsarex.android.connectap.R;
import com.pelsarex.android.connectap.chat.RecentChatFragment;
import com.pelsarex.android.connectap.database.ConnectDatabase;
import com.pelsarex.android.connectap.model.RecentChat;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The career screen's tabs and navigation. */
public class CareerActivityTest extends AppTestCase {

    /**
     * Builds a fresh CareerActivity whose intent carries the given "tab_two" string and returns
     * the ViewPager's current page. The test expects "1" to open page 1 and "2" to open page 2.
     */
    private int page(String tabTwo) {
        CareerActivity career = Robolectric.buildActivity(CareerActivity.class, new Intent().putExtra("tab_two", tabTwo)).setup().get();
        return ((ViewPager) career.findViewById(R.id.viewpager)).getCurrentItem();
    }

    @Test
    public void tabsAndNavigation() throws Exception {
        ashaWithFriendRohan();
        CareerActivity career = Robolectric.setupActivity(CareerActivity.class);
        TabLayout tabs = (TabLayout) career.findViewById(R.id.tabs);
        assertEquals("My skills", tabs.getTabAt(0).getText());
        assertEquals("College notifications", tabs.getTabAt(1).getText());
        assertEquals("Top skills", tabs.getTabAt(2).getText());
        // With no "tab_two" extra the pager opens on page 0, "My skills".
        assertEquals(0, ((ViewPager) career.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(1, page("1"));
        assertEquals(2, page("2"));

        // the recent chats hide and show this screen's bottom bar as they scroll
        for (int i = 10; i < 40; i++) {
            // Thirty rows (ids 10 to 39) make the list long enough to scroll. Every row shares the
            // same sender type, message and timestamp.
            new ConnectDatabase(app).insertRecentChat(new RecentChat("" + i, "Friend " + i, "", "1", "hi", "2026-12-01 10:00:00"));
        }
        ListView chats = (ListView) fragment(Robolectric.setupActivity(BuddiesActivity.class), RecentChatFragment.class).getView()
                .findViewById(R.id.list_recentFragment);
        // The list lives in BuddiesActivity, but the assertions read the bottom bar of the career
        // activity built at the start of the test. Scrolling to 1 hides that bar and scrolling
        // back to 0 shows it again.
        scroll(chats, 1);
        assertEquals(View.GONE, career.findViewById(R.id.bottom_layout).getVisibility());
        scroll(chats, 0);
        assertEquals(View.VISIBLE, career.findViewById(R.id.bottom_layout).getVisibility());

        click(career, R.id.img_buddy);
        nextStarted(BuddiesActivity.class);
        // A newly set-up CareerActivity takes the profile click, so this start is checked apart
        // from the buddy click above.
        click(Robolectric.setupActivity(CareerActivity.class), R.id.img_profile);
        nextStarted(ProfileSettingActivity.class);
    }
}
