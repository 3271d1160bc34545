/*
 * Shows the skills stored in ConnectDatabase using SearchSkillAdapter. The button opens
 * SearchSkillsActivity to pick another skill. Done posts all stored skills to the endorsement
 * create endpoint, but only once at least five are stored. Success and failure both lead to
 * BuddiesActivity.
 */
package com.pelsarex.android.connectap.skill;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelsarex.android.connectap.utils.VolleySingleton;
import com.pelsarex.android.connectap.R;
import com.pelsarex.android.connectap.activity.BuddiesActivity;
import com.pelsarex.android.connectap.database.ConnectDatabase;
import com.pelsarex.android.connectap.model.Skill;
import com.pelsarex.android.connectap.utils.CommonUtils;
import com.pelsarex.android.connectap.utils.FontClass;
import com.pelsarex.android.connectap.utils.GlobalConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectedSkillsActivity extends AppCompatActivity {

    private RequestQueue queue;
    private HashMap<String, String> map = new HashMap<String, String>();
    private ListView list_selected;
    private SharedPreferences sharedpreferences;
    private String access_token;
    private List<Skill> arr_skill = new ArrayList<>();
    /**
     * Replaced in onCreate by the database list. The adapter shows this list, and Done counts and
     * posts it.
     */
    private List<String> aarr_skill = new ArrayList<>();
    private SearchSkillAdapter searchSkillAdapter;
    private ConnectDatabase connect_db;
    private TextView txt_done;
    private RelativeLayout relativeLayoutMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_skills);

        connect_db = new ConnectDatabase(getApplicationContext());

        // Uses the application context so the shared queue is not tied to this activity.
        queue = VolleySingleton.getInstance(getApplicationContext()).getRequestQueue();
        relativeLayoutMain = (RelativeLayout) findViewById(R.id.rel_main);
        FontClass.overrideFonts(getApplicationContext(), relativeLayoutMain);
        // The click handlers read aarr_skill only when clicked, so they see the database list that
        // is loaded after initial returns.
        initial();

        // Read once per creation. A newly picked skill shows up because the search screen starts a
        // new instance of this activity after the pick.
        aarr_skill = connect_db.getSearchSkill();
        System.out.println("arr_skill--" + aarr_skill.toString());
        searchSkillAdapter = new SearchSkillAdapter(getApplicationContext(), aarr_skill);
        list_selected.setAdapter(searchSkillAdapter);


    }

    public void initial() {
        sharedpreferences = getSharedPreferences("Connect", MODE_PRIVATE);
        access_token = sharedpreferences.getString("token", null);
        list_selected = (ListView) findViewById(R.id.search_list);
        txt_done = (TextView) findViewById(R.id.done);
        txt_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Five is the minimum. With four stored skills, a toast is shown and nothing is
                // sent.
                if (aarr_skill.size() < 5) {
                    Toast.makeText(SelectedSkillsActivity.this, "Please select atleast 5 skills", Toast.LENGTH_SHORT).show();
                } else {
                    sendSearchResponse();
                }
            }
        });

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SelectedSkillsActivity.this, SearchSkillsActivity.class);
                startActivity(intent);
                // This instance is finished so that the one started after the next pick replaces
                // it rather than stacking on it.
                finish();
            }
        });
    }

    public void sendSearchResponse() {
        map.put("access_token", access_token);
        for (int i = 0; i < aarr_skill.size(); i++) {
            // Keys are skills[0] up to skills[n-1], in the order the database returned. For
            // example, six stored skills give skills[0] through skills[5].
            map.put("skills[" + i + "]", aarr_skill.get(i));
        }
        readPost(GlobalConstants.SERVER + "/corouter.recursive/api.endorsement/create", map);
    }

    public void readPost(String url, final HashMap<String, String> map) {
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Search list res", response.toString());
                        Intent intent = new Intent(getApplicationContext(), BuddiesActivity.class);
                        startActivity(intent);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    try {
                        // With no HTTP answer, networkResponse is null and reading data throws. In
                        // that case the catch shows the CommonUtils toast instead of logging.
                        Log.e("skill error response", new String(error.networkResponse.data));
                    }catch (Exception e){
                        CommonUtils.showToast(getApplicationContext());
                    }
                        // The error path still continues to BuddiesActivity, just as success does.
                        Intent intent = new Intent(getApplicationContext(), BuddiesActivity.class);
                        startActivity(intent);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                return map;
            }
        };
        queue.add(stringRequest);

    }
}
