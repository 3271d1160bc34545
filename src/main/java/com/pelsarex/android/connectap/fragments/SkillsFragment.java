/*
 * Lists the user's own skills with their endorsement data, fetched from the server on each view
 * creation while the device has a connection. A successful response replaces the local SKILL table
 * and the in-memory skill_endo list, which backs both the adapter and the click handler; tapping a
 * skill opens the institute list for it. The add button stays hidden until a reply arrives and
 * then opens the skill search screen.
 */
package com.pelsarex.android.connectap.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelsarex.android.connectap.utils.VolleySingleton;
import com.pelsarex.android.connectap.R;
import com.pelsarex.android.connectap.adapter.MySkillAdapter;
import com.pelsarex.android.connectap.database.ConnectDatabase;
import com.pelsarex.android.connectap.model.Skill;
import com.pelsarex.android.connectap.model.SkillEndorsements;
import com.pelsarex.android.connectap.skill.SearchSkillsActivity;
import com.pelsarex.android.connectap.skill.SkillInstituteList;
import com.pelsarex.android.connectap.utils.CommonUtils;
import com.pelsarex.android.connectap.utils.GlobalConstants;
import com.pelsarex.android.connectap.utils.NetworkUtil;
import com.pelsarex.android.connectap.utils.ProgressBarCircular;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkillsFragment extends Fragment {

    View rootView;
    FloatingActionButton fab;
    MySkillAdapter skillEndorsAdapter;
    ListView list_skill;
    ProgressBarCircular pbc;
    String scroll_direction;
    private RequestQueue queue;
    /**
     * Rows shown in the list; the click handler indexes it by position, so it must be the list the
     * current adapter holds.
     */
    private List<SkillEndorsements> skill_endo = new ArrayList<>();
    int barstatus = 1;
    SharedPreferences sharedPreferences;
    String str_my_id, acces_token, friend_id;
    TextView noSkill;
    TextView textView_no_friend;
    ConnectDatabase connectDatabase;
    /**
     * Request parameters reused for every request; only access_token is put into it.
     */
    private HashMap<String, String> map = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_skills, container, false);
        queue = VolleySingleton.getInstance(getActivity()).getRequestQueue();
        connectDatabase = new ConnectDatabase(getActivity());
        pbc = (ProgressBarCircular) rootView.findViewById(R.id.img_progress);
        // connectDatabase and pbc are set up before the request is sent, because userData and both
        // Volley callbacks use them.
        init(rootView);
        // Offline, only a toast is shown: no request is sent and the add button stays hidden.
        if (NetworkUtil.getConnectivityStatusString(getActivity()).equals("unavailable")) {
            Toast.makeText(getActivity(), "not connected to internet !", Toast.LENGTH_LONG).show();
        } else {
            getAllskill();
        }
        list_skill.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), SkillInstituteList.class);
                // Sends the tapped skill's name as the "skill" extra; unlike the top-skills
                // screen, no "tag" extra is added here.
                intent.putExtra("skill", skill_endo.get(position).getSkill());
                Log.d("logger - SkillsFrag","Loading Institutes for: "+skill_endo.get(position).getSkill());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            }
        });
        return rootView;
    }

    public void init(View view) {
        sharedPreferences = getActivity().getSharedPreferences("Connect", Context.MODE_PRIVATE);
        acces_token = sharedPreferences.getString("token", null);
        str_my_id = sharedPreferences.getString("user", null);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        // Shown by onResponse, so the button appears only after the server has replied.
        fab.setVisibility(View.GONE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SearchSkillsActivity.class);
                // Sends "skill_fr" set to "1" and finishes the host activity, so the search screen
                // takes its place.
                intent.putExtra("skill_fr", "1");
                startActivity(intent);
                getActivity().finish();
            }
        });
        // noSkill and textView_no_friend are bound to the same view id, so userData and the error
        // handler both toggle one TextView.
        noSkill = (TextView) view.findViewById(R.id.textView1);
        textView_no_friend = (TextView) view.findViewById(R.id.textView1);
        list_skill = (ListView) view.findViewById(R.id.list_skill);
        list_skill.setOnScrollListener(new AbsListView.OnScrollListener() {

                                           private int mLastFirstVisibleItem;

                                           @Override
                                           public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                                           }

                                           @Override
                                           public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                                           }
                                       }
        );

    }

    /**
     * Only the access token is sent, and it is null when none was stored.
     */
    public void getAllskill() {
        map.put("access_token", acces_token);
        System.out.println("friend_id--" + friend_id);

        readPost(GlobalConstants.SERVER + "/corouter.recursive/api.endorsement/list", map);

    }

    /**
     * The map is sent as the POST form body through getParams; the reply goes to userData on the
     * main thread.
     */
    public void readPost(String url, HashMap<String, String> map) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Friend list res", response.toString());
                        userData(response);
                        pbc.setVisibility(View.GONE);
                        // userData catches its own JSON errors, so these two steps run even when
                        // parsing failed.
                        fab.setVisibility(View.VISIBLE);
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A missing networkResponse, as when no HTTP reply arrived, makes this line throw
                // and the catch shows the generic toast instead.
                try {
                    Log.e("Friend error response",new String(error.networkResponse.data));
                }
                catch (Exception e){
                    CommonUtils.showToast(getActivity());
                }
                // After a failure the add button stays hidden and the shared empty-message view is
                // shown.
                pbc.setVisibility(View.GONE);
                textView_no_friend.setVisibility(View.VISIBLE);

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                return map;
            }

        };
        queue.add(stringRequest);
    }

    /**
     * Expects an object whose "skills" entry is an array of items with "skill", "endorsements" and
     * "can_endorse".
     */
    public void userData(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            // The value is not kept, but getString throws when "profile_id" is absent, so such a
            // response is rejected before any stored row is deleted.
            jsonObject.getString("profile_id");
            // getString returns the skills value as text, which the next line parses into an
            // array.
            String skill = jsonObject.getString("skills");

            JSONArray jsonArray = new JSONArray(skill);
            // The SKILL table holds exactly the server's list.
            for (String old : connectDatabase.getSearchSkill()) connectDatabase.deleteSingleRow(old);
            // Stored rows are deleted before any item is read; a missing key in an item throws
            // mid-loop, leaving the table and skill_endo with only the items before it and no new
            // adapter set.
            skill_endo.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);

                String skill_key = obj.getString("skill");
                String endorsements = obj.getString("endorsements");
                String can_endo = obj.getString("can_endorse");

                // Every row is tagged with the stored user id and keeps the endorsement count and
                // can_endorse flag as raw strings.
                skill_endo.add(new SkillEndorsements(str_my_id, skill_key, endorsements, can_endo));
                connectDatabase.insertSkill(new Skill(skill_key));
            }

            if (skill_endo.size() == 0) {
                noSkill.setVisibility(View.VISIBLE);
            } else {
                noSkill.setVisibility(View.GONE);
            }
            // A fresh adapter over skill_endo is set after each successful parse, even when the
            // list is empty.
            skillEndorsAdapter = new MySkillAdapter(getActivity(), R.layout.skill_remove_items, skill_endo);
            list_skill.setAdapter(skillEndorsAdapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
