/*
 * Collects marks for three subjects during signup and sends them to the server for checking. On
 * start, init wires the views and the loader GIF, and userData reads the first three
 * subject/semester entries that UserVerifiyActivity stored in Global. Tapping next checks that all
 * three fields are filled, then getSemSubject fetches a token, encrypts it and hands the form to
 * readPost. readPost posts it and, on success, stores the reply in Global and opens
 * CongratsActivity. The field map and the Global listing and response are the state shared across
 * these steps.
 */
package com.pelsarex.android.connectap.signupprocess;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.pelsarex.android.connectap.utils.VolleySingleton;
import com.pelsarex.android.connectap.R;
import com.pelsarex.android.connectap.activity.MainActivity;
import com.pelsarex.android.connectap.encryptionAndDecryption.RijndaelCrypt;
import com.pelsarex.android.connectap.utils.FontClass;
import com.pelsarex.android.connectap.utils.Global;
import com.pelsarex.android.connectap.utils.GlobalConstants;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class SecurityActivity extends Activity implements View.OnClickListener{
    private RequestQueue queue;
    /**
     * The next button and the loader GIF take turns: one is hidden while the other is shown during
     * the token request.
     */
    private ImageView security_next_imageView,backbtn_security;
    private TextView security_gobackText;
    private EditText sem_txtView1,sem_txtView2,sem_txtView3;
    private LinearLayout success_layout,e103_layout;
    /**
     * Parallel values for entries 0 to 2: typed marks (str_edt*), semesters (s*_str_sem) and
     * subject names (str_sub_*). Index 0 of each always refers to the same subject.
     */
    private String str_edt1_sem,str_edt2_sem,str_edt3_sem,s1_str_sem,s2_str_sem,s3_str_sem,str_sub_one,str_sub_two,str_sub_three;
    /**
     * Reused across submissions; each put overwrites the previous value for that key.
     */
    private HashMap<String, String> map = new HashMap<String, String>();
    /**
     * Set to 1 when userData loaded all three entries, and 0 when it fell back to the error
     * layout.
     */
    private int v2Check103;
    private String encPassword_mString;

    private GifImageView loader_image;
    private Global global;
    private RelativeLayout security_main_relative_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("Path","SecurityActivity.java");
        // Pans the window when the keyboard opens, so the focused mark field stays visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.security_layout);
        global = (Global) getApplicationContext();
        // Takes the app-wide Volley queue, so both requests here run on the shared queue.
        queue = VolleySingleton.getInstance(this).getRequestQueue();
        security_main_relative_layout=(RelativeLayout)findViewById(R.id.security_main_relative_layout);
        FontClass.overrideFonts(this,security_main_relative_layout);
        init();
        userData();
    }

    public void init(){
        security_next_imageView = (ImageView)findViewById(R.id.security_next_imageView);
        security_next_imageView.setOnClickListener(this);
        success_layout = (LinearLayout)findViewById(R.id.success_layout);
        e103_layout = (LinearLayout)findViewById(R.id.e103_layout);
        sem_txtView1 = (EditText)findViewById(R.id.sem_txtView1);
        sem_txtView2 = (EditText)findViewById(R.id.sem_txtView2);
        sem_txtView3 = (EditText)findViewById(R.id.sem_txtView3);
        loader_image = (GifImageView)findViewById(R.id.loader_image);
        loader_image.setVisibility(View.GONE);
        security_gobackText = (TextView)findViewById(R.id.security_gobackText);
        security_gobackText.setOnClickListener(this);
        backbtn_security = (ImageView)findViewById(R.id.backbtn_security);
        backbtn_security.setOnClickListener(this);
        // Building the GIF can throw, and then the loader view has no drawable; the rest of the
        // screen still works.
        try {
            GifDrawable gifDrawable = new GifDrawable(getResources(), R.drawable.loader);
            loader_image.setImageDrawable(gifDrawable);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs at least three entries in Global's sem listing, each with "subject" and "semester"
     * keys. For example, subject "maths" and semester "2" give the hint "MATHS - SEM 2".
     */
    public void userData(){
        try {
            sem_txtView1.setHint(global.getSem_listing().get(0).get("subject").toUpperCase()+" - SEM "+global.getSem_listing().get(0).get("semester"));
            sem_txtView2.setHint(global.getSem_listing().get(1).get("subject").toUpperCase() + " - SEM " + global.getSem_listing().get(1).get("semester"));
            sem_txtView3.setHint(global.getSem_listing().get(2).get("subject").toUpperCase() + " - SEM " + global.getSem_listing().get(2).get("semester"));
            s1_str_sem = global.getSem_listing().get(0).get("semester");
            s2_str_sem = global.getSem_listing().get(1).get("semester");
            s3_str_sem = global.getSem_listing().get(2).get("semester");
            str_sub_one = global.getSem_listing().get(0).get("subject");
            str_sub_two = global.getSem_listing().get(1).get("subject");
            str_sub_three = global.getSem_listing().get(2).get("subject");
            // Reached only if all three entries were read without an exception.
            v2Check103 = 1;
        }catch(Exception e){

            Log.e("SecurityActivity","Exception: "+e.toString());
            v2Check103 = 0;
            success_layout.setVisibility(View.GONE);
            ImageView backbtn_security =(ImageView)findViewById(R.id.backbtn_security);
            backbtn_security.setVisibility(View.GONE);
            e103_layout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.security_next_imageView:
                str_edt1_sem = sem_txtView1.getText().toString();
                str_edt2_sem = sem_txtView2.getText().toString();
                str_edt3_sem = sem_txtView3.getText().toString();
                // Trimming first means input made only of spaces, such as "  ", counts as empty
                // and shows the toast.
                if(str_edt1_sem.trim().equalsIgnoreCase("") || str_edt2_sem.trim().equalsIgnoreCase("") || str_edt3_sem.trim().equalsIgnoreCase("")  ){
                    Toast.makeText(this, "All fields are mandatory!", Toast.LENGTH_SHORT).show();

                }else{
                    // Hides the button while the request runs, so it cannot be tapped again until
                    // a callback restores it.
                    security_next_imageView.setVisibility(View.GONE);
                    loader_image.setVisibility(View.VISIBLE);
                    getSemSubject();
                }
                break;
            // Goes back to the identity confirmation screen, using the same slide animation as the
            // go-back text.
            case R.id.backbtn_security:
                Intent i2 = new Intent(getApplicationContext(), UserVerifiyActivity.class);
                startActivity(i2);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                finish();
                break;
            case R.id.security_gobackText:
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                finish();
                break;
        }

    }

    // Fetches a token, encrypts it and posts it together with the entered marks for verification.
    public void getSemSubject(){
        // Two-step submission: this GET must succeed first, because its token becomes the "token"
        // form field of the marks POST.
        String url = GlobalConstants.SERVER + "/connect.api.createprofile/token";
        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Response", response.toString());
                try {
                    System.out.println("str_edt1_sem---" + str_edt1_sem + str_edt2_sem + str_edt3_sem);
                    System.out.println("s1_subject_name---" + str_sub_one + "--" + str_sub_two+"--"+str_sub_three);
                    // Encrypts the server's "token" value with RijndaelCrypt under a fixed key
                    // string. If the field is missing, JSONException skips the whole POST.
                    encPassword_mString = RijndaelCrypt.encrypt(response.getString("token"),"KEY128_PLACEHOLD");
                    map.put("token",encPassword_mString);
                    // Roll number comes from Global, not from this screen.
                    map.put("roll_number",global.getRollNo());
                    map.put("s1_subject_name",str_sub_one);
                    map.put("s2_subject_name",str_sub_two);
                    map.put("s3_subject_name",str_sub_three);

                    map.put("s1_subject_sem",s1_str_sem);
                    map.put("s2_subject_sem",s2_str_sem);
                    map.put("s3_subject_sem",s3_str_sem);
                    map.put("s1_subject_marks",str_edt1_sem);
                    map.put("s2_subject_marks",str_edt2_sem);
                    map.put("s3_subject_marks",str_edt3_sem);
                    // This local url shadows the token URL; it is the marks endpoint.
                    String url = GlobalConstants.SERVER + "/signup.recursive/api.signup/verify/marks";
                    readPost(url,map);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs once readPost has queued the POST, or after a JSON failure, so the next
                // button comes back before the marks reply arrives.
                security_next_imageView.setVisibility(View.VISIBLE);
                loader_image.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d("Response", error.toString());
                // A failed token fetch shows a toast and restores the button so the user can
                // retry.
                Toast.makeText(SecurityActivity.this, "Error 104: Not Defined!", Toast.LENGTH_SHORT).show();
                security_next_imageView.setVisibility(View.VISIBLE);
                loader_image.setVisibility(View.GONE);
            }
        });

        queue.add(getRequest);
    }

    /**
     * Posts the map as form parameters and leaves the screen only on a successful reply.
     */
    public void readPost(String url, final HashMap<String, String> map)
    {
        StringRequest myReq = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {

                        Log.d("marksverify", "Sending Matks Response: "+response.toString());
                        Intent i2 = new Intent(getApplicationContext(), CongratsActivity.class);
                        startActivity(i2);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                        // finish() only schedules closing this activity, so the next line still
                        // stores the reply in Global.
                        finish();
                        global.setResponse(response);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Without a network response, for example on a timeout or no connection,
                        // only the error is logged.
                        if (error.networkResponse == null) {
                            Log.e("marksverify", error.toString());
                            return;
                        }
                        Log.e("marksverify",new String(error.networkResponse.data));
                        // An HTTP error body is stored in the same Global response slot that a
                        // success writes, but no screen change follows.
                        global.setResponse(new String(error.networkResponse.data));
                    }
                })
        {
            @Override
            protected Map<String,String> getParams(){

                Map<String,String> params = map;
                return params;
            }
        };
        queue.add(myReq);
    }
}
