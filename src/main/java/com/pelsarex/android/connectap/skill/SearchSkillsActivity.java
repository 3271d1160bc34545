/*
 * Lets the user type a skill, posts each text change to the autocomplete endpoint, and lists the
 * names that come back. Tapping a name stores it in ConnectDatabase and then takes one of two
 * paths. If the screen was started with extra "skill_fr" equal to "1", every stored skill is
 * posted to the endorsement update endpoint. Otherwise SelectedSkillsActivity opens. Two fields
 * are shared: the watcher writes str_search_text and the response listener reads it to drop old
 * answers, and arr_friendList backs both the adapter and the tap handler.
 */
package com.pelsarex.android.connectap.skill;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelsarex.android.connectap.utils.VolleySingleton;
import com.pelsarex.android.connectap.R;
import com.pelsarex.android.connectap.activity.BuddiesActivity;
import com.pelsarex.android.connectap.activity.CareerActivity;
import com.pelsarex.android.connectap.database.ConnectDatabase;
import com.pelsarex.android.connectap.model.Skill;
import com.pelsarex.android.connectap.utils.FontClass;
import com.pelsarex.android.connectap.utils.GlobalConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class SearchSkillsActivity extends AppCompatActivity {

    private RequestQueue queue;
    /**
     * getSkillList rewrites the same keys here on every keystroke but sends a copy of the map.
     * sendUpdateSkillResponse posts this map itself.
     */
    private HashMap<String, String> map = new HashMap<String, String>();
    private ListView listView;
    private SharedPreferences sharedpreferences;
    private String access_token, str_search_text, value, skill, skill_fragment;
    private List<String> list_add_skill = new ArrayList<>();
    private EditText edit_search;
    private SearchSkillAdapter searchSkillAdapter;
    private ConnectDatabase connectDatabase;
    private RelativeLayout relativeLayoutMain;
    /**
     * The adapter is given this same list, so clearing it and calling notify empties the screen
     * without building a new adapter.
     */
    private List<String> arr_friendList = new ArrayList<String>();
    private TextView txt_noContact;
    private Intent get_intent;


    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_skills);
        get_intent = getIntent();
        // Null when the caller did not supply the extra. That selects the SelectedSkillsActivity
        // path in the tap handler.
        skill_fragment = get_intent.getStringExtra("skill_fr");

        queue = VolleySingleton.getInstance(this).getRequestQueue();
        connectDatabase = new ConnectDatabase(getApplicationContext());
        relativeLayoutMain = (RelativeLayout) findViewById(R.id.rel_main);
        FontClass.overrideFonts(getApplicationContext(), relativeLayoutMain);
        initial();
    }

    public void initial() {
        txt_noContact = (TextView) findViewById(R.id.textView1);
        sharedpreferences = getSharedPreferences("Connect", MODE_PRIVATE);
        // If no token has been stored, the value is null and is sent as access_token anyway.
        access_token = sharedpreferences.getString("token", null);
        edit_search = (EditText) findViewById(R.id.search_edt);
        listView = (ListView) findViewById(R.id.list);
        edit_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                str_search_text = cs.toString();
                // The list can hold items only after search() has run, and search() creates
                // searchSkillAdapter. So the adapter exists whenever notifyDataSetChanged is
                // reached here.
                if (arr_friendList.size() != 0) {
                    arr_friendList.clear();
                    searchSkillAdapter.notifyDataSetChanged();
                }

                // An empty field sends no request. Clearing the box leaves the list empty, and the
                // no-results text keeps whatever visibility it had.
                if (str_search_text.length() > 0) {
                    getSkillList();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes arr_friendList, which is the same list the adapter is
                // showing.
                skill = arr_friendList.get(position);
                // The skill is stored before the branch so that the list read back in the update
                // path already includes it.
                connectDatabase.insertSkill(new Skill(skill));
                // "1" means the screen was opened to update an existing skill list
                if (skill_fragment != null) {
                    // A non-null value other than "1" only stores the skill, and the screen stays
                    // open.
                    if (skill_fragment.equalsIgnoreCase("1")) {
                        list_add_skill = connectDatabase.getSearchSkill();
                        sendUpdateSkillResponse();
                    }
                } else {
                    System.out.println("skill--" + skill);
                    Intent call = new Intent(getApplicationContext(), SelectedSkillsActivity.class);
                    call.putExtra("", arr_friendList.get(position));
                    startActivity(call);
                    // Finishing here means back from the selected list does not return to this
                    // search screen.
                    finish();
                }
            }
        });
    }

    public void getSkillList() {
        map.put("access_token", access_token);
        map.put("skill", str_search_text);
        // A copy is passed so that the next keystroke's changes to map do not change this
        // request's parameters. The listener then compares against this copy's "skill".
        readPost(GlobalConstants.SERVER + "/corouter.recursive/api.autocomplete/skill", new HashMap<>(map));
    }

    public void readPost(String url, final HashMap<String, String> map) {
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // For example, typing "ja" then "jav" sends two requests. If the "ja"
                        // answer arrives last, str_search_text is "jav", so that answer is
                        // dropped.
                        Log.d("Search list res", response.toString());
                        // Only the answer for the text now in the field is shown.
                        if (str_search_text.equals(map.get("skill"))) search(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // networkResponse is null when no HTTP answer came back, so only a
                        // server's error body is logged. The list is left as it was.
                        if (error.networkResponse != null) {
                            Log.e("Friend error response", new String(error.networkResponse.data));
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these entries as the form-encoded POST body.
                return map;
            }
        };
        queue.add(stringRequest);
    }

    public void search(String response) {
        try {
            // The body must be a JSON array of strings. For example, ["Java","JavaScript"] gives
            // two rows.
            JSONArray jsonArray = new JSONArray(response);
            // The list is cleared only after the body has parsed, so a body that is not an array
            // leaves the previous rows in place.
            arr_friendList.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                value = jsonArray.getString(i);
                System.out.println("value--" + value);
                arr_friendList.add(value);
            }
            if (arr_friendList.size() == 0) {
                txt_noContact.setVisibility(View.VISIBLE);
            } else {
                txt_noContact.setVisibility(View.GONE);
            }
            // A fresh adapter is made for each answer, over the same list instance.
            searchSkillAdapter = new SearchSkillAdapter(this, arr_friendList);
            listView.setAdapter(searchSkillAdapter);
        } catch (Exception e) {
        }

    }

    public void sendUpdateSkillResponse() {
        map.put("access_token", access_token);
        // Keys are indexed from zero. With three stored skills the map gets skills[0], skills[1]
        // and skills[2], alongside any keys an earlier autocomplete call left in the shared map.
        for (int i = 0; i < list_add_skill.size(); i++) {
            map.put("skills[" + i + "]", list_add_skill.get(i));
        }
        readPostUpdate(GlobalConstants.SERVER + "/corouter.recursive/api.endorsement/update", map);
    }

    public void readPostUpdate(String url, final HashMap<String, String> map) {
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("update list res", response.toString());
                        // On success CareerActivity opens, and this activity is not finished.
                        Intent intent = new Intent(getApplicationContext(), CareerActivity.class);
                        startActivity(intent);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error.networkResponse != null) {
                            Log.e("update error response", new String(error.networkResponse.data));
                        }
                        // Any error, with or without a server body, opens BuddiesActivity instead.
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

    @Override
    public void onBackPressed() {
        // The default back behaviour runs first. Only when the screen was opened with "1" is
        // CareerActivity started as well.
        super.onBackPressed();
        if ("1".equalsIgnoreCase(skill_fragment)) {
            Intent intent = new Intent(getApplicationContext(), CareerActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
