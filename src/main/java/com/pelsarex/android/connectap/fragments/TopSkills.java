/*
 * Shows the most popular skills: it posts the stored access token to the trends endpoint, parses a
 * JSON array of skill names with counts, and lists them. initializeViews must run before
 * getTopSkillsList, because it sets up the preferences and request queue that the fetch uses.
 * Tapping a row opens the institute list for that skill along with a "TOPSKILLS" tag.
 */
package com.pelsarex.android.connectap.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelsarex.android.connectap.utils.VolleySingleton;
import com.pelsarex.android.connectap.R;
import com.pelsarex.android.connectap.adapter.TopSkillsAdapter;
import com.pelsarex.android.connectap.model.TopSkillsModel;
import com.pelsarex.android.connectap.skill.SkillInstituteList;
import com.pelsarex.android.connectap.utils.GlobalConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class TopSkills extends Fragment {

    private View rootView;
    private SharedPreferences sharedPreferences;
    /**
     * Backs both the adapter and the click handler; list positions map straight into it.
     */
    private List<TopSkillsModel> ALTopSkills = new ArrayList<>();
    private HashMap<String, String> map = new HashMap<>();
    private RequestQueue queue;
    private ListView listView_topskills;
    /**
     * Starts visible and is hidden once a response is parsed or the request fails.
     */
    private ImageView loader_image;

    public TopSkills() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_top_skills, container, false);
        initializeViews(rootView);
        // Runs on every view creation; nothing is cached between views.
        getTopSkillsList();
        return rootView;
    }

    public void getTopSkillsList() {
        // A missing token is sent as null.
        String access_token = sharedPreferences.getString("token", null);
        map.put("access_token", access_token);
        readPost(GlobalConstants.SERVER + "/corouter.recursive/api.trends/skills/top", map);
    }
    public void readPost(String url, HashMap<String, String> map) {
        // Only the parameter names are logged, not their values.
        Log.d("logger - TopSkills", "Fetching Top Skills @ " + url + "\nParameters: " + map.keySet());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("logger - TopSkills", "Login API Response: " + response.toString());
                        // Parsing errors are already caught inside fillTopSkillsAdapter; this
                        // outer catch silently drops anything else.
                        try {
                            fillTopSkillsAdapter(response);
                        } catch (Exception e) {
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only the loader is hidden; the list keeps whatever it showed
                // before.
                loader_image.setVisibility(View.INVISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return map;
            }
        };
        queue.add(stringRequest);
    }

    public void fillTopSkillsAdapter(String response) {
        try {
            JSONArray topskillsArray = new JSONArray(response);
            // Cleared before parsing so repeated loads do not append duplicates; if an item lacks
            // "skill" or a numeric "count", the catch leaves the list partly filled, the loader
            // visible and the adapter unchanged.
            ALTopSkills.clear();
            for (int i = 0; i < topskillsArray.length(); i++) {
                JSONObject obj = topskillsArray.getJSONObject(i);
                ALTopSkills.add(new TopSkillsModel(obj.getString("skill"), obj.getInt("count")));
            }
            loader_image.setVisibility(View.INVISIBLE);
            // Reuses the skill_remove_items row layout for each top skill.
            TopSkillsAdapter topSkillsAdapter = new TopSkillsAdapter(getActivity(), R.layout.skill_remove_items, ALTopSkills);

            listView_topskills.setAdapter(topSkillsAdapter);

        } catch (Exception e) {
            Log.e("logger - TopSkillsFrag", "Cannot Parse Top Skills Response!");
        }
    }

    public void initializeViews(View view) {
        listView_topskills = (ListView)view.findViewById(R.id.list_topskills);
        loader_image = (ImageView)view.findViewById(R.id.loader_image);
        loader_image.setVisibility(View.VISIBLE);
        // Preferences and the queue are set here rather than in onCreateView, so getTopSkillsList
        // depends on this method having run first.
        sharedPreferences = getContext().getSharedPreferences("Connect", Context.MODE_PRIVATE);
        queue = VolleySingleton.getInstance(getContext()).getRequestQueue();
        listView_topskills.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), SkillInstituteList.class);
                intent.putExtra("skill", ALTopSkills.get(position).getSkillName());
                // The "TOPSKILLS" tag tells the institute list this skill came from the trends
                // screen rather than the user's own skills.
                intent.putExtra("tag", "TOPSKILLS");
                Log.d("logger - SkillsFrag","Loading Institutes for: "+ALTopSkills.get(position).getSkillName());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            }
        });
    }
}
