/*
 * Shows the signed-in user's profile from values cached in the "Connect" shared preferences and
 * sends taps on to other screens. onCreate calls initial, which reads the cached name, roll
 * number, course, batch, picture URL and user id. It fills the text views, loads the picture with
 * Picasso and attaches a listener to each control. Most listeners start another activity and
 * finish this one, so Back does not come back here. Logout asks for confirmation first, then
 * removes the local database and every preference before returning to MainActivity.
 */
package com.pelsarex.android.connectap.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsarex.android.connectap.R;
import com.pelsarex.android.connectap.utils.FontClass;
import com.squareup.picasso.Picasso;

import java.io.File;

public class ProfileSettingActivity extends AppCompatActivity {
    RelativeLayout rel_layout,img_carrer,rel_pending_requests, img_setting, img_buddies;
    private RelativeLayout logout,change_pic_opt;
    private PopupWindow pwindo_camera;
    /**
     * These hold the values initial reads from preferences; str_profile holds the picture URL
     * stored under the key "server".
     */
    private String str_profile,str_first_name,str_last_name,str_roll,str_course,str_clg,str_path = null;
    public static final int REQUEST_CODE_GALLERY = 0x1;
    public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
    public static final int REQUEST_CODE_CROP_IMAGE = 0x3;
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    public static final Uri CONTENT_URI = Uri.parse("content://com.example.camerademo/");
    private File mFileTemp;
    /**
     * Points at this activity; the logout handler uses it to delete the database and open the
     * preferences.
     */
    private final Context context = this;
    private Bitmap bitmap;
    private String str_batch;
    private SharedPreferences sharedpreferences;
    private String acces_token;
    private byte[] multipartBody;
    private final String twoHyphens = "--";
    private final String lineEnd = "\r\n";
    /**
     * The boundary takes the current time in milliseconds when the activity is constructed, and
     * mimeType embeds that same boundary string.
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();
    private final String mimeType = "multipart/form-data;boundary=" + boundary;
    private ImageView img_profile;
    TextView txt_roll,txt_course, txt_name, txt_branch;
    /**
     * Comes from the "user" preference and is passed to the full-screen picture screen as the
     * "user_id" extra.
     */
    String profile_id="";
    private RelativeLayout relPAssword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_setting);
        initial();
    }

    //opendialogBox for logout
    public void LogoutdialogBox() {
        // Builds a two-button confirmation; only the positive button changes any state.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ProfileSettingActivity.this);
        alertDialogBuilder.setMessage("Logout, Really ?");
        alertDialogBuilder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes the "CorouterDB" database, then clears every key in "Connect",
                        // including the token and profile values. commit writes synchronously, so
                        // the preferences are empty before MainActivity starts.
                        context.deleteDatabase("CorouterDB");
                        SharedPreferences settings = context.getSharedPreferences("Connect", Context.MODE_PRIVATE);
                        settings.edit().clear().commit();
                        Intent intent = new Intent(ProfileSettingActivity.this.getApplicationContext(), MainActivity.class);

                        startActivity(intent);

                        // Finishing removes this screen so Back from MainActivity cannot reopen a
                        // profile that has been logged out.
                        finish();
                    }
                });

        // The empty handler only lets the dialog close; nothing is deleted or changed.
        alertDialogBuilder.setNegativeButton("cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public void initial() {
        sharedpreferences = getSharedPreferences("Connect", MODE_PRIVATE);
        acces_token = sharedpreferences.getString("token", null);
        profile_id=sharedpreferences.getString("user",null);
        rel_layout=(RelativeLayout)findViewById(R.id.rel_parent);
        logout = (RelativeLayout) findViewById(R.id.logout);
        change_pic_opt=(RelativeLayout)findViewById(R.id.change_profile_pic);
        FontClass.overrideFonts(ProfileSettingActivity.this,rel_layout);
        str_profile = sharedpreferences.getString("server", null);
        str_course = sharedpreferences.getString("course", null);
        str_first_name = sharedpreferences.getString("first", null);
        str_last_name= sharedpreferences.getString("last", null);
        str_batch = sharedpreferences.getString("batch", null);
        str_roll = sharedpreferences.getString("roll", null);
        img_carrer=(RelativeLayout)findViewById(R.id.img_career);
        img_setting = (RelativeLayout) findViewById(R.id.img_profile);
        img_buddies = (RelativeLayout) findViewById(R.id.img_buddy);
        txt_name=(TextView)findViewById(R.id.name);
        txt_roll=(TextView)findViewById(R.id.roll_no);
        // Only the first name is shown, in upper case; the last name is used only in the extras
        // for the full-screen picture.
        txt_name.setText(str_first_name.toUpperCase());
        txt_course=(TextView)findViewById(R.id.description_profile);
        // The course line is set only when a course was saved. For example, course "b.tech" with
        // batch "2015" displays "B.TECH, 2015".
        if(str_course!=null){
        txt_course.setText(str_course.toUpperCase() +", "+str_batch);}
        img_profile=(ImageView) findViewById(R.id.profile_pic);
        relPAssword=(RelativeLayout)findViewById(R.id.rel_pass);
        System.out.println("roll_no--"+str_roll);
        txt_roll.setText(str_roll);
        // Picasso fetches the URL in the background and fills img_profile when the image arrives.
        Picasso.with(getApplicationContext()).load(str_profile).into(img_profile);

        relPAssword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(ProfileSettingActivity.this.getApplicationContext(), ChangePasswordActivity.class);
                startActivity(intent);
                // Finishing here means Back from the password screen does not return to this
                // profile.
                finish();
            }
        });

        img_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the picture and tapping change_pic_opt both open the same full-screen
                // viewer with the same three extras. The name extra is "first last", joined with a
                // single space.
                Intent intent=new Intent(ProfileSettingActivity.this.getApplicationContext(),ShowFullScreenPic.class);
                intent.putExtra("img_server",str_profile);
                intent.putExtra("profile_name",str_first_name+" "+str_last_name);
                intent.putExtra("user_id",profile_id);
                startActivity(intent);
                finish();
            }
        });
        img_carrer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(ProfileSettingActivity.this.getApplicationContext(),CareerActivity.class);
                startActivity(intent);
                finish();
            }
        });
        change_pic_opt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(ProfileSettingActivity.this.getApplicationContext(),ShowFullScreenPic.class);
                intent.putExtra("img_server",str_profile);
                intent.putExtra("profile_name",str_first_name+" "+str_last_name);
                intent.putExtra("user_id",profile_id);
                startActivity(intent);
                finish();
            }
        });
        // Logout does not act at once; it only opens the confirmation dialog above.
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogoutdialogBox();
            }
        });
        img_buddies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the other navigation handlers, this starts the buddies screen and then
                // finishes this activity.
                Intent intent = new Intent(ProfileSettingActivity.this.getApplicationContext(), BuddiesActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

}
