/*
 * Shows one friend's profile header and endorsed skills, and lets the user open a chat with that
 * friend or remove them. initial reads the friend's details either from the database record named
 * by a profile_intent extra or from values saved in the Connect preferences, fills the header
 * views and wires the back and more-options buttons. getSkills and removeFriend both go through
 * readPost, which sends a POST with the shared map and chooses its success handling by an action
 * string. Skill responses are parsed by userData into the list adapter; a successful removal
 * deletes the friend's local rows and returns to BuddiesActivity.
 */
package com.pelsarex.android.connectap.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.pelsarex.android.connectap.adapter.SkillEndorsAdapter;
import com.pelsarex.android.connectap.chat.ChatActivity;
import com.pelsarex.android.connectap.database.ConnectDatabase;
import com.pelsarex.android.connectap.model.AllFriend;
import com.pelsarex.android.connectap.model.SkillEndorsements;
import com.pelsarex.android.connectap.utils.CommonUtils;
import com.pelsarex.android.connectap.utils.FontClass;
import com.pelsarex.android.connectap.utils.GlobalConstants;
import com.pelsarex.android.connectap.utils.ProgressBarCircular;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendProfileActivity extends AppCompatActivity {

    public ListView list_skill;
    private SkillEndorsAdapter skillEndorsAdapter;
    /**
     * Shared by every request from this screen; entries accumulate, so a removal request still
     * carries the profile entry put there by getSkills.
     */
    private HashMap <String, String> map = new HashMap<String, String>();
    /**
     * str_id identifies the shown friend for the skills, chat and removal requests; str_pic and
     * profile_pic hold the same picture URL.
     */
    private String acces_token,str_id,profile_pic,str_skill_adapter,str_name,str_batch,str_clg_name,str_course,str_pic,str_roll;
    private ConnectDatabase connectDatabase;
    private SharedPreferences sharedpreferences;
    private ImageView img_profile,add_icon;
    private TextView txt_course,txt_college,txt_batch,txt_noskill;
    private RequestQueue queue;
    RelativeLayout remove_friend,rel_profile;
    private ProgressBarCircular progressBarCircular;
    private List<SkillEndorsements> skill_endo = new ArrayList<>();
    /**
     * Filled from the database by the shown friend's id in initial.
     */
    private List<AllFriend> check_friend = new ArrayList<>();
    Intent new_itent;


    /**
     * Inflates the same menu that the more-options popup uses.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_friend_profile, menu);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend);
        queue = VolleySingleton.getInstance(getApplicationContext()).getRequestQueue();
        new_itent = getIntent();
        // A "skill" extra only triggers a short toast here.
        str_skill_adapter = new_itent.getStringExtra("skill");
        if(str_skill_adapter!=null)
        {
            Toast.makeText(this,"get value",Toast.LENGTH_SHORT).show();
        }

        rel_profile = (RelativeLayout)findViewById(R.id.relative_profile);
        FontClass.overrideFonts(getApplicationContext(),rel_profile);

        initial();
        // Must follow initial, which sets the access token and the str_id that the skills request
        // sends.
        getSkills();
    }
    public void initial(){
        connectDatabase = new ConnectDatabase(getApplicationContext());
        sharedpreferences=getSharedPreferences("Connect", MODE_PRIVATE);
        // When no preferences object is obtained, the local database and the Connect preferences
        // are wiped and the user is sent to MainActivity.
        if(sharedpreferences == null){
            Log.d("logger - FriendProfile", "Friend Profile Activity. Shared Preferences Expired!");
            getApplicationContext().deleteDatabase("CorouterDB");
            SharedPreferences settings = getApplicationContext().getSharedPreferences("Connect", MODE_PRIVATE);
            settings.edit().clear().commit();
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
            finish();
        }

        list_skill = (ListView)findViewById(R.id.list_skill);

        acces_token = sharedpreferences.getString("token", null);
        progressBarCircular = (ProgressBarCircular)findViewById(R.id.loader_image);
        progressBarCircular.setVisibility(View.VISIBLE);
        txt_noskill = (TextView)findViewById(R.id.textView1);

        String profile_intent = null;
        try{
            // getExtras() is null when the activity starts without extras; the catch leaves
            // profile_intent null so the preferences branch is used.
            profile_intent = getIntent().getExtras().getString("profile_intent");
        }catch(Exception ignored){}

        // A profile_intent extra selects the database record; batch is stored as an int there and
        // converted to text.
        if(profile_intent != null){
            Log.d("logger - FriendProfile", "Profile ID INTENT IS SET TO " + profile_intent);
            AllFriend studRecord = connectDatabase.getStudentRecord(profile_intent);
            str_name = studRecord.getFirst_name() + " " + studRecord.getLast_name();
            str_batch = Integer.toString(studRecord.getBatch());
            str_clg_name = studRecord.getClg();
            str_course = studRecord.getCourse();
            str_id = profile_intent;
            str_pic = studRecord.getProfile_pic();
            profile_pic = studRecord.getProfile_pic();
        }else{
            // Without the extra, the friend's details come from values stored under the frnd_
            // keys; any missing key gives null.
            str_name = sharedpreferences.getString("frnd_name", null);
            str_batch = sharedpreferences.getString("frnd_branch", null);
            str_clg_name = sharedpreferences.getString("frnd_clg", null);
            str_course = sharedpreferences.getString("frnd_course", null);
            str_id = sharedpreferences.getString("frnd_id", null);
            str_pic = sharedpreferences.getString("frnd_profile", null);
            profile_pic = sharedpreferences.getString("frnd_profile", null);
        }

        txt_batch = (TextView)findViewById(R.id.batch);
        txt_course = (TextView)findViewById(R.id.course);
        txt_college = (TextView)findViewById(R.id.college_name);
        img_profile = (ImageView)findViewById(R.id.imageView);

        check_friend = connectDatabase.checkFriendProfileId(str_id);

        if(check_friend.size()==0)
        {
        }

        // A null name, course or batch makes the string calls throw; the exception is only logged,
        // so later views in this block keep their layout defaults.
        try{
            // Names over 25 characters are cut to their first 20 plus "..", so a 30-character name
            // shows as 22 characters.
            if (str_name.length() > 25) {
                str_name = str_name.substring(0, 20) + "..";
            }
            TextView profile_name = (TextView) findViewById(R.id.profile_name);
            profile_name.setText(str_name.toUpperCase());
            // The course is upper-cased and followed by a comma and the batch.
            txt_course.setText(str_course.toUpperCase() + ", " + str_batch);
            txt_college.setText(str_clg_name);

            Picasso.with(getApplicationContext()).load(profile_pic).into(img_profile);
        }catch (Exception e){
            Log.e("logger - FriendProfile", "Exception: " + e.toString());
        }

        /* Back arrow */
        ImageView back_arrow = (ImageView)findViewById(R.id.back_arrow);
        back_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FriendProfileActivity.this, BuddiesActivity.class);

                // SOURCETAG names the screen that opened this profile; without it, or with an
                // unknown value, the back arrow opens BuddiesActivity with no tab extra.
                String sourceTag = null;
                try{
                    sourceTag = getIntent().getExtras().getString("SOURCETAG");
                }catch(Exception ignored){}

                if(sourceTag != null){
                    // Tags compare case-insensitively; the two Buddies tags choose which tab extra
                    // is set.
                    if(sourceTag.equalsIgnoreCase("BUDDIES-ALL")) {
                        intent = new Intent(FriendProfileActivity.this, BuddiesActivity.class);
                        intent.putExtra("first_tab","1");
                    }else if(sourceTag.equalsIgnoreCase("BUDDIES-CHATS")) {
                        intent = new Intent(FriendProfileActivity.this, BuddiesActivity.class);
                        intent.putExtra("second_tab","1");
                    }else if(sourceTag.equalsIgnoreCase("CHAT")){
                        intent = new Intent(FriendProfileActivity.this, ChatActivity.class);
                        intent.putExtra("recent_type","1");
                        intent.putExtra("friend_id", str_id);
                        intent.putExtra("recent_name",str_name);
                        intent.putExtra("recent_url",str_pic);
                    }else if(sourceTag.equalsIgnoreCase("ALLSTUDENTS")){
                        // The COLLEGE, BATCH and COURSE extras are passed on under the lower-case
                        // keys that AllStudentActivity is opened with here.
                        intent = new Intent(FriendProfileActivity.this, AllStudentActivity.class);
                        intent.putExtra("college_name",getIntent().getExtras().getString("COLLEGE"));
                        intent.putExtra("batch",getIntent().getExtras().getString("BATCH"));
                        intent.putExtra("course",getIntent().getExtras().getString("COURSE"));
                    }
                }
                startActivity(intent);
                finish();
            }
        });
        /* More options button */
        final ImageView more_options = (ImageView)findViewById(R.id.more_options);
        more_options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PopupMenu popup = new PopupMenu(FriendProfileActivity.this, more_options);
                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.menu_friend_profile, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int id = item.getItemId();

                        // Start chat opens a one-to-one chat (recent_type "1") and closes this
                        // profile; remove friend first asks for confirmation.
                        switch (id){
                            case R.id.menu_start_chat:
                                Intent intent = new Intent(FriendProfileActivity.this, ChatActivity.class);
                                intent.putExtra("recent_type","1");
                                intent.putExtra("friend_id", str_id);
                                intent.putExtra("recent_name",str_name);
                                intent.putExtra("recent_url",str_pic);
                                startActivity(intent);
                                finish();
                                break;
                            case R.id.menu_remove_friend:
                                dialogBox(str_name,str_id);
                                break;

                        }
                        return true;
                    }
                });
                popup.show();//showing popup menu
            }
        });


    }
    /**
     * Only the Ok button sends the removal request; cancel does nothing and the dialog closes.
     */
    public void dialogBox(String str_frdname,final String str_id){
        AlertDialog.Builder   alertDialogBuilder = new AlertDialog.Builder(FriendProfileActivity.this);

        alertDialogBuilder.setMessage("Remove " + str_frdname);
        alertDialogBuilder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,int id) {

                        removeFriend(str_id);
                    }
                });

        alertDialogBuilder.setNegativeButton("cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int id) {
                    }
                });

        // show alert
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    public void removeFriend(String stu_id){

        map.put("access_token", acces_token);
        // The server gets the friend's id as "friend"; local deletion on success uses the map's
        // "profile" entry from getSkills.
        map.put("friend", stu_id);
        readPost(GlobalConstants.SERVER + "/api.server/api.friend/friend/remove", map,"removefriend");

    }

    public void getSkills(){
        map.put("access_token", acces_token);
        map.put("profile",str_id);
        readPost(GlobalConstants.SERVER + "/api.server/api.endorsement/list", map,"getskills");
    }

    /**
     * One request path for both calls: action selects the success branch, and getParams returns
     * the shared map as the POST form fields.
     */
    public void readPost(String url, final HashMap<String, String> map,final String action) {

        Log.d("logger - FriendProfile", "Sending Request to: " + url + ". Param: " + map);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response)
                    {
                        if(action == "getskills") {

                            Log.d("skill list res", response.toString());
                            // Clearing first keeps a repeated skills response from duplicating
                            // rows, since userData only appends.
                            if (skill_endo.size() != 0) {
                                skill_endo.clear();
                            }
                            userData(response);
                            progressBarCircular.setVisibility(View.GONE);

                        }if(action == "removefriend"){
                            // Delete the friend from DB
                            connectDatabase.deleteFriend(map.get("profile"));
                            // Also delete any CHAT fields associated with that friend.
                            connectDatabase.deleteCHATWith(map.get("profile"));
                            // With the friend and chat rows deleted above, the user is sent back
                            // to the buddies list.
                            Intent intent = new Intent(FriendProfileActivity.this, BuddiesActivity.class);
                            startActivity(intent);
                            finish();

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // The error body is expected as JSON with an errormsg field; a null
                        // networkResponse or an unparsable body falls into the catch and shows a
                        // toast.
                        try{
                            Log.e("logger - FriendProfile", new String(error.networkResponse.data));
                            String errormsg = new String(error.networkResponse.data);

                            // Check if error is the no such relation error.
                            JSONObject jsonObject = new JSONObject(errormsg);
                            String errorMessage = jsonObject.getString("errormsg");
                            // "No such relation" means the server no longer links the two users,
                            // so the local friend row is removed and the screen closes.
                            if(errorMessage.equalsIgnoreCase("No such relation")){
                                connectDatabase.deleteFriend(map.get("profile"));

                                Intent intent = new Intent(FriendProfileActivity.this, BuddiesActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }catch(Exception ignored){
                            CommonUtils.showToast(getApplicationContext());
                        }
                        // Runs for every error, including a failed removal, so the skill area
                        // reads "Cannot Fetch Skills!" afterwards.
                        progressBarCircular.setVisibility(View.GONE);
                        txt_noskill.setText("Cannot Fetch Skills!");

                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams()
            {
                return map;
            }

        };

        queue.add(stringRequest);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent msg) {
        // The back key always returns to BuddiesActivity, unlike the back arrow, which follows
        // SOURCETAG; returning true consumes it, and other keys return false.
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_BACK:

                Intent intent = new Intent(FriendProfileActivity.this, BuddiesActivity.class);
                startActivity(intent);
                finish();
                return true;

        }
        return false;
    }


    /**
     * Parses a skills response into skill_endo and rebinds the list; a JSON error is only printed,
     * and readPost hides the loader either way.
     */
    public void userData(String response){
        try
        {
            JSONObject jsonObject = new JSONObject(response);
            String profile_id= jsonObject.getString("profile_id");
            // getString returns an array value as its JSON text, so skills parses whether the
            // server sends an array or an array encoded as a string.
            String skill=jsonObject.getString("skills");
            JSONArray jsonArray = new JSONArray(skill);
            for(int i =0;i<jsonArray.length();i++)
            {
                JSONObject obj = jsonArray.getJSONObject(i);
                System.out.println("profile_id--"+profile_id);
                String skill_key=obj.getString("skill");
                String endorsements=obj.getString("endorsements");
                String can_endo=obj.getString("can_endorse");
                // Endorsement count and can_endorse are kept as strings, and every row carries the
                // response's profile_id.
                skill_endo.add(new SkillEndorsements(profile_id,skill_key,endorsements,can_endo));
            }

            // An empty array shows "<name> has no skill", using the display name, which may
            // already be truncated.
            if(skill_endo.size()==0)
            {
                txt_noskill.setText(str_name+" has no skill");
                txt_noskill.setVisibility(View.VISIBLE);

            }

               else
            {

                txt_noskill.setVisibility(View.GONE);
            }
            System.out.println("skill_endo---"+skill_endo.size());
            // A new adapter is created on every response rather than updating the old one.
            skillEndorsAdapter = new SkillEndorsAdapter(getApplicationContext(),skill_endo);
            list_skill.setAdapter(skillEndorsAdapter);

        }

        catch (JSONException e) {
            e.printStackTrace();
        }


    }
}
