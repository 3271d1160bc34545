/*
 * Final signup step: takes a new password twice and, if both entries are equal, posts it with the
 * profile details saved earlier to the profile-create endpoint. onCreate builds the view and calls
 * init, which reads mobile, email, roll, gender, name and nonce from the "Connect" preferences and
 * splits the name. A tap on the next image runs onClick, then getPassword fills the shared map and
 * readPost queues a Volley POST whose body comes from that map. Any successful response opens
 * LoginActivity and closes this screen.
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
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelsarex.android.connectap.utils.VolleySingleton;
import com.pelsarex.android.connectap.R;
import com.pelsarex.android.connectap.activity.LoginActivity;
import com.pelsarex.android.connectap.utils.CommonUtils;
import com.pelsarex.android.connectap.utils.FontClass;
import com.pelsarex.android.connectap.utils.Global;
import com.pelsarex.android.connectap.utils.GlobalConstants;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ConfirmPasswordActivity extends Activity implements View.OnClickListener{
	private ImageView forgot_next_imageView;
	private EditText new_editText,confirm_edittext;
	private RelativeLayout forgot_main_relative_layout;
	private SharedPreferences sharedpreferences;
	/**
	 * Filled once in init from preferences; the nonce is the one OTPActivity stores after OTP
	 * confirmation, and mobile and email are the ones CongratsActivity saves.
	 */
	private String str_mob_no,str_email,str_roll_no,str_name,str_gender,first_name,last_name,str_nonce;
	private String str_password,str_confirm_pass;
	/**
	 * Request body filled by getPassword and returned unchanged by readPost's getParams.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private GifImageView loader_image;
	private Global global;
	private RequestQueue queue;		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.confirm_password);
		// The application context is cast to Global so readPost can store the server response
		// there.
		global = (Global) getApplicationContext();
		queue = VolleySingleton.getInstance(this).getRequestQueue();
		forgot_main_relative_layout=(RelativeLayout) findViewById(R.id.forgot_main_relative_layout);
		FontClass.overrideFonts(this, forgot_main_relative_layout);
		init();
	}
	public void init() 
	{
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
		
		
		new_editText = (EditText) findViewById(R.id.new_password_editText);
		confirm_edittext = (EditText) findViewById(R.id.retype_password_editText);
		sharedpreferences = getSharedPreferences("Connect", Context.MODE_PRIVATE); 
		// Keys missing from the store come back as null, except name, which defaults to an empty
		// string so the split below still works.
		str_mob_no = sharedpreferences.getString("mobile",null);
		str_nonce = sharedpreferences.getString("nonce",null);
		str_email = sharedpreferences.getString("email",null);
		str_roll_no = sharedpreferences.getString("roll", null);
		str_gender = sharedpreferences.getString(CommonUtils.GENDER,null);
		str_name = sharedpreferences.getString("name","");
		// Split the stored full name into first name and the rest
		String[] get_name = str_name.split(" ",2);	
	     first_name = get_name[0];
	     // Example: "Ada Lovelace King" gives first "Ada" and last "Lovelace King"; a single word
	     // or an empty name gives an empty last name, since the limit of 2 keeps at most two
	     // parts.
	     last_name = get_name.length > 1 ? get_name[1] : "";
	     System.out.println("firstWord----"+first_name);
		System.out.println("password-----"+str_mob_no+"--"+str_email+"--"+str_roll_no+"---"+str_gender+"--"+last_name);
		forgot_next_imageView = (ImageView) findViewById(R.id.forgot_next_imageView);
		forgot_next_imageView.setOnClickListener(this);
		 
	}
	@Override
	public void onClick(View v) 
		{
		switch(v.getId())
		{
		case R.id.forgot_next_imageView:
			str_password=new_editText.getText().toString();
			str_confirm_pass=confirm_edittext.getText().toString();
			// Plain string equality, so two empty fields also count as a match and go on to the
			// request.
			if(str_password.equals(str_confirm_pass))
			{
				loader_image.setVisibility(View.VISIBLE);
				getPassword();
			}
			else
			{
				Toast.makeText(ConfirmPasswordActivity.this, "Password did not match", Toast.LENGTH_SHORT).show();
				
			}
			break;
		}
		
	}
	public void getPassword()
	{
		map.put("nonce",str_nonce);
		map.put("roll_number",str_roll_no);
		map.put("first_name", first_name);
		map.put("last_name", last_name);
		map.put("email", str_email); 
		map.put("phone",str_mob_no);
		map.put("gender",str_gender);
		map.put("password", str_password); 
		// Sends every collected field as form data; str_password is the value read in onClick, so
		// this has to run after it.
		readPost(GlobalConstants.SERVER + "/app.recursive/api.signup/profile/create", map);
	}
	public void readPost(String url, final HashMap<String, String> map) {

		// Volley delivers both listeners on the main thread, so they can start activities and show
		// toasts directly.
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("Create res", response.toString());
						// Any successful response, whatever its content, is kept on Global and
						// leads straight to the login screen.
						global.setResponse(response);
						Intent a=new Intent(getApplicationContext(), LoginActivity.class);
						startActivity(a);
						finish();

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						try{
							// With no network response, reading its data throws and the catch
							// shows the generic toast instead.
							Log.e("Friend error response",
									new String(error.networkResponse.data));
						}catch(Exception e){
							Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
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
