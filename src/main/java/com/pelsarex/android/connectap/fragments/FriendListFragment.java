/*
 * Shows the user's friends. It reads them from the local ConnectDatabase when that has rows, and
 * otherwise fetches them by POST from the friend list endpoint, appending each fetched row to the
 * list and inserting it into the database. Pull-to-refresh clears the database and fetches again,
 * using the swipe spinner instead of the progress bar; the showprogress flag carries that choice
 * from fetchFriends through getFriendList to the response handler. A tap opens the friend's
 * profile, while a long press starts a contextual action mode whose done item passes the chosen
 * friends to GroupDescriptionActivity. The search field filters the adapter, and scrolling
 * broadcasts bottom-bar show or hide requests to BuddiesActivity.
 */
package com.pelsarex.android.connectap.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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
import com.pelsarex.android.connectap.activity.FriendProfileActivity;
import com.pelsarex.android.connectap.adapter.FriendListAdapter;
import com.pelsarex.android.connectap.database.ConnectDatabase;
import com.pelsarex.android.connectap.groups.GroupDescriptionActivity;
import com.pelsarex.android.connectap.model.AllFriend;
import com.pelsarex.android.connectap.utils.CommonUtils;
import com.pelsarex.android.connectap.utils.GlobalConstants;
import com.pelsarex.android.connectap.utils.ProgressBarCircular;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendListFragment extends Fragment {

    TextView textView_no_friend;
    private ListView list_friends;
    private FriendListAdapter frnd_adapter;
    private String acces_token;
    private SharedPreferences sharedPreferences;
    /**
     * fetchFriends replaces this list with the database result and userData appends to it; list
     * positions index straight into it.
     */
    private List<AllFriend> arr_friendList = new ArrayList<>();
    Context context;
    private RequestQueue queue;
    EditText search_edt_friend;
    View rootView;
    ConnectDatabase connect_db;
    /**
     * Parameter map reused by every friend list request; only access_token is ever set.
     */
    private HashMap<String, String> map = new HashMap<>();
    private ProgressBarCircular progressBarCircular;
    /**
     * Non-null while a selection is in progress; item taps then toggle selection instead of
     * opening profiles.
     */
    private ActionMode mActionMode;
    /**
     * friends_id and member_profile end up as the comma-joined ids and first names built by the
     * done action.
     */
    private String friends_id, member_profile, str_groupfriends, str_my_id;
    private SwipeRefreshLayout swipeContainer;
    /**
     * 1 while the bottom bar is shown, 0 after a hide broadcast.
     */
    int barstatus = 1;
    /**
     * Created on the thread that builds the fragment, so the Runnable posted by fetchFriends runs
     * on that thread's message loop.
     */
    private Handler handler = new Handler();
    private ArrayList<HashMap<String, String>> arr_friend_id = new ArrayList<>();
    String scroll_direction = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_friend_list, container, false);
        queue = VolleySingleton.getInstance(getActivity()).getRequestQueue();
        connect_db = new ConnectDatabase(getActivity());

        init(rootView);

        // 1 means that a server fetch, if one is needed, shows the progress bar.
        fetchFriends(1);

        list_friends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // With no action mode a tap opens the profile and closes the hosting activity;
                // during a selection it toggles the row instead.
                if (mActionMode == null) {
                    Intent profile_intent = new Intent(getActivity(), FriendProfileActivity.class);
                    profile_intent.putExtra("profile_intent", arr_friendList.get(position).getFriend_id());
                    profile_intent.putExtra("SOURCETAG", "BUDDIES-ALL");
                    startActivity(profile_intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                    getActivity().finish();
                } else {
                    onListItemSelect(position);
                }

            }
        });

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the stored friends, then fetches with showprogress 0. If the database
                // read comes back empty, the request goes to the server with the swipe spinner
                // showing in place of the progress bar.
                connect_db.deleteAllFriends();
                fetchFriends(0);
            }
        });

        list_friends.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                onListItemSelect(position);
                // Returning true consumes the long press, so the normal click listener does not
                // also fire.
                return true;
            }
        });

        search_edt_friend.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // frnd_adapter is null until the first list loads; the exception this raises
                    // is caught and logged.
                    frnd_adapter.filter(s.toString().toLowerCase(Locale.getDefault()));
                } catch (Exception e) {
                    Log.e("logger - FriendListFrag", "Set Text NULL");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        list_friends.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int mLastFirstVisibleItem;

            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: firstVisibleItem going from 2 to 5 while the bar is shown sends swip 1
                // and sets barstatus to 0; going from 5 to 4 later sends swip 2 and sets it back
                // to 1. scroll_direction stops repeats in the same direction.
                if (mLastFirstVisibleItem < firstVisibleItem) {
                    if (barstatus == 1) {
                        if (!scroll_direction.equalsIgnoreCase("down")) {
                            scroll_direction = "down";
                            Intent intent = new Intent(BuddiesActivity.BottomBarSwipe);
                            intent.putExtra("swip", "1");
                            getActivity().sendBroadcast(intent);
                            barstatus = 0;
                            Log.i("scrollf", "down");
                        }
                    }


                } else if (mLastFirstVisibleItem > firstVisibleItem && barstatus == 0) {
                    if (!scroll_direction.equalsIgnoreCase("up")) {
                        scroll_direction = "up";
                        Intent intent = new Intent(BuddiesActivity.BottomBarSwipe);
                        intent.putExtra("swip", "2");
                        getActivity().sendBroadcast(intent);
                        barstatus = 1;
                        Log.i("scrollf", "up");
                    }
                }
                // Stored on every call, so each comparison is only against the previous event.
                mLastFirstVisibleItem = firstVisibleItem;
            }
        });

        return rootView;
    }


    public void init(View v) {
        sharedPreferences = getActivity().getSharedPreferences("Connect", Context.MODE_PRIVATE);
        // The token and user id are read once from the Connect preferences; getFriendList sends
        // the token.
        acces_token = sharedPreferences.getString("token", null);
        str_my_id = sharedPreferences.getString("user", null);
        search_edt_friend = (EditText) v.findViewById(R.id.edttext_search);
        textView_no_friend = (TextView) v.findViewById(R.id.textView1);
        list_friends = (ListView) v.findViewById(R.id.list);
        progressBarCircular = (ProgressBarCircular) v.findViewById(R.id.loader_image);
        swipeContainer = (SwipeRefreshLayout) v.findViewById(R.id.swipeContainer);
    }

    public void getFriendList(final int showprogress) {
        map.put("access_token", acces_token);
        // Passes the field map itself rather than a copy; it only ever holds the token.
        readPost(GlobalConstants.SERVER + "/app.recursive/api.friend/friend/list", map, showprogress);

    }

    public void readPost(String url, final HashMap<String, String> map, final int showprogress) {
        StringRequest myReq = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("Friend list res", response.toString());
                        userData(response);
                        // 0 means the request came from pull-to-refresh, so the swipe spinner
                        // stops here; for other fetches userData hides the progress bar.
                        if (showprogress == 0) {
                            swipeContainer.setRefreshing(false);
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Volley leaves networkResponse null when no HTTP reply arrived, so the
                        // log line throws and the catch shows a toast instead.
                        try {
                            Log.e("Friend error response", new String(error.networkResponse.data));
                        } catch (Exception e) {
                            CommonUtils.showToast(getActivity());
                        }

                        // Every failure clears both loading indicators and shows the empty text,
                        // whatever the list already holds.
                        progressBarCircular.setVisibility(View.GONE);
                        textView_no_friend.setVisibility(View.VISIBLE);
                        swipeContainer.setRefreshing(false);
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

    public void userData(String results) {

        try {
            // Each element must be an object with id, first_name, last_name, profile_picture, a
            // numeric batch, course, college, gender and roll_number. A missing key or a
            // non-numeric batch throws JSONException, which ends the loop with earlier rows
            // already listed and stored but the views not updated.
            JSONArray jsonarray = new JSONArray(results);

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject obj = jsonarray.getJSONObject(i);
                String frind_id = obj.getString("id");
                String frind_firstName = obj.getString("first_name");
                String frind_lastName = obj.getString("last_name");
                String profile_picture = obj.getString("profile_picture");
                int batch = obj.getInt("batch");
                String course = obj.getString("course");
                String college = obj.getString("college");
                obj.getString("gender");
                String roll_number = obj.getString("roll_number");

                // Rows are appended rather than replacing the list. getFriendList is only reached
                // from fetchFriends after the database returned an empty list, and that empty list
                // is what arr_friendList holds here.
                arr_friendList.add(new AllFriend(frind_id, frind_firstName, frind_lastName, profile_picture, batch, course, college, roll_number));
                // Each row is also written to the database, so later fetchFriends calls can read
                // it there.
                connect_db.insertAllFriend(new AllFriend(frind_id, frind_firstName, frind_lastName, profile_picture, batch, course, college, roll_number));

            }

            progressBarCircular.setVisibility(View.GONE);

            // An empty array shows the no-friends text.
            if (arr_friendList.size() == 0) {
                textView_no_friend.setVisibility(View.VISIBLE);
            } else {
                textView_no_friend.setVisibility(View.GONE);
            }

            frnd_adapter = new FriendListAdapter(getActivity(), arr_friendList);
            list_friends.setAdapter(frnd_adapter);

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    public void fetchFriends(final int showprogress) {
        // Posted with zero delay, so the database read runs on a later pass of the handler's
        // message loop rather than inside the caller; on first load that is after onCreateView has
        // attached the listeners.
        handler.postDelayed(new Runnable() {
            public void run() {

                // The database result replaces arr_friendList; when it has rows, no request is
                // made.
                arr_friendList = connect_db.getFriendList();
                if (!arr_friendList.isEmpty()) {
                    frnd_adapter = new FriendListAdapter(getActivity(), arr_friendList);
                    list_friends.setAdapter(frnd_adapter);
                } else {
                    // Pull-to-refresh passes 0, which keeps the progress bar hidden because the
                    // swipe spinner is already showing.
                    if (showprogress != 0)
                        progressBarCircular.setVisibility(View.VISIBLE);
                    getFriendList(showprogress);
                }

            }
        }, 0);
    }


    private void onListItemSelect(int position) {
        // Toggles the row in the adapter first, so the count below already includes this tap.
        frnd_adapter.toggleSelection(position);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        boolean hasCheckedItems = frnd_adapter.getSelectedCount() > 0;


        // The action mode starts with the first selected row and is finished when the count drops
        // back to zero.
        if (hasCheckedItems && mActionMode == null)
            // there are some selected items, start the actionMode
            mActionMode = activity.startSupportActionMode(new ActionModeCallback());
        else if (!hasCheckedItems && mActionMode != null)
            // there no selected items, finish the actionMode
            mActionMode.finish();

        if (mActionMode != null)
            mActionMode.setTitle(String.valueOf(frnd_adapter.getSelectedCount()) + " selected");
    }

    /**
     * Callback for the selection action mode. It inflates the member_list menu, handles its done
     * item, and resets the selection state when the mode ends.
     */
    private class ActionModeCallback implements ActionMode.Callback {


        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // inflate contextual menu
            mode.getMenuInflater().inflate(com.pelsarex.android.connectap.R.menu.member_list, menu);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // false tells the framework that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean result = false;
            switch (item.getItemId()) {
                case R.id.done:
                    // get selected items
                    SparseBooleanArray selected = frnd_adapter.getSelectedIds();
                    StringBuilder str_builder = new StringBuilder();
                    StringBuilder str_builder1 = new StringBuilder();
                    // collect the ids and first names of the selected friends
                    for (int i = 0; i < selected.size(); i++) {
                        // Keys of the SparseBooleanArray are list positions; only entries whose
                        // value is true are taken.
                        if (selected.valueAt(i)) {
                            AllFriend selectedItem = frnd_adapter.getItem(selected.keyAt(i));
                            friends_id = selectedItem.getFriend_id();
                            member_profile = selectedItem.getFirst_name();

                            str_builder.append(selectedItem.getFriend_id() + ",");
                            str_builder1.append(selectedItem.getFirst_name() + ",");
                        }
                    }
                    // Drops the trailing comma: selected ids 12 and 7 build 12,7, and become 12,7.
                    // The first names are joined the same way.
                    friends_id = str_builder.toString().substring(0, str_builder.lastIndexOf(","));
                    member_profile = str_builder1.toString().substring(0, str_builder1.lastIndexOf(","));

                    System.out.println("member_id----" + friends_id + ",member@xmpp.example");

                    str_groupfriends = friends_id;
                    Intent friendprofile_intent = new Intent(getActivity(), GroupDescriptionActivity.class);
                    friendprofile_intent.putExtra("friend_id", str_groupfriends);
                    friendprofile_intent.putExtra("member_prof", member_profile);
                    // GroupDescriptionActivity receives the comma-joined ids as friend_id and the
                    // first names as member_prof.
                    startActivity(friendprofile_intent);

                    // close action mode
                    mode.finish();
                    // Finishing the mode calls onDestroyActionMode, which clears the selection;
                    // the hosting activity is then closed.
                    getActivity().finish();
                    // true reports the click as handled; any other menu item returns false.
                    result = true;
                    break;

                default:
                    break;
            }

            return result;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing mActionMode makes taps open profiles again and lets the next long press
            // start a new mode.
            mActionMode = null;
            frnd_adapter.removeSelection();
        }
    }

}
