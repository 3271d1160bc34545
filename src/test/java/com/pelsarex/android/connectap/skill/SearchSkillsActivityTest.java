/*
 * Runs the first-skills flow for a new user who has just logged in. It repeatedly searches a skill
 * by its first letters in SearchSkillsActivity, picks the exact match, and returns from
 * SelectedSkillsActivity for the next one. It checks that the selection grows by one each time and
 * that Done is refused before five picks. After the fifth pick, Done saves the skills to the
 * server and opens BuddiesActivity.
 */
package com.pelsarex.android.connectap.skill;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import com.pelsarex.android.connectap.AppTestCase;
import com.pelsarex.android.connectap.R;
import com.pelsarex.android.connectap.activity.BuddiesActivity;

import org.json.JSONObject;
import org.junit.Test;

/** Pick the first skills. */
public class SearchSkillsActivityTest extends AppTestCase {

    @Test
    public void firstFiveSkillsAreSavedOnTheServer() throws Exception {
        register("CS1002", "Rohan", "Mehta", "9000000002", "secret");
        // Logging in as a user with no skills starts SearchSkillsActivity directly.
        loginHere("CS1002", "secret");
        SearchSkillsActivity search = follow(SearchSkillsActivity.class);
        String[] picks = {"Java", "Python", "SQL", "Git", "Android"};
        SelectedSkillsActivity selected = null;
        for (int n = 0; n < picks.length; n++) {
            final ListView list = (ListView) search.findViewById(R.id.list);
            // Searches the autocomplete endpoint with the first three letters of the skill, for
            // example "Jav" for "Java".
            searchByLetter((EditText) search.findViewById(R.id.search_edt), list, "/corouter.recursive/api.autocomplete/skill", "skill",
                    picks[n].substring(0, 3));
            if (n == 0) {
                // a further letter empties the shown list until its answer comes
                ((EditText) search.findViewById(R.id.search_edt)).append("a");
                assertEquals(0, list.getCount());
                idleUntil("the matches of Java", () -> list.getCount() > 0);
            }
            // Suggestions are not in a fixed order, so the row holding the exact skill name is
            // searched for.
            int position = 0;
            while (!list.getAdapter().getItem(position).equals(picks[n])) {
                position++;
            }
            clickItem(list, position);
            selected = follow(SelectedSkillsActivity.class);
            // The selected list holds one more skill after each pick, n + 1.
            assertEquals(n + 1, ((ListView) selected.findViewById(R.id.search_list)).getAdapter().getCount());
            if (n == 0) {
                // With only one skill chosen, Done is refused with a toast.
                click(selected, R.id.done);
                awaitToast("Please select atleast 5 skills");
            }
            // The floating button returns to search for every pick but the last, so that selected
            // still points at the final screen.
            if (n < picks.length - 1) {
                click(selected, R.id.fab);
                search = follow(SearchSkillsActivity.class);
            }
        }
        // With five skills chosen, Done saves them and moves on to BuddiesActivity.
        click(selected, R.id.done);
        follow(BuddiesActivity.class);
        JSONObject mine = new JSONObject(post("/corouter.recursive/api.endorsement/list", "access_token", prefs.getString("token", null)));
        // The server's list confirms that all five picks were saved.
        assertEquals(5, mine.getJSONArray("skills").length());
    }
}
