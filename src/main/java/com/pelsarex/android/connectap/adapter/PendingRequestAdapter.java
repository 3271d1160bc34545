/*
 * Binds pending friend requests to list rows that show the sender's name and profile photo, with
 * accept and reject buttons. Each button posts a verdict for that row's relation id through the
 * shared Volley queue. The access token comes from the "Connect" preferences, read once at
 * construction. A successful reply opens BuddiesActivity in a new task. A failed one logs the
 * server body or shows a toast.
 */
package com.pelsarex.android.connectap.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.pelsarex.android.connectap.database.ConnectDatabase;
import com.pelsarex.android.connectap.model.PendingRequestModel;
import com.pelsarex.android.connectap.utils.CommonUtils;
import com.pelsarex.android.connectap.utils.FontClass;
import com.pelsarex.android.connectap.utils.GlobalConstants;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PendingRequestAdapter extends BaseAdapter {
    /**
     * Form parameters for the latest verdict. acceptRejectRequest overwrites all three keys on
     * every call, and readPost serves this same instance from getParams.
     */
    private HashMap<String, String> map = new HashMap<>();
    private Context c;
    private List<PendingRequestModel> list_pending;
    private LayoutInflater inFlater;
    private RequestQueue queue;
    private SharedPreferences sharedPreferences;
    /**
     * Read once in the constructor, so a token stored later is not seen by this adapter; null when
     * no "token" entry exists.
     */
    private String acces_token;
    /**
     * Reassigned on every getView call, so between calls it refers to the holder of the row bound
     * most recently.
     */
    ViewHolder holder = null;
    /**
     * The item bound most recently; getView fills the row's name and photo from it.
     */
    PendingRequestModel pendingRequestModel;

    //context and constructor
    public PendingRequestAdapter(Context c, List<PendingRequestModel> list_pending) {
        this.c = c;
        connectDatabase = new ConnectDatabase(c);
        this.list_pending = list_pending;

        inFlater = LayoutInflater.from(c);
        queue = VolleySingleton.getInstance(c).getRequestQueue();
        sharedPreferences = c.getSharedPreferences("Connect", c.MODE_PRIVATE);
        acces_token = sharedPreferences.getString("token", null);
    }

    @Override
    public int getCount() {
        // Reads the caller's list directly, so changes the caller makes to that list appear once
        // notifyDataSetChanged runs.
        return list_pending.size();
    }

    @Override
    public PendingRequestModel getItem(int position) {
        return list_pending.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the index, so it does not stay with an item when the list is reordered.
        return position;
    }

    ConnectDatabase connectDatabase;

    @Override
    public View getView(final int i, View ConvertView, ViewGroup parent) {

        //same view will be reused when the item appears again on the screen
        if (ConvertView == null) {
            // A holder is built only for a freshly inflated row; recycled rows get theirs back
            // from the view tag further down.
            holder = new ViewHolder();
            ConvertView = inFlater.inflate(R.layout.pending_list_items, parent, false);
            holder.txt_name = (TextView) ConvertView.findViewById(R.id.text_one);
            holder.txt_batch = (TextView) ConvertView.findViewById(R.id.text_two);
            holder.txt_accept = (TextView) ConvertView.findViewById(R.id.opt_accept);
            holder.txt_reject = (TextView) ConvertView.findViewById(R.id.opt_reject);
            holder.recent_image_prof = (ImageView) ConvertView.findViewById(R.id.img_profile);
            holder.student_adapter_relative = (RelativeLayout) ConvertView.findViewById(R.id.rel_main);

            // Fonts are applied once per inflated row, because a recycled row keeps them.
            FontClass.overrideFonts(c, holder.student_adapter_relative);
            ConvertView.setTag(holder);
        } else {
            holder = (ViewHolder) ConvertView.getTag();
        }
        //getting data for the row
        pendingRequestModel = list_pending.get(i);

        // Listeners are set again on every bind so a recycled row's buttons act on the position it
        // now shows, not the one it was created for.
        holder.txt_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id is looked up by index when the click happens, so it uses whatever item
                // sits at position i at that moment.
                acceptRejectRequest(list_pending.get(i).getId(), "NAY");
            }
        });

        holder.txt_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println();
                acceptRejectRequest(list_pending.get(i).getId(), "YAY");
            }

        });
        holder.txt_name.setText(pendingRequestModel.getFirst_name() + " " + pendingRequestModel.getLast_name());


        //loading profile picture into image view
        Picasso.with(c).load(pendingRequestModel.getProfile_photo()).into(holder.recent_image_prof);


        return ConvertView;
    }

    /**
     * Accepting a row whose id is "42" leaves the map as access_token, relation_id "42" and
     * verdict "YAY", and posts it to the verdict endpoint under GlobalConstants.SERVER.
     */
    public void acceptRejectRequest(String relation_id, String response){
        map.put("access_token", acces_token);
        map.put("relation_id", relation_id);
        map.put("verdict", response);
        readPost(GlobalConstants.SERVER + "/corouter.recursive/api.friend/friend/requests/verdict", map);
    }

    public void readPost(String url, HashMap<String, String> map ){
        // As a POST StringRequest, Volley form-encodes the map returned by getParams as the body,
        // and it delivers both callbacks on the main thread.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("verdict list res", response.toString());
                Intent startActivityIntent = new Intent(c, BuddiesActivity.class);
                // The context may not be an Activity, and starting an activity from a non-Activity
                // context without FLAG_ACTIVITY_NEW_TASK throws.
                startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                c.startActivity(startActivityIntent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // networkResponse is null on timeouts and connection failures, so building the
                // string throws and the catch shows a toast instead.
                try{
                    Log.e("verdict error response", new String (error.networkResponse.data));
                                        }catch (Exception e){
                    CommonUtils.showToast(c);
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return map;
            }
        };
        queue.add(stringRequest);
    }

    //the class to hold elements of a view
    class ViewHolder {
        /**
         * Keeps the row's view references so findViewById runs only once per inflated row; the
         * holder travels with the row through its tag.
         */
        TextView txt_name;  //student name
        TextView txt_date;
        TextView txt_batch;
        TextView txt_accept;
        TextView txt_reject;
        ImageView recent_image_prof;
        RelativeLayout student_adapter_relative;
    }

}
