/*
 * Shows a profile picture loaded by Picasso from a URL extra, together with the profile name. When
 * the stored user id equals the user_id extra, it also offers a change-picture button. That button
 * leads through the storage permission check, the system content picker, a square UCrop crop into
 * the cache dir, and finally an upload through Helper_ImageProcess with the saved access token.
 * Each step hands over to the next through onRequestPermissionsResult or onActivityResult.
 */
package com.pelsarex.android.connectap.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsarex.android.connectap.R;
import com.pelsarex.android.connectap.utils.GlobalConstants;
import com.pelsarex.android.connectap.utils.Helper_ImageProcess;
import com.pelsarex.android.connectap.utils.Utility;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * A profile picture full screen, with the name (extras img_server, profile_name, user_id). On
 * one's own profile a new picture can be picked, cropped square and uploaded.
 */
public class ShowFullScreenPic extends AppCompatActivity {

    /**
     * Request code for the picker; the crop result comes back under UCrop.REQUEST_CROP instead.
     */
    private static final int SELECT_FILE = 1;
    private SharedPreferences sharedpreferences;
    private String str_my_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_full_screen_pic);
        sharedpreferences = getSharedPreferences("Connect", MODE_PRIVATE);
        str_my_id = sharedpreferences.getString("user", null);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.name)).setText(intent.getStringExtra("profile_name"));
        Picasso.with(getApplicationContext()).load(intent.getStringExtra("img_server")).into((ImageView) findViewById(R.id.profile_pic));

        RelativeLayout change_pic = (RelativeLayout) findViewById(R.id.change_profile_pic);
        // Hidden when no user is stored or the ids differ; the listener is still set, but a gone
        // view receives no clicks.
        if (str_my_id == null || !str_my_id.equals(intent.getStringExtra("user_id"))) {
            change_pic.setVisibility(View.GONE);
        }
        change_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the permission is missing, checkPermission asks for it and returns false;
                // the picker then opens from onRequestPermissionsResult if the first result is
                // granted.
                if (Utility.checkPermission(ShowFullScreenPic.this)) {
                    galleryIntent();
                }
            }
        });
    }

    private void galleryIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Utility.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            galleryIntent();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or crop ends here, so nothing is cropped or uploaded.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == SELECT_FILE) {
            // Crop output always goes to the same cache file, so each crop overwrites the last;
            // the result is square and at most 1024 by 1024 pixels.
            UCrop.of(data.getData(), Uri.fromFile(new File(getCacheDir(), "temp_profile_pic.jpg")))
                    .withAspectRatio(1, 1)
                    .withMaxResultSize(1024, 1024)
                    .start(this);
        } else if (requestCode == UCrop.REQUEST_CROP) {
            uploadPicture(UCrop.getOutput(data));
        }
    }

    public void uploadPicture(Uri uri) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", sharedpreferences.getString("token", null));
        // The instance is built with this activity, the user's own id and the preferences before
        // the static calls below; the object itself is not kept.
        new Helper_ImageProcess(ShowFullScreenPic.this, str_my_id, sharedpreferences);
        try {
            // UCrop hands back a file Uri, so its path names the cropped file in the cache dir;
            // any read or request error is logged and nothing else happens.
            byte[] picture = Helper_ImageProcess.fileToBytes(new File(uri.getPath()));
            Helper_ImageProcess.startrequest_Volley(GlobalConstants.SERVER + "/corouter.recursive/api.profile/picture/upload",
                    params, picture, "profile_pic_upload");
        } catch (Exception e) {
            Log.e("logger - FullScreenPic", "Error parsing file to bytes: " + e.toString());
        }
    }
}
