/*
 * Collects a square group picture and sends it to the server together with the member list and
 * name to create the group. Tapping the image opens a dialog for the camera or the gallery; after
 * the permission check the chosen source is started for a result. Either result is passed to
 * UCrop, and the cropped image is shown and its URI stored. Tapping next only uploads once that
 * URI and the isset_image flag have been set, posting the image bytes as a multipart request to
 * the groups create endpoint.
 */
package com.pelsarex.android.connectap.groups;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.pelsarex.android.connectap.utils.VolleySingleton;
import com.pelsarex.android.connectap.R;
import com.pelsarex.android.connectap.database.ConnectDatabase;
import com.pelsarex.android.connectap.utils.FontClass;
import com.pelsarex.android.connectap.utils.GlobalConstants;
import com.pelsarex.android.connectap.utils.Helper_ImageProcess;
import com.pelsarex.android.connectap.utils.Utility;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupImageActivity extends AppCompatActivity {

    //uri image for crop
    private Uri finaluri_selected;
    //check if set image or not
    private boolean isset_image;

    public static Context context;
    ConnectDatabase connect_database;

    //volley queue
    private RequestQueue queue;

    //request codes
    private int REQUEST_CAMERA = 0, SELECT_FILE = 1;

    /**
     * Remembers the last dialog choice so the permission callback can start the same source after
     * the user grants access.
     */
    private String userChoosenTask = "Choose Action";

    //views
    private ImageView img_group, next_icon;
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_image);

        initial();
    }

    public void initial(){

        context = getApplicationContext();

        connect_database=new ConnectDatabase(this.context);

        queue = VolleySingleton.getInstance(this).getRequestQueue();

        LinearLayout outer_layout = (LinearLayout) findViewById(R.id.main_outer);
        FontClass.overrideFonts(GroupImageActivity.this, outer_layout);


        //check if set image
        isset_image = false;
        // Both start cleared, so the next button shows a toast rather than uploading until a crop
        // result has been displayed.
        finaluri_selected = null;

        img_group = (ImageView)findViewById(R.id.image_group);
        img_group.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                selectImage();
            }
        });
        next_icon=(ImageView)findViewById(R.id.next_icon);
        next_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadSelectedImage();
            }
        });
    }

    public void uploadSelectedImage() {
        //check if user has set the image
        if (isset_image && finaluri_selected != null) {
            Log.d("logger - GroupImageAct", "Going to be uploaded: " + finaluri_selected.toString());
            //do the upload stuff
            Map<String, String> params = new HashMap<String, String>();

            // The token and user id come from the "Connect" preferences and are null when nothing
            // has been saved under those keys.
            String access_token = getSharedPreferences("Connect", Context.MODE_PRIVATE).getString("token",null);
            String members = getIntent().getStringExtra("friend_id");
            String str_my_id = getSharedPreferences("Connect", Context.MODE_PRIVATE).getString("user",null);
            //convert members into array

            List<String> memIDList = Arrays.asList(members.split(","));
            // Each comma-separated id becomes an indexed form field; "12,34" gives
            // group_members[0]=12 and group_members[1]=34.
            for(int i=0;i<memIDList.size();i++){
                params.put("group_members["+i+"]",memIDList.get(i));
            }
            params.put("access_token", access_token);
            params.put("group_name",getIntent().getStringExtra("group_name"));
            // An instance is built with this activity and the stored user id before the static
            // byte conversion and request calls run.
            new Helper_ImageProcess(GroupImageActivity.this, str_my_id);

            // A failure in reading the file or starting the request is only logged, so the user
            // stays on this screen with no message.
            try {
                //convert finalURI to bytes array
                byte[] fileData = Helper_ImageProcess.fileToBytes(new File(finaluri_selected.getPath()));
                //start request
                Helper_ImageProcess.startrequest_Volley(GlobalConstants.SERVER + "/corouter.recursive/api.chat/groups/create",
                        params, fileData, "group_pic_upload");
            } catch (Exception e) {
                //error
                Log.e("logger - GroupImage", "Error parsing file to bytes: "+e.toString());
            }
        }
        else {
            //dialog asking user to select an image
            Toast.makeText(this,"Please select an image first",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * The dialog offers three items, and the clicked text decides the action, so the item labels
     * and the comparisons below must match exactly.
     */
    private void selectImage() {

        final CharSequence[] items = {"Take Photo", "Choose from Library","Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // When this check returns false no source starts here; the choice saved below lets
                // onRequestPermissionsResult start it later.
                boolean result= Utility.checkPermission(GroupImageActivity.this);

                if (items[item].equals("Take Photo")) {
                    userChoosenTask ="Take Photo";
                    if(result)
                        cameraIntent();

                } else if (items[item].equals("Choose from Library")) {
                    userChoosenTask ="Choose from Library";
                    if(result)
                        galleryIntent();

                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }
    private void cameraIntent()
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent,REQUEST_CAMERA);
    }
    private void galleryIntent()
    {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent,"Select File"),SELECT_FILE);
    }
    /**
     * Resumes the action picked in the dialog when the storage permission request is answered with
     * a grant; a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult( int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case Utility.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(userChoosenTask.equals("Take Photo"))
                        cameraIntent();
                    else if(userChoosenTask.equals("Choose from Library"))
                        galleryIntent();
                }
                break;
        }
    }
    /**
     * The flag and URI are set only after the bitmap decodes, so if decoding throws, the previous
     * selection and image stay as they were.
     */
    public void setURItoImageView(Uri uri){
        try {
            Bitmap bm = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), uri);
            img_group.setImageBitmap(bm);
            isset_image=true;
            finaluri_selected=uri;
        }catch(Exception e){
            Log.e("logger - GroupImageAct","Error setting URI to IV"+e.toString());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Crop results are excluded here so they are not handled as camera or gallery results,
        // even though both use RESULT_OK.
        if (resultCode == RESULT_OK && (requestCode != UCrop.REQUEST_CROP)) {
            if(requestCode == SELECT_FILE)
                onSelectFromGalleryResult(data);
            else if(requestCode == REQUEST_CAMERA)
                onCaptureImageResult(data);
        }
        else if(resultCode == RESULT_OK && (requestCode == UCrop.REQUEST_CROP) ){
            final Uri resultUri = UCrop.getOutput(data);
            Log.d("logger - GroupImageAct","Crop Success Received. URI: "+resultUri);
            setURItoImageView(resultUri);
        }
        else if(resultCode == UCrop.RESULT_ERROR){
            Log.d("logger - GroupImageAct","Error while cropping: "+data);
            UCrop.getError(data);
        }
    }
    private void onSelectFromGalleryResult(Intent data)
    {
        try{
            // The gallery image is cropped into a fixed file in the app cache, so each new crop
            // writes over the previous one.
            File outputDir = context.getCacheDir();
            String temp_path = (outputDir.toString()+"/temp_group_pic.jpg");

            Log.d("logger - GroupImageAct","Temp File will be saved at: "+temp_path);

            // Crops to a 1:1 ratio and at most 1024 by 1024 pixels; the result returns to
            // onActivityResult with UCrop's crop request code.
            UCrop.of(data.getData(), Uri.fromFile(new File(temp_path)))
                    .withAspectRatio(1, 1)
                    .withMaxResultSize(1024, 1024)
                    .start(GroupImageActivity.this);

        }catch(Exception e){
            Log.e("logger - GroupImageAct","Error: "+e.toString());
        }

    }

    /**
     * Uses the small bitmap the camera returns in the "data" extra, writes it as a JPEG file, then
     * crops that file in place.
     */
    private void onCaptureImageResult(Intent data) {
        //get bitmap thumnail
        Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
        //save it
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A quality of 90 on the 0 to 100 JPEG scale keeps the file smaller than full quality with
        // little visible loss.
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

        // The file name is the current time in milliseconds, so each capture gets its own file in
        // the root of external storage.
        File destination = new File(Environment.getExternalStorageDirectory(),
                System.currentTimeMillis() + ".jpg");

        FileOutputStream fo;
        try {
            destination.createNewFile();
            fo = new FileOutputStream(destination);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.d("logger - GroupImageAct", "Camera data stored @ " + destination.toURI());
        // The same URI is used as source and destination, so the cropped image overwrites the
        // saved capture.
        UCrop.of(Uri.fromFile(destination), Uri.fromFile(destination))
                .withAspectRatio(1, 1)
                .withMaxResultSize(1024, 1024)
                .start(GroupImageActivity.this);
    }
}
