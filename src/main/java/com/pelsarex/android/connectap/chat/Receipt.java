/*
 * Reports a status for a chat message to the server. The constructor caches the context and the
 * shared Volley request queue. sendReceipt reads the access token, builds form fields from it
 * together with the message's unique id and the status, and passes them to readPost. readPost
 * queues a POST request. A successful response is only logged. On error, the response body is
 * logged, or a generic toast is shown when there is no body.
 */
package com.pelsarex.android.connectap.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelsarex.android.connectap.utils.VolleySingleton;
import com.pelsarex.android.connectap.utils.CommonUtils;
import com.pelsarex.android.connectap.utils.GlobalConstants;

import java.util.HashMap;
import java.util.Map;

public class Receipt {


    private RequestQueue queue;
    Context context_local;
    SharedPreferences sharedPreferences;


    public void sendReceipt(String msgUniqueId, String status) {

        Log.d("logger - Receipt", "Sending read receipt for: " + msgUniqueId);
        HashMap<String, String> map = new HashMap<>();
        // Reads the token fresh from the "Connect" preferences on each call; it is null if none is
        // stored.
        String acces_token = context_local.getSharedPreferences("Connect", Context.MODE_PRIVATE).getString("token", null);
        map.put("access_token", acces_token);
        map.put("message", msgUniqueId);
        map.put("status", status);
        readPost(GlobalConstants.SERVER + "/backend/api.chat/conversations/messages/receipt", map);

    }


    public Receipt(Context context) {
        context_local = context;
        sharedPreferences = context_local.getSharedPreferences("Connect", Context.MODE_PRIVATE);
        queue = VolleySingleton.getInstance(context_local).getRequestQueue();
    }

    public void readPost(String url, final HashMap<String, String> map) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                Log.d("receipt", result.toString());

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // error.networkResponse is null when no response arrived, for example on a
                    // timeout. The resulting exception sends control to the toast below.
                    Log.e("receipt", new String(error.networkResponse.data));
                } catch (Exception e) {
                    CommonUtils.showToast(context_local);

                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends this map as the POST form body.
                return map;
            }
        };
        queue.add(stringRequest);
    }

}
