/*
 * Shows the user's friends in a list, loading them from the local database first and asking the
 * server only when the database holds none. fetchFriends posts a task to the main-thread handler;
 * on an empty cache, getFriendList and readPost send a POST, and userData parses the JSON array,
 * fills arr_friendList, saves each friend to the database and sets the adapter. A tap opens a chat
 * with that friend, while a long press starts a contextual action mode for picking several
 * friends. Confirming the pick passes the chosen ids and first names, joined by commas, to
 * GroupDescriptionActivity and closes this screen.
 */
package com.pelsarex.android.connectap.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelsarex.android.connectap.utils.VolleySingleton;
import com.pelsarex.android.connectap.R;
import com.pelsarex.android.connectap.adapter.FriendListAdapter;
import com.pelsarex.android.connectap.chat.ChatActivity;
import com.pelsarex.android.connectap.database.ConnectDatabase;
import com.pelsarex.android.connectap.groups.GroupDescriptionActivity;
import com.pelsarex.android.connectap.model.AllFriend;
import com.pelsarex.android.connectap.utils.Global;
import com.pelsarex.android.connectap.utils.GlobalConstants;
import com.pelsarex.android.connectap.utils.ProgressBarCircular;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendListActivity extends AppCompatActivity {

    private Global global;
    private String str_groupfriends,acces_token,friends_id, member_profile;
    /**
     * Parameter map reused for requests and handed to Volley by reference through getParams, so
     * the entries put here are what gets posted.
     */
    private HashMap <String, String> map = new HashMap<String, String>();
    private SharedPreferences sharedPreferences;
    private ProgressBarCircular loader_image;
    private TextView textView_no_friend;
    private ConnectDatabase connect_db;
    private RequestQueue queue;
    private ListView listview_friends;
    private FriendListAdapter frnd_adapter;
    /**
     * Backing data for the list; click handlers index it by position, so it must hold the same
     * items, in the same order, as the adapter.
     */
    private List<AllFriend> arr_friendList =  new ArrayList<>();
    /**
     * Non-null only while the contextual selection mode is running; it decides whether a tap opens
     * a chat or toggles selection.
     */
    private ActionMode mActionMode;
    /**
     * Created while the activity is constructed, so it posts to the main thread's looper and the
     * task in fetchFriends can touch views.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_list);
        global = new Global();
        queue= VolleySingleton.getInstance(this).getRequestQueue();

        connect_db = new ConnectDatabase(getApplicationContext());
        init();
        // Loading is only scheduled here; the list fills after onCreate returns, so the listeners
        // below are set before any data appears.
        fetchFriends();
        listview_friends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Outside selection mode a tap opens a one-to-one chat; recent_type "1" is the
                // value this code sends for a single friend.
                if (mActionMode == null){
                    Intent intent = new Intent(getApplicationContext(),ChatActivity.class);
                    intent.putExtra("friend_id",arr_friendList.get(position).getFriend_id());
                    intent.putExtra("recent_name",arr_friendList.get(position).getFirst_name());
                    intent.putExtra("recent_url",arr_friendList.get(position).getProfile_pic());
                    intent.putExtra("recent_type","1");
                    startActivity(intent);
                }
                else
                    onListItemSelect(position);
            }
        });

        listview_friends.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so the plain click handler does not also
                // run for the same gesture.
                onListItemSelect(position);
                return true;
            }
        });
    }

    public void init(){
        sharedPreferences = getSharedPreferences("Connect", MODE_PRIVATE);
        // Null when no token was saved; the value is sent unchanged as access_token.
        acces_token = sharedPreferences.getString("token",null);
        textView_no_friend = (TextView)findViewById(R.id.textView1);
        listview_friends = (ListView)findViewById(R.id.list);
        loader_image = (ProgressBarCircular)findViewById(R.id.loader_image);
        // The spinner stays up until either a list is bound or an error shows the no-friends text.
        loader_image.setVisibility(View.VISIBLE);
    }


    /**
     * Toggles one row and keeps the action mode in step with the selection count: the first
     * selected row starts it, clearing the last one ends it (which runs onDestroyActionMode), and
     * otherwise the title shows the count, e.g. three rows give "3 selected".
     */
    private void onListItemSelect(int position) {
        frnd_adapter.toggleSelection(position);// Here we are triggering toggleSelection method
        // of listview Adapter Class
        boolean hasCheckedItems = frnd_adapter.getSelectedCount() > 0;// Here we are getting
        // count for selected item

        if (hasCheckedItems && mActionMode == null)
            // there are some
            // selected items,
            // start the
            // actionMode
            mActionMode = startSupportActionMode(new ActionModeCallback());
        else if (!hasCheckedItems && mActionMode != null)
            // there no selected items,
            // finish the actionMode
            mActionMode.finish();

        // mActionMode is still set after finish() is called above, because it is only cleared in
        // onDestroyActionMode.
        if (mActionMode != null)
            // set action mode title on item selection
            mActionMode.setTitle(String.valueOf(frnd_adapter.getSelectedCount())
                    + " selected");
    }

    // Implementing ActionMode.Callback
    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // inflate contextual menu
            mode.getMenuInflater().inflate(R.menu.member_list, menu);
            // Returning true lets the action mode start with the inflated member_list menu.
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False tells the framework the menu was left unchanged.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean handled=false;
            switch (item.getItemId()) {
                case R.id.done:
                    // Keys are adapter positions; only entries whose value is true count as
                    // selected, so deselected keys are skipped.
                    SparseBooleanArray selected = frnd_adapter.getSelectedIds();
                    StringBuilder str_builder = new StringBuilder();
                    StringBuilder str_builder1 = new StringBuilder();
                    for (int i = 0; i < selected.size(); i++) {
                        if (selected.valueAt(i)) {
                            AllFriend selectedItem = frnd_adapter.getItem(selected
                                    .keyAt(i));
                            friends_id = selectedItem.getFriend_id();
                            member_profile = selectedItem.getFirst_name();
                            str_builder.append(selectedItem.getFriend_id() + ",");
                            str_builder1.append(selectedItem.getFirst_name() + ",");
                        }
                    }

                    // drop the trailing comma
                    friends_id = str_builder.toString().substring(0, str_builder.lastIndexOf(","));
                    member_profile = str_builder1.toString().substring(0, str_builder1.lastIndexOf(","));
                    System.out.println("member_id----"+friends_id+",member@chat.example");

                    str_groupfriends = friends_id;

                    Intent i = new Intent(getApplicationContext(), GroupDescriptionActivity.class);
                    i.putExtra("friend_id", str_groupfriends);
                    i.putExtra("member_prof", member_profile);
                    startActivity(i);
                    // Ending the mode runs onDestroyActionMode, which clears the adapter's
                    // selection before this activity is closed.
                    mode.finish();
                    handled=true;
                    finish();

                    break;

            }
            return handled;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Resetting to null lets the next selection start a fresh mode and returns taps to
            // opening chats.
            mActionMode = null;

            frnd_adapter.removeSelection();// remove selection

        }
    }

    public void getFriendList(){
        map.put("access_token", acces_token);
        // Only reached from fetchFriends when the local database has no friends.
        readPost(GlobalConstants.SERVER + "/api.server/api.friend/friend/list", map);
    }

    /**
     * Sends a form-encoded POST whose fields are the given map; the success handler stores the raw
     * body in Global and hands parsing to userData, while the error handler logs any response body
     * and shows the no-friends text.
     */
    public void readPost(String url, final HashMap <String, String> map) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Friend list res", response.toString());
                        global.setResponse(response);
                        userData();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (error.networkResponse != null) {
                            Log.e("Friend error response", new String(error.networkResponse.data));
                        }
                        loader_image.setVisibility(View.GONE);
                        textView_no_friend.setVisibility(View.VISIBLE);

                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams()
            {
                return map;
            }

        };

        queue.add(stringRequest);
    }

    public void userData(){

        try
        {
            // Expects a top-level JSON array with one object per friend; a missing key or a
            // non-integer batch throws and lands in the catch below.
            JSONArray jsonArray = new JSONArray(global.getResponse());

            for(int i =0;i<jsonArray.length();i++)
            {
                JSONObject obj = jsonArray.getJSONObject(i);

                String frind_id=obj.getString("id");
                String frind_firstName=obj.getString("first_name");
                String frind_lastName=obj.getString("last_name");
                String profile_picture=obj.getString("profile_picture");
                int batch=obj.getInt("batch");
                String course=obj.getString("course");
                String college=obj.getString("college");
                // gender is read, so a missing key still aborts parsing, but the value is not
                // stored.
                obj.getString("gender");
                String rollNumber=obj.getString("roll_number");

                arr_friendList.add(new AllFriend(frind_id,frind_firstName,frind_lastName,profile_picture,batch,course,college,rollNumber));
                // Each friend is also written to the database, so the next fetchFriends finds a
                // non-empty cache and skips the network.
                connect_db.insertAllFriend(new AllFriend(frind_id,frind_firstName,frind_lastName,profile_picture,batch,course,college,rollNumber));
            }

                loader_image.setVisibility(View.GONE);
                // The adapter is built only after the whole array parses; friends added before an
                // exception stay in the list and database but are not shown.
                frnd_adapter = new FriendListAdapter(FriendListActivity.this,arr_friendList);
                listview_friends.setAdapter(frnd_adapter);
            }

        catch (JSONException e) {
            e.printStackTrace();
            loader_image.setVisibility(View.GONE);
            textView_no_friend.setVisibility(View.VISIBLE);
        }


    }

    public void fetchFriends(){
        // A zero delay still runs the task later on the main thread, after the current message
        // (here onCreate) has finished.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Replaces the list field with the stored friends, so the click handlers read this
                // new list.
                arr_friendList = connect_db.getFriendList();
                if(!arr_friendList.isEmpty()){
                    loader_image.setVisibility(View.GONE);
                    frnd_adapter = new FriendListAdapter(FriendListActivity.this,arr_friendList);
                    listview_friends.setAdapter(frnd_adapter);
                }else {
                    getFriendList();
                }
            }
        },0);
    }

}
