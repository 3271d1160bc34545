/*
 * Shows the user's notifications in a list, reading them first from the local ConnectDatabase and
 * asking the server only when the database is empty or the user swipes to refresh. Server results
 * are written into the database, and the displayed list is then re-read from it rather than taken
 * from the response. A receiver registered in init and removed in onDestroyView reloads the list
 * whenever a NOT_UPDATE broadcast arrives. ALNotGCM is shared by the adapter and the item click
 * handler, so each time it is reassigned a new adapter is built over it.
 */
package com.pelsarex.android.connectap.fragments;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelsarex.android.connectap.utils.VolleySingleton;
import com.pelsarex.android.connectap.R;
import com.pelsarex.android.connectap.activity.NotificationDescriptionActivity;
import com.pelsarex.android.connectap.adapter.NotificationAdapter;
import com.pelsarex.android.connectap.database.ConnectDatabase;
import com.pelsarex.android.connectap.model.NotificationGcm;
import com.pelsarex.android.connectap.utils.CommonUtils;
import com.pelsarex.android.connectap.utils.GlobalConstants;
import com.pelsarex.android.connectap.utils.ProgressBarCircular;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class NotificationFragment extends Fragment {
    View rootView;
    NotificationAdapter notificationAdapter;
    ListView list_notification;
    TextView textView_no_friend;
    ProgressBarCircular progressBarCircular;
    private SwipeRefreshLayout swipeContainer;
    private RequestQueue queue;
    /**
     * Request parameters shared by every fetch; getNotificationList overwrites the same two keys
     * each time, and readPost's getParams hands this same map to Volley as the form body.
     */
    private HashMap<String, String> map = new HashMap<>();
    SharedPreferences sharedPreferences;
    String str_my_id, access_token;
    ConnectDatabase connectDatabase;
    GifImageView loader_image;
    /**
     * Notifications currently on screen; list positions index straight into it, so it must be the
     * same list the current adapter was built from.
     */
    private List<NotificationGcm> ALNotGCM = new ArrayList<>();
    /**
     * Public so that senders can build their broadcast Intent with the same action string that
     * init registers for.
     */
    public static String NOT_UPDATE="NOT_UPDATE";
    private ReceiverNotificationUpdate recNotificationUpdate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_notification, container, false);
        queue = VolleySingleton.getInstance(getActivity()).getRequestQueue();
        // init must run before the database read below, because it creates connectDatabase and
        // binds the list and empty-message views used right after.
        init(rootView);
        ALNotGCM = connectDatabase.FetchNotification();
        Log.d("logger - NotFrag","Fetching "+ALNotGCM.size() + " notifications from Database!");
        notificationAdapter = new NotificationAdapter(getActivity(), ALNotGCM);
        list_notification.setAdapter(notificationAdapter);
        // A non-empty cache is shown as is and no request is made; only an empty cache triggers a
        // server fetch with action 0, which replaces the adapter without touching the refresh
        // spinner.
        if (ALNotGCM.size()>0){
            textView_no_friend.setVisibility(View.GONE);
        } else{
            getNotificationList(0);
        }
        return rootView;
    }

    public void init(View view) {
        connectDatabase = new ConnectDatabase(getActivity());
        recNotificationUpdate = new ReceiverNotificationUpdate();
        // Each onCreateView registers a fresh receiver here, and onDestroyView unregisters it; the
        // two calls must stay paired so no receiver is left tied to views that are gone.
        getActivity().registerReceiver(recNotificationUpdate, new IntentFilter(NOT_UPDATE));
        sharedPreferences = getActivity().getSharedPreferences("Connect", Context.MODE_PRIVATE);
        // Either value is null when nothing was stored; the token is then sent as null in the
        // request parameters.
        access_token = sharedPreferences.getString("token", null);
        str_my_id = sharedPreferences.getString("user", null);
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Action 1 marks a user refresh: userData then stops the spinner and clears the
                // status-bar notification.
                getNotificationList(1);
            }
        });


        progressBarCircular = (ProgressBarCircular) view.findViewById(R.id.img_progress);
        progressBarCircular.setVisibility(View.GONE);

        textView_no_friend = (TextView) view.findViewById(R.id.textView1);
        list_notification = (ListView) view.findViewById(R.id.list_notification);
        list_notification.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), NotificationDescriptionActivity.class);
                // The clicked row is read from ALNotGCM by position, so this list must match the
                // adapter's; its fields travel to the description screen as extras.
                intent.putExtra("title", ALNotGCM.get(position).getTitle());
                intent.putExtra("content", ALNotGCM.get(position).getContent());
                intent.putExtra("notification_id", ALNotGCM.get(position).getId());
                intent.putExtra("receive_dt", ALNotGCM.get(position).getDatetime_receive());
                intent.putExtra("status", ALNotGCM.get(position).getStatus());
                intent.putExtra("type", ALNotGCM.get(position).getType());
                startActivity(intent);
                // The host activity is closed after the description screen starts, so it is no
                // longer on the back stack behind it.
                getActivity().finish();
            }
        });
        loader_image = (GifImageView) view.findViewById(R.id.loader_image);
        loader_image.setVisibility(View.GONE);
        // A missing or unreadable GIF is only logged; the loader view stays hidden either way,
        // since it was set GONE just above.
        try {
            GifDrawable gifDrawable = new GifDrawable(getResources(),R.drawable.loader);
            loader_image.setImageDrawable(gifDrawable);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The limit is fixed at 5; action is passed through unchanged so the response handler knows
     * whether this was the first load or a swipe refresh.
     */
    public void getNotificationList(final int action) {
        map.put("access_token", access_token);
        map.put("limit","5");
        readPost(GlobalConstants.SERVER + "/corouter.recursive/api.chat/notifications/fetch", map,action);
    }

    /**
     * The request runs asynchronously on the shared Volley queue, so both callbacks fire later on
     * the main thread, after this method has returned.
     */
    public void readPost(String url, HashMap<String, String> map,final int action) {
        Log.d("logger - NotificationF","Read from: "+url+" using parameters: "+map.keySet());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("logger - NoficationFrag", "Notification Response: " + response.toString());
                        userData(response,action);
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // When no HTTP response arrived at all, networkResponse is null, the dereference
                // throws, and the catch shows the generic toast instead of logging a body.
                try {
                    Log.e("logger - NotificationF","Error while fetching notificaiton: "+new String(error.networkResponse.data));
                }
                catch (Exception e){
                    CommonUtils.showToast(getActivity());
                }
                // Whatever the action, a failure hides the loader, shows the empty message and
                // stops the spinner.
                loader_image.setVisibility(View.GONE);
                textView_no_friend.setVisibility(View.VISIBLE);
                swipeContainer.setRefreshing(false);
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
     * Expects a JSON array of notification objects; each is stored in the database before the
     * stored set is read back for display.
     */
    public void userData(String response,int action) {
        try {
            JSONArray jsonArray = new JSONArray(response);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                Log.d("logger - NotFrag","Found New: "+obj.getString("notification_name"));
                int notification_type;
                // The type is reduced to two codes: "normal" in any letter case gives 1 and any
                // other value gives 2, so "Normal" becomes 1 and "college" becomes 2.
                if (obj.getString("notification_type").equalsIgnoreCase("normal") )  {
                    notification_type = 1;
                } else {
                    notification_type = 2;
                }
                // New rows are stored with status 0 and an empty last field; a missing key in any
                // object throws JSONException, ending the loop with the earlier objects already
                // stored.
                NotificationGcm obj_notGCM = new NotificationGcm(obj.getString("notification_id") ,notification_type,0, obj.getString("notification_name"),obj.getString("notification_content"), obj.getString("notification_date"),"");
                connectDatabase.insertNotification(obj_notGCM);
            }
            ALNotGCM.clear();
            // The list is reassigned from the database, so a new adapter must be built below for
            // both actions to keep the click handler and the adapter on the same list.
            ALNotGCM = connectDatabase.FetchNotification();
            textView_no_friend.setVisibility(ALNotGCM.size() == 0 ? View.VISIBLE : View.GONE);

            // Only a swipe refresh (action 1) stops the spinner and cancels the status-bar
            // notification with id 2; the initial fetch leaves both alone.
            if (action==1){
                notificationAdapter = new NotificationAdapter(list_notification.getContext(), ALNotGCM);
                list_notification.setAdapter(notificationAdapter);
                swipeContainer.setRefreshing(false);
                NotificationManager notificationManager = (NotificationManager) list_notification.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(2);
            } else {
                notificationAdapter = new NotificationAdapter(list_notification.getContext(), ALNotGCM);
                list_notification.setAdapter(notificationAdapter);
            }
        } catch (JSONException e) {
            // Parsing fails before ALNotGCM is cleared, so the previous list and adapter stay on
            // screen and only the spinner is stopped.
            e.printStackTrace();
            swipeContainer.setRefreshing(false);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in init for this view.
        getActivity().unregisterReceiver(recNotificationUpdate);
    }

    // GCMIntentService stores a college notification, then broadcasts NOT_UPDATE.
    private class ReceiverNotificationUpdate extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads from the database and swaps in a new adapter so the click handler and the
            // adapter share one list; the empty message is hidden whether or not rows were found.
            ALNotGCM = connectDatabase.FetchNotification();
            notificationAdapter = new NotificationAdapter(getActivity(), ALNotGCM);
            list_notification.setAdapter(notificationAdapter);
            textView_no_friend.setVisibility(View.GONE);
        }
    }

}
