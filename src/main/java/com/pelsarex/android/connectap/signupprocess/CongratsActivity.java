/*
 * Signup step that collects a mobile number and email, then asks the server to send an OTP.
 * onClick checks both fields and calls getOTP, which GETs a token, encrypts it with RijndaelCrypt
 * and hands the token and mobile number to readPost. readPost POSTs them to the OTP endpoint,
 * saves mobile and email to the "Connect" preferences, and opens OTPActivity when the reply's
 * status is "Successful". The two requests are chained, so the POST is sent only after a token
 * arrives.
 */
package com.pelsarex.android.connectap.signupprocess;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.pelsarex.android.connectap.utils.CommonUtils;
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

/**
 * To Get Mobile No. and Email
 * 
 */
public class CongratsActivity extends Activity implements View.OnClickListener {
	private ImageView congrts_next_imageView;
	private RelativeLayout congrts_main_relative_layout;
	private EditText edit_mob, edit_email;
	private RequestQueue queue;
	/**
	 * Shared request body: getOTP fills it and readPost's getParams returns it, so later taps
	 * overwrite the same keys.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private String str_mob, str_email;
	private GifImageView loader_image;
	private Global global;
	private SharedPreferences sharedpreferences;
	/**
	 * Encrypted token from the latest token response; it is the value sent as "token".
	 */
	private String encPassword_mString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.congrts_layout);
		global = (Global) getApplicationContext();
		queue = VolleySingleton.getInstance(this).getRequestQueue();
		congrts_main_relative_layout = (RelativeLayout) findViewById(R.id.congrts_main_relative_layout);
		FontClass.overrideFonts(this, congrts_main_relative_layout);
		init();
	}

	public void init() {
		sharedpreferences = getSharedPreferences("Connect", MODE_PRIVATE);
		congrts_next_imageView = (ImageView) findViewById(R.id.congrts_next_imageView);
		edit_mob = (EditText) findViewById(R.id.mobileno_editText);
		edit_email = (EditText) findViewById(R.id.email_address_editText);
		congrts_next_imageView.setOnClickListener(this);
		loader_image = (GifImageView) findViewById(R.id.loader_image);
		loader_image.setVisibility(View.INVISIBLE);
		try {
			GifDrawable gifFromResource = new GifDrawable(getResources(),
					R.drawable.loader);
			loader_image.setImageDrawable(gifFromResource);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.congrts_next_imageView:
			str_email = edit_email.getText().toString();
			str_mob = edit_mob.getText().toString();
			// Fields are trimmed only for this check, so whitespace-only input is refused, but the
			// untrimmed text is what gets sent and saved.
			if (str_email.trim().equalsIgnoreCase("")
					|| str_mob.trim().equalsIgnoreCase("")) {
				Toast.makeText(this, "Please enter your contact details!",
						Toast.LENGTH_SHORT).show();
			} else {
				loader_image.setVisibility(View.VISIBLE);
				// The next button is hidden while a request is in flight so it can't be tapped
				// again; both token callbacks show it again.
				congrts_next_imageView.setVisibility(View.GONE);
				getOTP();
			}
			break;
		}

	}

	public void getOTP() {
		String url = GlobalConstants.SERVER + "/app.api.createprofile/token";
		JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET,url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.d("Response", response.toString());
						try {
							 // Encrypt the server-issued token before sending it with the OTP request
							 encPassword_mString = RijndaelCrypt.encrypt(response.getString("token"), "REPLACE_WITH_KEY");
							 System.out.println("login_credential---"+str_mob);
							 map.put("token", encPassword_mString);
							 map.put("mobile_number", str_mob);
							 readPost(GlobalConstants.SERVER + "/app.recursive/api.signup/verify/otp",map);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs once the token step ends, before the OTP POST answers, so the
						// button is usable again while that request is still pending.
						loader_image.setVisibility(View.GONE);
						congrts_next_imageView.setVisibility(View.VISIBLE);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d("Response", error.toString());
						loader_image.setVisibility(View.GONE);
						congrts_next_imageView.setVisibility(View.VISIBLE);

					}
				});
		queue.add(getRequest);
	}
	public void readPost(String url, final HashMap<String, String> map) {

		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("Response otp", response.toString());
						// Mobile and email are saved before the status is checked, so they are
						// stored even when the server answers with a failure status.
						SharedPreferences.Editor editor = sharedpreferences.edit();
						editor.putString("mobile", str_mob);
						editor.putString("email", str_email);
						editor.commit();
						JSONObject json;
						try {
							json = new JSONObject(response);
							String status = json.getString("status");
							// Only a status of "Successful", in any letter case, moves on to
							// OTPActivity; other statuses show "Try Again", and a body that isn't
							// JSON or lacks status is ignored silently.
							if(status.equalsIgnoreCase("Successful")){
								Intent i = new Intent(CongratsActivity.this, OTPActivity.class);  
								startActivity(i);
								overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
								finish();
								
							}
							else{
								Toast.makeText(CongratsActivity.this, "Try Again", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							
						}
						
						
						// Stored on Global for every successful response, after navigation has
						// been started.
						global.setResponse(response);

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						try{
							// With no network response, reading its data throws and
							// CommonUtils.showToast runs instead; otherwise the body is logged and
							// also stored below.
							Log.e("response otp error",
									new String(error.networkResponse.data));
						}catch(Exception e){
							CommonUtils.showToast(getApplicationContext());
						}
						
						if (error.networkResponse != null) {
							global.setResponse(new String(error.networkResponse.data));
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

}
