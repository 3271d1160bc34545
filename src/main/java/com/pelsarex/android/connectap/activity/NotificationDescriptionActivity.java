/*
 * Shows one stored notification passed in through intent extras and lets the user answer it YES or
 * NO. The status extra drives the view: 0 means unviewed and is marked 1 in ConnectDatabase on
 * open, while 2 and 3 are earlier YES and NO replies. A reply goes through sendNotReply, which
 * adds the access token saved at login, and then through readPost. Only a successful response
 * updates the stored status and returns to CareerActivity with tab_two set to "1".
 */
package com.pelsarex.android.connectap.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelsarex.android.connectap.utils.VolleySingleton;
import com.pelsarex.android.connectap.R;
import com.pelsarex.android.connectap.database.ConnectDatabase;
import com.pelsarex.android.connectap.utils.GlobalConstants;

import java.util.HashMap;
import java.util.Map;

public class NotificationDescriptionActivity extends AppCompatActivity {

    private Button cancel,yes,no;
    private RequestQueue queue;
    /**
     * Reused for each reply; a second answer overwrites the same three keys.
     */
    private HashMap<String, String> map = new HashMap<String, String>();

    /**
     * Used both to mark the notification viewed on open and to record the reply status afterwards.
     */
    ConnectDatabase connectDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification);
        Intent intent = getIntent();
        // Declared final so the button listeners set up in bindEvents can use the id.
        final String not_id = intent.getStringExtra("notification_id");
        final String txt_title=intent.getStringExtra("title");
        String txt_content=intent.getStringExtra("content");
        String receive_dt_str=intent.getStringExtra("receive_dt");
        // A missing status extra defaults to 0, so the notification is treated as unviewed.
        int status = intent.getIntExtra("status",0);

        // A missing type extra defaults to 1, which hides the reply buttons.
        int type = intent.getIntExtra("type",1);

        queue = VolleySingleton.getInstance(getApplicationContext()).getRequestQueue();
        connectDatabase = new ConnectDatabase(getApplicationContext());

        //If status is 'unviewed'(0), then update status in Database
        if(status==0){
            connectDatabase.UpdateNotStatus(not_id,1);
        }


        TextView title = (TextView) findViewById(R.id.title);
        TextView content = (TextView) findViewById(R.id.content);
        TextView receive_dt = (TextView)findViewById(R.id.receive_datetime);
        TextView notification_status = (TextView)findViewById(R.id.notification_status);

        content.setMovementMethod(new ScrollingMovementMethod());
        cancel = (Button) findViewById(R.id.cancel_button);
        yes = (Button)findViewById(R.id.yes_button);
        no = (Button)findViewById(R.id.no_button);


        title.setText(txt_title);

        //If status is 'replied yes'(2) or 'replied no'(3), show the earlier reply; otherwise hide the status text
        if(status == 2){
            notification_status.setText("You have already replied with YES!");
            // A green color given as a hex string.
            notification_status.setTextColor(Color.parseColor("#007F0E"));
        }
        else if(status == 3){
            notification_status.setText("You have already replied with NO!");
            notification_status.setTextColor(Color.RED);
        }
        else{
            notification_status.setVisibility(View.GONE);
        }

        content.setText(txt_content);
        receive_dt.setText("Received at "+receive_dt_str);

        //If type is 1, hide 'Yes' and 'No' buttons
        if(type==1){
            yes.setVisibility(View.GONE);
            no.setVisibility(View.GONE);
        }

        bindEvents(not_id);
    }

    public void bindEvents(final String not_id){

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel opens CareerActivity on its second tab instead of just closing this
                // screen.
                Intent a = new Intent(getApplicationContext(), CareerActivity.class);
                a.putExtra("tab_two", "1");
                startActivity(a);
                finish();
            }
        });

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendNotReply(not_id,"YES");
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendNotReply(not_id,"NO");

            }
        });
    }

    /**
     * Builds the reply parameters from the "token" saved by LoginActivity and hands them to
     * readPost, passing the reply so the success listener can pick the new status.
     */
    public void sendNotReply(String not_id,String reply){

        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("Connect", MODE_PRIVATE);
        String access_token = sharedPreferences.getString("token",null);
        sharedPreferences.getString("user",null);

        map.put("access_token",access_token);
        map.put("notification_id",not_id);
        map.put("notification_answer",reply);

        readPost(GlobalConstants.SERVER + "/app.recursive/web.college.static/api/notify/interactive/response", map,reply);
    }

    /**
     * Posts the reply. Only on success is the local status changed and the user sent back, so a
     * failed post leaves the screen and the database as they were.
     */
    public void readPost(String url, final HashMap<String, String> map, final String reply) {

        Log.d("logger - NotificationD", "Read from: " + url + " using parameters: "+map.keySet());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        Log.d("logger - NoficationDesc", "Notification Reply Response: " + response.toString());

                        // YES maps to 2 and NO to 3. Any other reply would store 0, but the shown
                        // callers pass only these two.
                        int new_status = 0;

                        if(reply.equalsIgnoreCase("YES")){
                            new_status=2;
                        }
                        else if(reply.equalsIgnoreCase("NO")){
                            new_status=3;
                        }

                        // The id is read back from the map rather than passed in, so it matches
                        // what was sent.
                        connectDatabase.UpdateNotStatus(map.get("notification_id"), new_status);
                        Intent a = new Intent(getApplicationContext(), CareerActivity.class);
                        a.putExtra("tab_two", "1");
                        startActivity(a);
                        finish();
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are only logged; the user stays on this screen and can tap YES or
                        // NO again.
                        try{
                            Log.e("logger - NotificationF", "Error while fetching notificaiton: "+ new String(error.networkResponse.data));
                        }catch (Exception e){

                        }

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
}
