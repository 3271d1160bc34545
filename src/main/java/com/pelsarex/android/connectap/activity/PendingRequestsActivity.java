/*
 * Loads and lists the signed-in user's pending friend requests. onCreate binds the layout, takes
 * the request queue from VolleySingleton and calls init, which reads the saved token and shows a
 * spinner. It then calls getPendingRequests, which POSTs the token as a form field. On success,
 * userData turns the JSON array reply into PendingRequestModel rows for the ListView, or shows the
 * empty-state text. The spinner is hidden on both the success path and the error path.
 */
package com.pelsarex.android.connectap.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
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
import com.pelsarex.android.connectap.adapter.PendingRequestAdapter;
import com.pelsarex.android.connectap.model.PendingRequestModel;
import com.pelsarex.android.connectap.utils.CommonUtils;
import com.pelsarex.android.connectap.utils.FontClass;
import com.pelsarex.android.connectap.utils.GlobalConstants;
import com.pelsarex.android.connectap.utils.ProgressBarCircular;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendingRequestsActivity extends AppCompatActivity {
    /**
     * Form fields for the POST; getPendingRequests fills it and getParams hands back this same map
     * object.
     */
    private HashMap<String, String> map = new HashMap<String, String>();
    private RequestQueue queue;
    /**
     * userData appends to this list and nothing clears it, so the adapter shows every row added
     * over the activity's life.
     */
    private List<PendingRequestModel> arr_pending_request = new ArrayList<PendingRequestModel>();
    String acces_token;
    SharedPreferences sharedPreferences;
    RelativeLayout relative_layout,image_back;
    PendingRequestAdapter pendingRequestAdapter;
    ListView listView_pending_request;
    TextView txt_nostude;
    ProgressBarCircular progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_requests);
        queue = VolleySingleton.getInstance(PendingRequestsActivity.this).getRequestQueue();
        relative_layout = (RelativeLayout) findViewById(R.id.pending_rel_layout);
        FontClass.overrideFonts(PendingRequestsActivity.this, relative_layout);
        // init must run before getPendingRequests: it loads acces_token, which goes into the
        // request, and binds progressBar and the list views that the response callbacks use.
        init();
        getPendingRequests();
    }

    public void init() {
        sharedPreferences = getSharedPreferences("Connect", MODE_PRIVATE);
        // Stays null when no token was ever saved, and the null is then put into the form map as
        // the access_token value.
        acces_token = sharedPreferences.getString("token", null);
        image_back = (RelativeLayout) findViewById(R.id.back_rel);
        listView_pending_request=(ListView)findViewById(R.id.list);
        txt_nostude=(TextView)findViewById(R.id.textView1);
        progressBar=(ProgressBarCircular) findViewById(R.id.img_progress);
        // The spinner stays visible until the success or error callback hides it.
        progressBar.setVisibility(View.VISIBLE);
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void getPendingRequests() {
        map.put("access_token", acces_token);
        readPost(GlobalConstants.SERVER + "/corouter.recursive/api.friend/friend/requests/list", map);
    }

    /**
     * Sends a form-encoded POST; Volley delivers both callbacks on the main thread, so they can
     * touch views directly.
     */
    public void readPost(String url, final HashMap<String, String> map) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("pendig list res", response.toString());
                progressBar.setVisibility(View.GONE);
                userData(response);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // Volley gives no networkResponse when no reply arrived, such as after a
                    // timeout; reading its data then throws, and the catch shows a toast instead
                    // of logging a body.
                    Log.e("pending error response", new String(error.networkResponse.data));
                } catch (Exception e) {
                    CommonUtils.showToast(PendingRequestsActivity.this.getApplicationContext());
                }
                progressBar.setVisibility(View.GONE);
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

    public void userData(String response) {
        try {
            // The body must be a top-level JSON array; an object or malformed text throws
            // JSONException, caught below, so no adapter is set while the spinner is already
            // hidden.
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                // getString throws if any of the four keys is missing, which stops the loop; rows
                // parsed before that stay in the list, but the adapter is never attached.
                String id = obj.getString("id");
                String firstName = obj.getString("first_name");
                String lastName = obj.getString("last_name");
                String profile_picture = obj.getString("profile_picture");
                // The constructor takes its arguments as id, picture, last name, first name, not
                // in the order they are read.
                arr_pending_request.add(new PendingRequestModel(id, profile_picture, lastName, firstName));
            }
            progressBar.setVisibility(View.GONE);
            // An empty array, "[]", leaves the list empty and shows the no-requests text.
            if (arr_pending_request.size() == 0) {
                txt_nostude.setVisibility(View.VISIBLE);
            }else{
                txt_nostude.setVisibility(View.GONE);
            }
            pendingRequestAdapter = new PendingRequestAdapter(PendingRequestsActivity.this.getApplicationContext(), arr_pending_request);
            listView_pending_request.setAdapter(pendingRequestAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
