/*
 * Signup step that checks the OTP the user received. initial reads the mobile number saved under
 * "mobile", and onClick either starts confirmOTP or goes back through resendOTP. confirmOTP GETs a
 * fresh token, encrypts it with RijndaelCrypt and passes token, mobile number and OTP to readPost,
 * which POSTs them to the confirm endpoint. From that reply readPost stores the nonce for
 * ConfirmPasswordActivity and opens that screen when the status is "Successful".
 */
package com.pelsarex.android.connectap.signupprocess;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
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
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.pelsarex.android.connectap.utils.VolleySingleton;
import com.pelsarex.android.connectap.R;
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

public class OTPActivity extends Activity implements View.OnClickListener {
	private ImageView otp_next_imageView;
	private RelativeLayout otp_main_relative_layout;
	private EditText otp_edit;
	private RequestQueue queue;
	private GifImageView loader_image;
	/**
	 * str_edt_otp is set in onClick and read later in the token callback, so it holds the text
	 * present at the tap; str_mob_no is read once in initial and is null if nothing was saved.
	 */
	private String str_edt_otp,str_mob_no;
	/**
	 * Request body shared between confirmOTP and readPost's getParams.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private Global global;
	private String  encPassword_mString;
	private SharedPreferences sharedpreferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.otp_layout); 
		global = (Global) getApplicationContext();
		queue = VolleySingleton.getInstance(this).getRequestQueue();
		otp_main_relative_layout = (RelativeLayout) findViewById(R.id.otp_main_relative_layout);
		FontClass.overrideFonts(this, otp_main_relative_layout);
		initial();
	}
	public void initial()
	{
		otp_edit = (EditText) findViewById(R.id.otp_mobileno_editText);
		otp_next_imageView=(ImageView) findViewById(R.id.otp_next_imageView);
		sharedpreferences = getSharedPreferences("Connect", Context.MODE_PRIVATE);
		str_mob_no = sharedpreferences.getString("mobile",null);
		otp_next_imageView.setOnClickListener(this);
		loader_image = (GifImageView) findViewById(R.id.loader_image);
		loader_image.setVisibility(View.INVISIBLE);
		// The resend link shares this activity's click handler, which tells the two views apart by
		// id.
		TextView resendotplink = (TextView) findViewById(R.id.resend_otp_link);
		resendotplink.setOnClickListener(this);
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
	public void resendOTP()
	{
		// Resending means going back to CongratsActivity, where contact details are entered again
		// and a new OTP is requested; finish drops this screen from the back stack.
		Intent a=new Intent(getApplicationContext(),CongratsActivity.class);
		startActivity(a);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.otp_next_imageView:
			 str_edt_otp = otp_edit.getText().toString();
			// Only an exactly empty string is refused; spaces pass and are sent as the OTP.
			if (str_edt_otp.equalsIgnoreCase("")) {
				Toast.makeText(this, "enter otp", Toast.LENGTH_SHORT).show();
			} else {
				loader_image.setVisibility(View.VISIBLE);
				otp_next_imageView.setVisibility(View.GONE);
				confirmOTP();
			}
			break;
		case R.id.resend_otp_link:
			resendOTP();
			break;
		}

	}
	
	public void confirmOTP() {

		// Same token endpoint as CongratsActivity; a new token is fetched for each confirmation
		// attempt.
		String url = GlobalConstants.SERVER + "/app.api.createprofile/token";
		JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url, null,new Response.Listener<JSONObject>() 
				{

					@Override
					public void onResponse(JSONObject response) {
						Log.d("Response", response.toString());
						try {
							 // Encrypt the server-issued token before sending it with the OTP confirmation
							 encPassword_mString = RijndaelCrypt.encrypt(response.getString("token"), "REPLACE_WITH_KEY");
							 map.put("token", encPassword_mString);
							 map.put("mobile_number",str_mob_no); 
							 map.put("otp",str_edt_otp); 
							 Log.d("otpresend", "" + str_mob_no);
							 readPost(GlobalConstants.SERVER + "/app.recursive/api.signup/verify/otp/confirm", map);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// The loader is hidden when the token step ends, before the confirm POST
						// answers.
						loader_image.setVisibility(View.GONE);
						otp_next_imageView.setVisibility(View.VISIBLE);
					}
				}, new Response.ErrorListener() 
				{

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d("Response", error.toString());
						loader_image.setVisibility(View.GONE);
						otp_next_imageView.setVisibility(View.VISIBLE);
						// Only the token request shows an error toast; a failing confirm POST just
						// logs and stores the body.
						Toast.makeText(OTPActivity.this, "Error 105: Unexpected Error!", Toast.LENGTH_SHORT).show();

					}
				});
		queue.add(getRequest);
	}

	public void readPost(String url, final HashMap<String, String> map) {

		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d("Response confirm otp", response.toString());
						try {
							JSONObject jsonObject = new JSONObject(response);
							String status=jsonObject.getString("status");
							// The nonce is read before the status check, so a reply without a
							// nonce throws into the empty catch and neither saves anything nor
							// navigates.
							String nonce=jsonObject.getString("nonce");
							SharedPreferences.Editor editor = sharedpreferences.edit();
							// Saved with commit so ConfirmPasswordActivity finds it under "nonce"
							// when it reads preferences in its init.
							editor.putString("nonce", nonce);
							editor.commit();
							if(status.equalsIgnoreCase("Successful")){
								Intent i = new Intent(OTPActivity.this, ConfirmPasswordActivity.class);  
								startActivity(i);
								overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
								finish();
								
							}
							else{
								Toast.makeText(OTPActivity.this, "Try Again", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							
						}
						// Every successful response body is kept on Global, even one that failed
						// to parse.
						global.setResponse(response);

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Without a network response, such as on a timeout, nothing is logged or
						// stored and no message is shown.
						if (error.networkResponse != null) {
							Log.e("response confirm error",new String(error.networkResponse.data));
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
