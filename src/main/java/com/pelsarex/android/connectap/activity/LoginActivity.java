/*
 * Second step of sign-in: shows the roll number kept in the Global application object, takes a
 * password, gets a GCM push registration id on a background task, and then posts the credentials
 * to the login API. Tapping the arrow starts RegisterGcmId. Only when that task yields an id does
 * onPostExecute store it in the "Connect_gcm" preferences and call getLoginResponse. That method
 * reads the id back, along with the encrypted token MainActivity saved under "TokenMainActivity"
 * in "Connect". readPost's success listener replaces the "Connect" preferences with the returned
 * profile and routes to skill selection or the buddies screen. Failures restore the arrow through
 * error_DefaultIcons.
 */
package com.pelsarex.android.connectap.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelsarex.android.connectap.utils.VolleySingleton;
import com.pelsarex.android.connectap.R;
import com.pelsarex.android.connectap.signupprocess.ConfirmPasswordActivity;
import com.pelsarex.android.connectap.skill.SearchSkillsActivity;
import com.pelsarex.android.connectap.utils.FontClass;
import com.pelsarex.android.connectap.utils.Global;
import com.pelsarex.android.connectap.utils.GlobalConstants;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class LoginActivity extends Activity implements View.OnClickListener {

    /**
     * str_rollNo is copied from Global in init and sent as login_credential. str_edt_pass is read
     * when the request is built and is hashed only after a successful login.
     */
    private String str_rollNo,str_edt_pass;
    private TextView txt_rollNo;
    private ImageView login_next_imageView;
    private GifImageView loader_image;
    private EditText edit_password;
    private TextView forgot_txtView;
    /**
     * Despite the name, this holds the encrypted token that MainActivity stored, not a password;
     * it is sent as "token".
     */
    private String encPassword_mString;

    GoogleCloudMessaging gcm;
    /**
     * regid is overwritten by getGcm_id on each successful register call, and RegisterGcmId
     * returns it as its result.
     */
    private String regid,gcm_id;
    /**
     * "Connect" holds the session and profile, while "Connect_gcm" holds only the push id. Because
     * they are separate files, the editor.clear() done on login leaves gcm_id in place.
     */
    private SharedPreferences sharedpreferences,sharedpreferences_gcm;
    /**
     * Shared with RegisterGcmId and reset at the start of each doInBackground.
     */
    private int retryCount=0;

    private Global global;
    /**
     * One map is reused for every attempt; each call to getLoginResponse overwrites the same five
     * keys, so a retry sends the latest values.
     */
    private HashMap<String, String> map = new HashMap<String, String>();
    private RequestQueue queue;
    private RelativeLayout login_main_relative_layout;
    View view_line;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        setContentView(R.layout.sign_in_layout);

        // The application object must be a Global, or this cast throws ClassCastException.
        global = (Global) getApplicationContext();
        queue = VolleySingleton.getInstance(this).getRequestQueue();

        login_main_relative_layout = (RelativeLayout) findViewById(R.id.sign_in_main_relative_layout);
        FontClass.overrideFonts(LoginActivity.this, login_main_relative_layout);

        init();
    }

    public void init() {

        sharedpreferences_gcm = getSharedPreferences("Connect_gcm", MODE_PRIVATE);
        view_line= (View) findViewById(R.id.viewLine);

        loader_image = (GifImageView) findViewById(R.id.loader_image);
        // The loader stays hidden until a login attempt; INVISIBLE keeps its layout space, so the
        // other views do not shift when it appears.
        loader_image.setVisibility(View.INVISIBLE);

        // If the gif cannot be loaded, the exception is only printed and the loader view shows
        // nothing.
        try {
            GifDrawable gifDrawable = new GifDrawable(getResources(), R.drawable.loader);
            loader_image.setImageDrawable(gifDrawable);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        sharedpreferences = getSharedPreferences("Connect", MODE_PRIVATE);
        // This value is set by MainActivity.CheckProfileExist from the text the user entered
        // before being routed here.
        str_rollNo=global.getRollNo();

        txt_rollNo = (TextView) findViewById(R.id.email_editText);
        edit_password = (EditText) findViewById(R.id.password_editText);
        login_next_imageView = (ImageView) findViewById(R.id.login_next_imageView);
        login_next_imageView.setOnClickListener(this);
        forgot_txtView= (TextView) findViewById(R.id.forgot_txtView);
        txt_rollNo.setText( str_rollNo);


        forgot_txtView.setOnClickListener(this);
        // Tapping the roll number returns to MainActivity so a different number can be entered.
        txt_rollNo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.email_editText:
                Intent intent = new Intent(LoginActivity.this,MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_right);
                // finish removes this screen, so Back from MainActivity does not return to a stale
                // roll number.
                finish();
                break;

            case R.id.login_next_imageView:
                try{
                    Log.d("logger - LoginActivity", "Registering new GCM");
                    // No login request is sent here; it starts only when
                    // RegisterGcmId.onPostExecute receives a non-null id. The catch only shows a
                    // toast if starting the task throws.
                    new RegisterGcmId().execute();
                }catch (Exception e){
                    Toast.makeText(LoginActivity.this,"Cannot Register you on GCM!",Toast.LENGTH_SHORT).show();
                }
                // The arrow and line are swapped for the loader at once; error_DefaultIcons or
                // navigating away undoes this.
                loader_image.setVisibility(View.VISIBLE);
                view_line.setVisibility(View.INVISIBLE);
                login_next_imageView.setVisibility(View.INVISIBLE);
                break;
            case R.id.forgot_txtView:
                Intent j = new Intent(LoginActivity.this, ConfirmPasswordActivity.class);
                startActivity(j);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            default:
                break;

        }
    }
    public void getLoginResponse(){

        // onPostExecute committed this value just before calling here, so it equals the id the
        // task returned.
        gcm_id = sharedpreferences_gcm.getString("gcm_id",null);

        str_edt_pass=edit_password.getText().toString();
        encPassword_mString = sharedpreferences.getString("TokenMainActivity", null);
        Log.d("logger - LoginActivity", "Token present: "+(encPassword_mString != null));
        map.put("token",encPassword_mString);
        map.put("login_credential", str_rollNo);
        map.put("login_password", str_edt_pass);

        map.put("push_id",gcm_id);
        map.put("push_type","android");
        // readPost is asynchronous; the outcome is handled in its listeners, not by this method.
        readPost(GlobalConstants.SERVER + "/app.recursive/api.login/authenticate/profile",map);

    }

    /**
     * Called on every failure path so the user can tap the arrow again.
     */
    public void error_DefaultIcons(){
        loader_image.setVisibility(View.INVISIBLE);
        login_next_imageView.setVisibility(View.VISIBLE);
    }




    public void readPost(String url, final HashMap<String, String> map) {

        // Only the parameter names are logged, not their values.
        Log.d("logger - LoginActivity", "Trying to Login. Sending Request @ " + url + "\nParameters: "+map.keySet());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {

                        Log.d("logger - LoginActivity", "Login API Response received, length: "+response.length());

                        try {
                            // A non-JSON body, any missing field, or a non-integer "skills" throws
                            // and jumps to the catch. Preferences are written only after all
                            // eleven reads succeed, so a partial profile is never saved.
                            JSONObject jsonObject=new JSONObject(response);
                            String id=jsonObject.getString("id");
                            String first_name=jsonObject.getString("first_name");
                            String last_name=jsonObject.getString("last_name");
                            String email=jsonObject.getString("email");
                            String phone=jsonObject.getString("phone");
                            String access_token=jsonObject.getString("access_token");
                            int skills=jsonObject.getInt("skills");
                            String profile_picture=jsonObject.getString("profile_picture");
                            String batch=jsonObject.getString("batch");
                            String course=jsonObject.getString("course");
                            String college=jsonObject.getString("college");

                            SharedPreferences.Editor editor = sharedpreferences.edit();
                            // clear removes every key already in "Connect", including
                            // "TokenMainActivity" and the "name" and "notifi" entries MainActivity
                            // wrote. Afterwards the file holds only the keys put below.
                            editor.clear();
                            editor.putString("roll",global.getRollNo());
                            editor.putString("token",access_token);

                            editor.putString("user",id);  // Store user id in shared preferences
                            // only a SHA-256 digest of the password is kept, never the password itself
                            editor.putString("password",Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(str_edt_pass.getBytes("UTF-8")), Base64.NO_WRAP));

                            editor.putString("batch", batch);
                            editor.putString("course", course);
                            // The profile picture value is stored under the key "server".
                            editor.putString("server", profile_picture);
                            editor.putString("phone", phone);
                            editor.putString("clg", college);
                            editor.putString("email", email);
                            editor.putString("first", first_name);
                            editor.putString("last", last_name);
                            // commit writes synchronously, so the next activity reads the new
                            // values.
                            editor.commit();

                            // Fewer than five skills (for example 3) sends the user to
                            // SearchSkillsActivity to pick more; 5 or more goes straight to
                            // BuddiesActivity.
                            if(skills<5){
                                Log.d("logger - LoginActivity", "Skills < 5. Sending to Choose Skills Activity.");
                                Intent i = new Intent(LoginActivity.this, SearchSkillsActivity.class);
                                startActivity(i);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);

                                finish();

                            }
                            else{
                                Log.d("logger - LoginActivity", "Everything done. Sending to Buddies Activity!");
                                Intent i = new Intent(LoginActivity.this, BuddiesActivity.class);
                                startActivity(i);
                                overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_right);

                                finish();

                            }
                        } catch (Exception e) {
                            error_DefaultIcons();
                            Toast.makeText(LoginActivity.this,"Server Error! Try again after some time.",Toast.LENGTH_SHORT).show();
                        }
                        // This runs after both success and parse failure, so Global holds the raw
                        // body of the latest login response either way.
                        global.setResponse(response);

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley calls this for a non-success status or when no response arrives;
                        // the generic toast is shown in every case.
                        error_DefaultIcons();
                        Toast.makeText(LoginActivity.this,"Server Error! Try again after some time.",Toast.LENGTH_SHORT).show();
                        try{
                            // When no response arrived, error.networkResponse is null; the
                            // resulting exception goes to the catch, and only the generic toast
                            // remains.
                            Log.e("logger - LoginActivity", "Error while calling Login API: " + new String(error.networkResponse.data));
                            JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data));
                            final String errormsg=jsonObject.getString("errormsg");
                            // A second, specific toast follows the generic one only when errormsg
                            // matches "Password Incorrect", ignoring case.
                            if(errormsg.equalsIgnoreCase("Password Incorrect")){
                                Toast.makeText(LoginActivity.this,"Incorrect Password",Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            Log.d("logger - LoginActivity", "Error while parsing Login Error Response: " + e.toString());
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley reads these as form parameters when it builds the POST body.
                return map;
            }

        };
        queue.add(stringRequest);
    }


    /**
     * The register call blocks on the network, so it runs in doInBackground, off the UI thread.
     */
    class RegisterGcmId extends AsyncTask<String,Void,String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            Log.d("logger - LoginActivity", "Looping until GCM is received ...");
            // Resetting here gives each tap a fresh retry budget.
            retryCount=0;
            // Each pass calls getGcm_id in the condition and again in the body. Passes with
            // retryCount 0 through 9 each pause one second, so after ten pauses (about 10 s) the
            // eleventh pass returns null.
            while (getGcm_id() == null) {
                regid = getGcm_id();

                if (retryCount == 10) {
                    Log.e("logger - LoginActivity", "Made 10 retries. Exiting ...");
                    // icons are reset in onPostExecute on the UI thread
                    return null;
                }
                try {
                    Thread.sleep(1000);  //Pause for 1 sec
                }catch (Exception e){
                    Log.e("logger - LoginActivity", "Cannot Sleep");
                }
                retryCount++;
            }
            // The loop exits only when a call in its condition succeeded, and that call already
            // wrote the id into the regid field.
            Log.d("logger - LoginActivity", "Received GCM ID of user: "+regid);
            return regid;
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the UI thread, so views and toasts can be touched here.
            if(result==null){
                error_DefaultIcons();
                Toast.makeText(LoginActivity.this,"Cannot Register you on GCM!",Toast.LENGTH_SHORT).show();
            }
            else {
                super.onPostExecute(result);

                // The id is committed before getLoginResponse, because that method reads it back
                // from these preferences.
                SharedPreferences.Editor editor = sharedpreferences_gcm.edit();
                editor.putString("gcm_id", result);
                editor.commit();
                getLoginResponse();
            }
        }
    }
    /**
     * Makes a blocking register call, so it must run off the UI thread. It returns the new id and
     * copies it into the regid field. On IOException it returns null and leaves the field
     * unchanged.
     */
    public String getGcm_id() {
        String regid = null;
        try{
            gcm = GoogleCloudMessaging.getInstance(LoginActivity.this);
            this.regid = gcm.register("YOUR_GCM_SENDER_ID");
            regid = this.regid;
        }
        catch (IOException ex) {
            Log.e("logger - LoginActivity", "Cannot receive GCM ID of user. Error details: "+ex.getMessage());
        }

        return regid;
    }
}
