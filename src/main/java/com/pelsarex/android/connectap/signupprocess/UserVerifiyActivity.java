/*
 * Shows the user record held in Global's response so the user can confirm it belongs to them, and
 * prepares the subject list for SecurityActivity. userData parses the name, father's name and
 * batch into the header. It copies each "scores" item's subject and semester into a list saved
 * back to Global. Either confirm option records a gender in the "Connect" preferences and moves on
 * to SecurityActivity; the back icon returns to MainActivity.
 */
package com.pelsarex.android.connectap.signupprocess;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsarex.android.connectap.R;
import com.pelsarex.android.connectap.activity.MainActivity;
import com.pelsarex.android.connectap.utils.CommonUtils;
import com.pelsarex.android.connectap.utils.FontClass;
import com.pelsarex.android.connectap.utils.Global;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserVerifiyActivity extends Activity implements  View.OnClickListener{
    private TextView thats_me_boy,thats_me_girl,user_name_txtView,user_info_txt;
    private ListView sem_List;
    private SharedPreferences sharedPreferences;
    /**
     * Each element holds only "subject" and "semester", in server order. SecurityActivity reads
     * the first three.
     */
    private ArrayList<HashMap<String,String>> sem_listing = new ArrayList<HashMap<String, String>>();
    private Global global;
    private RelativeLayout verify_main_relative_layout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_verify_layout);
        global = (Global)getApplicationContext();
        verify_main_relative_layout=(RelativeLayout)findViewById(R.id.user_verify_relative_layout);
        FontClass.overrideFonts(this,verify_main_relative_layout);
        init();
    }
    // Back navigation is disabled on this screen.
    @Override
    public void onBackPressed() {
    }
    public void init(){
        sharedPreferences = getSharedPreferences("Connect", MODE_PRIVATE);
        thats_me_boy = (TextView)findViewById(R.id.thats_me_guy);
        thats_me_girl = (TextView)findViewById(R.id.thats_me_girl);
        thats_me_boy.setOnClickListener(this);
        thats_me_girl.setOnClickListener(this);
        user_name_txtView = (TextView)findViewById(R.id.user_name_txtView);
        user_info_txt = (TextView)findViewById(R.id.user_info_txt);
        ImageView backbtn_UserVerifyActivity = (ImageView) findViewById(R.id.backbtn_UserVerifyActivity);
        backbtn_UserVerifyActivity.setOnClickListener(this);
        userData();
    }
    public void userData(){
        try {
            // A missing key or malformed JSON throws before setSem_listing. SecurityActivity then
            // gets whatever listing Global already held and may show its error layout.
            JSONObject res = new JSONObject(global.getResponse());
            user_name_txtView.setText(res.getString("name").toUpperCase());
            user_info_txt.setText("S/O " + res.getString("father_name").toUpperCase()+"\nBatch "+res.getString("batch"));
            JSONArray arr = res.getJSONArray("scores");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                // For example, an item {"subject":"maths","semester":"2"} becomes {subject=maths,
                // semester=2}; any other fields of the item are dropped.
                HashMap sem_map = new HashMap<String, String>();
                sem_map.put("subject", obj.getString("subject"));
                sem_map.put("semester", obj.getString("semester"));
                sem_listing.add(sem_map);
            }
            global.setSem_listing(sem_listing);

            Log.e("UserVerifiyActivity",""+global.getSem_listing());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.thats_me_guy:
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString(CommonUtils.GENDER,"guy");
                // commit writes the preference synchronously, so the value is saved before
                // SecurityActivity starts.
                edit.commit();
                intent= new Intent(this,SecurityActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                finish();
                break;
            // Same as the option above, except the stored gender is "girl".
            case R.id.thats_me_girl:
                SharedPreferences.Editor edit1 = sharedPreferences.edit();
                edit1.putString(CommonUtils.GENDER,"girl");
                edit1.commit();
                intent= new Intent(this,SecurityActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                finish();
                break;
            case R.id.backbtn_UserVerifyActivity:
                Intent i2 = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(i2);
                finish();
                break;
        }
    }
}
