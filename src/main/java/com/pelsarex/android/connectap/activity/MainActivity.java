/*
 * First sign-in screen: takes a roll number and checks with the server whether a profile exists
 * for it. Tapping next runs getToken, which fetches a token, stores it encrypted under
 * "TokenMainActivity" in the "Connect" preferences, and then calls CheckProfileExist.
 * CheckProfileExist saves the roll number in Global and posts it with the token through readPost.
 * A response with a name sends the user to UserVerifiyActivity to sign up. The error "This person
 * has a profile" sends them to LoginActivity, which reads the same token and roll number. Other
 * failures restore the next arrow and hide the loader.
 */
package com.pelsarex.android.connectap.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.pelsarex.android.connectap.encryptionAndDecryption.RijndaelCrypt;
import com.pelsarex.android.connectap.signupprocess.UserVerifiyActivity;
import com.pelsarex.android.connectap.utils.CommonUtils;
import com.pelsarex.android.connectap.utils.FontClass;
import com.pelsarex.android.connectap.utils.Global;
import com.pelsarex.android.connectap.utils.GlobalConstants;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class MainActivity extends Activity implements View.OnClickListener {

    private EditText enter_email_editText;
    private TextView create_and_public_txtView;
    private ImageView next_imageView;
    private String str_roll_no,str_name;
    private GifImageView loader_image;
    private LinearLayout main_relative_layout;
    private ProgressDialog progressDialog;
    private View view_line;
    /**
     * clickable makes the reveal animation run only on the first tap of the field; later taps do
     * nothing.
     */
    private boolean clickable = true;
    private SharedPreferences sharedpreferences;


    /**
     * Set to the application context in each onCreate.
     */
    public static Context context_public;
    /**
     * Holds the encrypted token read back from preferences, not a password.
     */
    private String encPassword_mString;

    /**
     * One map is reused across attempts; each check overwrites the same two keys.
     */
    private HashMap<String, String> map = new HashMap<String, String>();
    private RequestQueue queue;
    private Global global;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context_public = getApplicationContext();
        global = (Global) getApplicationContext();
        queue = VolleySingleton.getInstance(this).getRequestQueue();

        main_relative_layout = (LinearLayout) findViewById(R.id.main_relative_layout);
        FontClass.overrideFonts(MainActivity.this, main_relative_layout);

        init();
    }

    public void init() {

        sharedpreferences = getSharedPreferences("Connect", MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedpreferences.edit();

        // Each launch of this screen resets "notifi" to an empty string.
        editor.putString("notifi","");
        editor.commit();


        str_roll_no= sharedpreferences.getString("mobile",null);

        enter_email_editText = (EditText) findViewById(R.id.enter_roll_number_editText);
        create_and_public_txtView = (TextView) findViewById(R.id.create_and_public_txtView);

        next_imageView = (ImageView) findViewById(R.id.next_imageView);
         view_line= findViewById(R.id.view_line);
        enter_email_editText.setOnClickListener(this);
        next_imageView.setOnClickListener(this);
        loader_image = (GifImageView)findViewById(R.id.loader_image);
        loader_image.setVisibility(View.GONE);
        try {
            GifDrawable gifDrawable = new GifDrawable( getResources(), R.drawable.loader );
            loader_image.setImageDrawable(gifDrawable);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_imageView:
                // length counts characters, so whitespace-only input passes this check.
                if (enter_email_editText.length() == 0) {
                    Toast.makeText(MainActivity.this, "Please Enter Roll Number", Toast.LENGTH_SHORT).show();
                } else {
                    next_imageView.setVisibility(View.GONE);
                    loader_image.setVisibility(View.VISIBLE);
                    // The calls are chained: getToken's success listener calls CheckProfileExist,
                    // which sends the profile check only after the token is stored.
                    getToken();
                }
                break;

            case R.id.enter_roll_number_editText:
                if (clickable) {
                    clickable = false;
                    create_and_public_txtView.setVisibility(View.GONE);
                    Animation slide_up = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_up);
                    enter_email_editText.startAnimation(slide_up);
                    view_line.setVisibility(View.GONE);
                    next_imageView.setVisibility(View.VISIBLE);

                }
                break;
            default:
                break;
        }
    }

    public void CheckProfileExist(){
        // Reads the "Connect" file again to get the token getToken has just committed.
        sharedpreferences = getSharedPreferences("Connect", MODE_PRIVATE);

        encPassword_mString = sharedpreferences.getString("TokenMainActivity",null);
        // The roll number stored in Global here is the one LoginActivity later shows and sends.
        global.setRollNo(enter_email_editText.getText().toString());
        map.put("token",encPassword_mString);
        map.put("roll_number",global.getRollNo());
        readPost(GlobalConstants.SERVER + "/app.recursive/api.signup/profile/create/step1",map);
    }

    public void getToken(){
        // A GET with no body; the token is expected in the "token" field of the JSON reply.
        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, GlobalConstants.SERVER + "/app.connect.api.createprofile/token", null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("logger - MainActivity","Token response received");
                        try {

                            SharedPreferences.Editor editor = sharedpreferences.edit();
                            // The token is encrypted with RijndaelCrypt before storing. A missing
                            // "token" field or a failure in encrypt lands in the catch, which
                            // restores the arrow without sending the profile check.
                            editor.putString("TokenMainActivity",RijndaelCrypt.encrypt(response.getString("token"), "YOUR_AES_KEY_16B"));
                            editor.commit();

                            // Called only after commit, so CheckProfileExist reads the new token.
                            CheckProfileExist();
                        } catch (Exception e) {
                            Log.d("logger - MainActivity",e.toString());
                            next_imageView.setVisibility(View.VISIBLE);
                            loader_image.setVisibility(View.GONE);
                        }

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.d("logger - MainActivity",error.toString());
                        next_imageView.setVisibility(View.VISIBLE);
                        loader_image.setVisibility(View.GONE);
                    }
                }
        );
        queue.add(getRequest);
    }

    public void readPost(String url, final HashMap<String, String> map) {


        Log.d("logger - MainActivity", "Sending Request to: " + url + "\nParameters: "+map.keySet());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // The loader is reset before parsing, so the arrow returns even if the
                        // body is unusable.
                        next_imageView.setVisibility(View.VISIBLE);
                        loader_image.setVisibility(View.GONE);

                        Log.d("logger - MainActivity", response.toString());

                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        // "roll" is committed together with "name" only when the body has a name.
                        // Otherwise the empty catch leaves both unsaved and the user stays on this
                        // screen.
                        editor.putString("roll",enter_email_editText.getText().toString());

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String name = jsonObject.getString("name");
                            editor.putString("name", name);
                            editor.commit();

                                Log.i("logger - MainActivity", "Redirecting to Signup Activity");
                                Intent i = new Intent(MainActivity.this, UserVerifiyActivity.class);
                                startActivity(i);
                                finish();
                            } catch (Exception e) {

                        }

                        // Global keeps the raw body of the last profile-check response.
                        global.setResponse(response);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // This block only logs. When no response arrived, networkResponse is null,
                        // and the exception triggers CommonUtils.showToast instead.
                        try{
                            Log.e("logger - MainActivity", new String(error.networkResponse.data));
                        }catch (Exception e){
                            CommonUtils.showToast(getApplicationContext());
                        }

                        try{

                            JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data));
                            final String errormsg=jsonObject.getString("errormsg");
                            Log.e("logger - MainActivity", errormsg);
                            // Only this exact message, ignoring case, means the account exists and
                            // routes to login. Any other errormsg is reported as an unknown roll
                            // number.
                            if(errormsg.equalsIgnoreCase("This person has a profile")){
                                Log.i("logger - MainActivity", "Redirecting to Login Activity");
                                Intent a = new Intent(getApplicationContext(), LoginActivity.class);
                                startActivity(a);
                                finish();
                            }
                            else{
                                Toast.makeText(MainActivity.this,"Roll Number Not Found",Toast.LENGTH_SHORT).show();
                                next_imageView.setVisibility(View.VISIBLE);
                                loader_image.setVisibility(View.GONE);
                            }

                        }catch (Exception e){
                            next_imageView.setVisibility(View.VISIBLE);
                            loader_image.setVisibility(View.GONE);
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these as form parameters in the POST body.
                return map;
            }

        };

        queue.add(stringRequest);
    }



}
