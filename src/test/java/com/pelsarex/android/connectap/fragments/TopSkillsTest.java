/*
 * Checks the top-skills page of CareerActivity and the institute list reached from it, all against
 * the test server. The user holds Android and Java, the page ranks three skills by job count, and
 * paging away and back must not duplicate rows. Tapping a skill opens SkillInstituteList, whose
 * call buttons must dial the number of the row they are in, even when a row view is reused. The
 * back button returns to the same tab. A skill with no institutes shows an empty message, and a
 * request refused because of a stale token must still hide the loader.
 */
package com.pelsarex.android.connectap.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.pelsarex.android.connectap.AppTestCase;
import com.pelsarex.android.connectap.R;
import com.pelsarex.android.connectap.activity.CareerActivity;
import com.pelsarex.android.connectap.skill.SkillInstituteList;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Skills in demand and the institutes that teach them. */
public class TopSkillsTest extends AppTestCase {

    @Test
    public void rankedSkillsAndInstitutes() throws Exception {
        ashaWithFriendRohan();
        // The user's own skills; the ranking below also includes a third skill that the user does
        // not hold.
        post("/corouter.recursive/api.endorsement/create", "access_token", myToken(), "skills[0]", "Android", "skills[1]", "Java");
        // The "tab_two" extra of "2" opens CareerActivity on the top-skills page, index 2 of its
        // ViewPager.
        CareerActivity career = Robolectric.buildActivity(CareerActivity.class, new Intent().putExtra("tab_two", "2")).setup().get();
        final ListView top = (ListView) fragment(career, TopSkills.class).getView().findViewById(R.id.list_topskills);
        idleUntil("top skills", () -> top.getAdapter() != null);
        assertEquals(3, top.getAdapter().getCount());
        View first = top.getAdapter().getView(0, null, top);
        assertEquals("JAVA", text(first, R.id.text_one));
        // Job counts are upper-cased and pluralised: two jobs read "2 JOBS", while the third row's
        // single job reads "1 JOB".
        assertEquals("2 JOBS", text(first, R.id.text_two));
        assertEquals("1 JOB", text(top.getAdapter().getView(2, null, top), R.id.text_two));
        // paged away and back, each skill shows once
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) career.findViewById(R.id.viewpager);
        // Switches to page 0 and back to page 2 so that the fragment reloads its list; the count
        // must stay at 3, not 6.
        pager.setCurrentItem(0, false);
        settle();
        pager.setCurrentItem(2, false);
        final ListView again = (ListView) fragment(career, TopSkills.class).getView().findViewById(R.id.list_topskills);
        idleUntil("top skills again", () -> again.getAdapter() != null);
        assertEquals(3, again.getAdapter().getCount());

        // Row 0 is Java, so the institute list opened next is for Java.
        clickItem(top, 0);
        SkillInstituteList institutes = follow(SkillInstituteList.class);
        final ListView list = (ListView) institutes.findViewById(R.id.list);
        idleUntil("institutes", () -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("CODE FORGE ACADEMY", text(row, R.id.institute_name));
        assertEquals("12 Lake Road, Northfield", text(row, R.id.location_address));
        row.findViewById(R.id.call_to_contact).performClick();
        // The call button starts an ACTION_DIAL intent carrying a tel: URI built from the
        // institute's phone number.
        Intent dial = shadowOf(institutes).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+910000000101", dial.getDataString());
        // the row reused for the next institute dials that one
        list.getAdapter().getView(1, row, list).findViewById(R.id.call_to_contact).performClick();
        assertEquals("tel:+910000000102", shadowOf(institutes).getNextStartedActivity().getDataString());
        click(institutes, R.id.img_back);
        // Going back relaunches CareerActivity with "tab_two" set to "2", so the user lands on the
        // top-skills page again.
        assertEquals("2", nextStarted(CareerActivity.class).getStringExtra("tab_two"));

        // SQL has no institutes on the server, so textView1, the empty message, must become
        // visible.
        SkillInstituteList none = Robolectric.buildActivity(SkillInstituteList.class, new Intent().putExtra("skill", "SQL")).setup().get();
        idleUntil("no institutes", () -> none.findViewById(R.id.textView1).getVisibility() == View.VISIBLE);

        // a refused request stops the loader
        prefs.edit().putString("token", "stale").commit();
        CareerActivity refused = Robolectric.buildActivity(CareerActivity.class, new Intent().putExtra("tab_two", "2")).setup().get();
        final View loader = fragment(refused, TopSkills.class).getView().findViewById(R.id.loader_image);
        idleUntil("the loader to stop", () -> loader.getVisibility() != View.VISIBLE);
    }
}
