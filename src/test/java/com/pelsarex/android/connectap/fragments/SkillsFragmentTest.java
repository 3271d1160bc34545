/*
 * Exercises the career skills tab end to end against the test server: it seeds six skills and one
 * endorsement for the logged-in user, then checks the list the fragment shows. It then removes
 * skills through the row buttons until the five-skill minimum refuses a further removal, and pages
 * the ViewPager away and back to check the list reloads without duplicates or an extra Volley
 * thread. Last, it adds a skill through SearchSkillsActivity and reads the server's list to
 * confirm the result. The mySkills helper is the single read of server state used for each of
 * these checks.
 */
package com.pelsarex.android.connectap.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.pelsarex.android.connectap.AppTestCase;
import com.pelsarex.android.connectap.R;
import com.pelsarex.android.connectap.activity.CareerActivity;
import com.pelsarex.android.connectap.database.ConnectDatabase;
import com.pelsarex.android.connectap.model.Skill;
import com.pelsarex.android.connectap.skill.SearchSkillsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** My skills, removed down to five, added through the search. */
public class SkillsFragmentTest extends AppTestCase {

    /**
     * Fetches the user's current skills straight from the endorsement list endpoint, turning any
     * exception into an unchecked one so that it can be called inside the idleUntil conditions.
     */
    private JSONArray mySkills() {
        try {
            return new JSONObject(post("/corouter.recursive/api.endorsement/list", "access_token", myToken())).getJSONArray("skills");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void removeDownToFiveThenAdd() throws Exception {
        JSONObject rohan = ashaWithFriendRohan();
        // Six skills is one more than the minimum of five, so exactly one removal can succeed
        // before the app refuses the next.
        post("/corouter.recursive/api.endorsement/create", "access_token", myToken(), "skills[0]", "Java", "skills[1]", "Python",
                "skills[2]", "SQL", "skills[3]", "Git", "skills[4]", "Android", "skills[5]", "C++");
        // The friend endorses Java once, which is why row 0 later reports an endorsement count of
        // "1".
        post("/corouter.recursive/api.endorsement/endorsement", "access_token", rohan.getString("access_token"), "skill", "Java",
                "endorsee_id", prefs.getString("user", null));
        // a skill removed on another device stays out of the local list
        new ConnectDatabase(app).insertSkill(new Skill("Cooking"));

        SkillsFragment skills = fragment(Robolectric.setupActivity(CareerActivity.class), SkillsFragment.class);
        final ListView list = (ListView) skills.getView().findViewById(R.id.list_skill);
        idleUntil("my skills", () -> list.getAdapter() != null);
        // Six rows, matching the server's six skills; the locally inserted Cooking entry does not
        // add a seventh.
        assertEquals(6, list.getAdapter().getCount());
        View java = list.getAdapter().getView(0, null, list);
        // Skill names are shown upper-cased, so "Java" appears as "JAVA".
        assertEquals("JAVA", text(java, R.id.text_one));
        assertEquals("1", text(java, R.id.text_two));

        // Removing row 5 (C++) takes the server from six skills to five.
        list.getAdapter().getView(5, null, list).findViewById(R.id.img_endo).performClick();
        idleUntil("the removal on the server", () -> mySkills().length() == 5);
        // With five left, removing row 0 is refused with a toast, and the server count must stay
        // at five.
        list.getAdapter().getView(0, null, list).findViewById(R.id.img_endo).performClick();
        awaitToast("Atleast 5 skills required");
        // Lets any pending request finish, so a removal sent despite the toast would show up in
        // the count below.
        settle();
        assertEquals(5, mySkills().length());

        // paged away and back, the list is fetched again and shows each skill once, on the one request queue
        long threads = volleyThreads();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) skills.getActivity().findViewById(R.id.viewpager);
        pager.setCurrentItem(2, false);
        settle();
        pager.setCurrentItem(0, false);
        final ListView again = (ListView) skills.getView().findViewById(R.id.list_skill);
        idleUntil("my skills again", () -> again.getAdapter() != null);
        settle();
        // Five rows rather than ten: reloading replaces the old entries instead of appending to
        // them.
        assertEquals(5, again.getAdapter().getCount());
        assertEquals(threads, volleyThreads());

        // The floating button leads to the search screen, where typing "Web" and choosing the
        // first suggestion adds that skill.
        skills.getView().findViewById(R.id.fab).performClick();
        SearchSkillsActivity search = follow(SearchSkillsActivity.class);
        type(search, R.id.search_edt, "Web");
        final ListView found = (ListView) search.findViewById(R.id.list);
        idleUntil("suggestions", () -> found.getAdapter() != null);
        clickItem(found, 0);
        // Choosing a suggestion returns to CareerActivity; the server is read only after that
        // screen has started.
        nextStarted(CareerActivity.class);
        JSONArray now = mySkills();
        // The new skill goes to the end (index 5), while Java at index 0 keeps its single
        // endorsement.
        assertEquals(6, now.length());
        assertEquals("1", now.getJSONObject(0).getString("endorsements"));
        assertEquals("Web Design", now.getJSONObject(5).getString("skill"));
    }
}
