/*
 * Collects the current password and the new one typed twice, and only when the two new entries are
 * equal posts the saved access token with the old and new passwords through the shared Volley
 * queue. On success it shows a toast and replaces itself with ProfileSettingActivity. On an error
 * it shows a toast only when the server's JSON errormsg says the password is wrong, and otherwise
 * only logs.
 */
package com.pelsarex.android.connectap.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelsarex.android.connectap.utils.VolleySingleton;
import com.pelsarex.android.connectap.R;
import com.pelsarex.android.connectap.utils.GlobalConstants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Changes the password: the server checks the current one, the new one is typed twice.
 */
public class ChangePasswordActivity extends AppCompatActivity {

    private EditText edt_current, edt_new, edt_retype;
    private SharedPreferences sharedpreferences;
    private RequestQueue queue;
    /**
     * Reused for every attempt: changePassword overwrites the same three keys, so the map only
     * ever carries the latest values.
     */
    private HashMap<String, String> map = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        queue = VolleySingleton.getInstance(this).getRequestQueue();
        sharedpreferences = getSharedPreferences("Connect", MODE_PRIVATE);
        edt_current = (EditText) findViewById(R.id.current_password);
        edt_new = (EditText) findViewById(R.id.new_password_editText);
        edt_retype = (EditText) findViewById(R.id.retype_password_editText);
        ImageView next = (ImageView) findViewById(R.id.next_imageView);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comparison is exact text, with no trimming and no length check, so two empty
                // new fields count as a match.
                if (!edt_new.getText().toString().equals(edt_retype.getText().toString())) {
                    Toast.makeText(ChangePasswordActivity.this, "Password did not match", Toast.LENGTH_SHORT).show();
                } else {
                    changePassword();
                }
            }
        });
    }

    public void changePassword() {
        // The token saved under "token" in the Connect preferences, or null when none is stored.
        map.put("access_token", sharedpreferences.getString("token", null));
        map.put("old_password", edt_current.getText().toString());
        map.put("new_password", edt_new.getText().toString());
        readPost(GlobalConstants.SERVER + "/corouter.recursive/api.profile/password/change", map);
    }

    public void readPost(String url, final HashMap<String, String> map) {
        // Any reply that Volley treats as a success counts as a changed password; the response
        // body is not read.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Toast.makeText(ChangePasswordActivity.this, "Password changed", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(getApplicationContext(), ProfileSettingActivity.class));
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // Reads the error body as JSON; a failure without a network response, a body
                    // that is not JSON, or one lacking errormsg ends in the catch below and is
                    // only logged.
                    String errormsg = new JSONObject(new String(error.networkResponse.data)).getString("errormsg");
                    // Case is ignored, so "password incorrect" also matches; any other errormsg
                    // shows nothing.
                    if (errormsg.equalsIgnoreCase("Password Incorrect")) {
                        Toast.makeText(ChangePasswordActivity.this, "Incorrect Password", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e("logger - ChangePassword", "Cannot change password: " + e.toString());
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map as the POST body.
                return map;
            }
        };
        queue.add(stringRequest);
    }
}
