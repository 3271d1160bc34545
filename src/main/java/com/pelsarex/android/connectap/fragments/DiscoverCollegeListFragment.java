/*
 * Shows a college search screen. Each edit of the search field clears the list and, when the text
 * is not empty, posts the text with the stored access token to the college autocomplete endpoint.
 * search() parses the reply, a JSON array of college names, into arr_discover and shows it through
 * a new SearchSkillAdapter, but only when the reply answers the text still in the field. Tapping a
 * name opens SearchCourseBranchActivity with that name, and scrolling the list broadcasts show or
 * hide requests for the bottom bar of BuddiesActivity. init() must run before the listeners are
 * attached, because they use the views it looks up.
 */
package com.pelsarex.android.connectap.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelsarex.android.connectap.utils.VolleySingleton;
import com.pelsarex.android.connectap.R;
import com.pelsarex.android.connectap.activity.BuddiesActivity;
import com.pelsarex.android.connectap.activity.SearchCourseBranchActivity;
import com.pelsarex.android.connectap.skill.SearchSkillAdapter;
import com.pelsarex.android.connectap.utils.CommonUtils;
import com.pelsarex.android.connectap.utils.GlobalConstants;
import com.pelsarex.android.connectap.utils.ProgressBarCircular;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class DiscoverCollegeListFragment extends Fragment {

    View rootView;
    EditText edt_search;
    String str_search_text, access_token;
    ListView listView;
    SearchSkillAdapter searchSkillAdapter;
    SharedPreferences sharedpreferences;
    private RequestQueue queue;
    ProgressBarCircular progressBarCircular;
    /**
     * Shared parameter map. getCollegeList overwrites both keys each time and sends a copy, so a
     * request in flight never sees later edits.
     */
    private HashMap<String, String> map = new HashMap<>();
    TextView txt_noContact;
    /**
     * scroll_direction holds the last direction broadcast, so a run of scroll events in one
     * direction sends only one broadcast; value holds the last name parsed by search().
     */
    String scroll_direction = "",value;
    /**
     * Backing list for the adapter; ListView positions index straight into it, which the item
     * click relies on.
     */
    private List<String> arr_discover = new ArrayList<String>();
    /**
     * 1 while the bottom bar is shown, 0 after a hide request has been broadcast.
     */
    int barstatus = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.rootView = inflater.inflate(R.layout.activity_discover_college_list, container, false);
        queue = VolleySingleton.getInstance(getActivity()).getRequestQueue();
        init(rootView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), SearchCourseBranchActivity.class);
                // The tapped position indexes arr_discover, so the list and the adapter must hold
                // the same items in the same order.
                intent.putExtra("college_name", arr_discover.get(position));
                startActivity(intent);
            }
        });

        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence js, int start, int before, int count) {
                // When user changed the Text
                System.out.println("cs---------" + js);
                str_search_text = js.toString();

                // Empties the visible list at once so results for older text do not linger while
                // the new request runs. Items are only added by search(), which also installs
                // searchSkillAdapter, so the size check keeps notifyDataSetChanged from running
                // before an adapter exists.
                if (arr_discover.size() != 0) {
                    arr_discover.clear();
                    searchSkillAdapter.notifyDataSetChanged();
                }

                // An empty field sends nothing and leaves the list empty.
                if (str_search_text.length() > 0) {
                    getCollegeList();
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int mLastFirstVisibleItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // hide the bottom bar when scrolling down, show it again when scrolling up
                if (mLastFirstVisibleItem < firstVisibleItem && barstatus == 1 && !scroll_direction.equalsIgnoreCase("down")) {
                    scroll_direction = "down";
                    Intent intent = new Intent(BuddiesActivity.BottomBarSwipe);
                    intent.putExtra("swip", "1");
                    getActivity().sendBroadcast(intent);
                    barstatus = 0;
                    Log.i("scrollf", "down");
                } else {
                    if (mLastFirstVisibleItem > firstVisibleItem && barstatus == 0) {
                        if (!scroll_direction.equalsIgnoreCase("up")) {
                            scroll_direction = "up";
                            Intent intent = new Intent(BuddiesActivity.BottomBarSwipe);
                            intent.putExtra("swip", "2");
                            getActivity().sendBroadcast(intent);
                            barstatus = 1;
                            Log.i("scrollf", "up");
                        }
                    }
                }
                // Stored on every call, so each comparison is only against the previous event.
                mLastFirstVisibleItem = firstVisibleItem;
            }
        });

        return rootView;
    }

    public void init(View v) {

        progressBarCircular = (ProgressBarCircular) v.findViewById(R.id.img_progress);

        sharedpreferences = getActivity().getSharedPreferences("Connect", Context.MODE_PRIVATE);
        // Read once when the view is created; a token stored later is not picked up until init
        // runs again.
        access_token = sharedpreferences.getString("token", null);
        edt_search = (EditText) v.findViewById(R.id.edttext_search);
        txt_noContact = (TextView) v.findViewById(R.id.textView1);
        listView = (ListView) v.findViewById(R.id.discover_list);
    }

    public void getCollegeList() {
        progressBarCircular.setVisibility(View.VISIBLE);
        txt_noContact.setVisibility(View.GONE);
        map.put("access_token", access_token);
        map.put("college", str_search_text);
        // A copy of map is passed so each request keeps the text it was sent with; the response
        // check in readPost compares against that copy.
        readPost(GlobalConstants.SERVER + "/app.recursive/api.autocomplete/college", new HashMap<>(map));

    }

    public void readPost(String url, final HashMap<String, String> map) {
        StringRequest myReq = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("Search list res", response.toString());
                        // Only the answer for the text now in the field is shown.
                        if (str_search_text.equals(map.get("college"))) search(response);
                        progressBarCircular.setVisibility(View.GONE);
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley leaves networkResponse null for failures with no HTTP reply, such
                        // as a timeout, so the log line throws and the catch shows a toast
                        // instead.
                        try {
                            Log.e("Friend error response", new String(error.networkResponse.data));
                        } catch (Exception e) {
                            CommonUtils.showToast(getActivity());
                        }

                        progressBarCircular.setVisibility(View.GONE);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley reads this map as the form fields when it sends the request.
                return map;
            }
        };
        queue.add(myReq);

    }

    public void search(String results) {
        // A body that is not a JSON array throws before anything changes, which leaves the list as
        // the text watcher cleared it and the no-results text hidden.
        try {
            JSONArray jsonarray=new JSONArray(results);
            // Cleared here as well because two requests can carry the same text, for example after
            // typing abc, erasing c and typing it again. Both replies pass the check in readPost,
            // and without this clear the names would appear twice.
            arr_discover.clear();
            for (int i = 0; i < jsonarray.length(); i++) {
                value = jsonarray.getString(i);
                System.out.println("value--" + value);
                arr_discover.add(value);
            }

            System.out.println("arr_friendList--" + arr_discover.size());

            // An empty array shows the no-results text.
            if(arr_discover.size()==0){
                txt_noContact.setVisibility(View.VISIBLE);
            }else{
                txt_noContact.setVisibility(View.GONE);
            }

            // A new adapter is built over the same list for each accepted reply.
            searchSkillAdapter = new SearchSkillAdapter(getActivity(), arr_discover);
            listView.setAdapter(searchSkillAdapter);

        } catch (Exception e) {

        }
    }
}
