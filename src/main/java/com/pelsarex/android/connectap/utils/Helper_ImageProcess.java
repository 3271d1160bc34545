/*
 * Uploads a JPEG picture to the server as a multipart POST through a shared Volley queue and
 * handles the reply by action. A group picture reply is parsed and stored as a group, its members
 * and a recent-chat row, and then the buddies screen opens; a profile picture reply is saved to
 * preferences. Context, user id, database and preferences are static fields set by a constructor,
 * so one must be built before any static method runs, and each new instance overwrites them for
 * every caller. fileToBytes turns a file into the bytes handed to the upload.
 */
package com.pelsarex.android.connectap.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelsarex.android.connectap.activity.BuddiesActivity;
import com.pelsarex.android.connectap.database.ConnectDatabase;
import com.pelsarex.android.connectap.groups.Group;
import com.pelsarex.android.connectap.groups.GroupMap;
import com.pelsarex.android.connectap.model.RecentChat;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Helper_ImageProcess {






    /**
     * Assigned only by the three-argument constructor, which must have run before
     * processProfilePicUpdate uses it.
     */
    private static SharedPreferences sharedpref;
    private static ConnectDatabase connect_database;
    private static Context context = null;
    private static String str_my_id = null;



    public Helper_ImageProcess(Context con , String my_id){
        context = con;
        str_my_id = my_id;
        connect_database = new ConnectDatabase(context);
    }

    public Helper_ImageProcess(Context con , String my_id , SharedPreferences sharedpref){
        context = con;
        str_my_id = my_id;
        Helper_ImageProcess.sharedpref = sharedpref;
        connect_database = new ConnectDatabase(context);
    }


    /**
     * Sizes the array from the file length and fills it with one read call, throwing IOException
     * when that read reports end of stream. The stream is closed in finally, and a close failure
     * is only logged. An empty file gives an empty array.
     */
    public static byte[] fileToBytes(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        InputStream ios = null;
        try {
            ios = new FileInputStream(file);
            if (ios.read(bytes) == -1) {
                throw new IOException("EOF reached while trying to read the whole file");
            }
        } finally {
            try {
                if (ios != null)
                    ios.close();
            } catch (IOException e) {
                Log.e("logger - HelperImage", "Error while converting file to bytes: " + e.toString());
            }
        }

        return bytes;
    }


    public static void processGroup(String response , Map<String, String> params_passed){
        // Timestamp in the form year-month-day hour:minute:second on a 24-hour clock, shared by
        // every row this method writes.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedDate = df.format(c.getTime());

        try {
            JSONObject jsonObject = new JSONObject(new String(response));

            String group_id = jsonObject.getString("group_id");
            String group_name = jsonObject.getString("group_name");
            String group_picture = jsonObject.getString("group_picture");
            String group_members = jsonObject.getString("group_members");
            // group_members is read as a string and then parsed again as a JSON array of member
            // objects.
            JSONArray grpmemArr = new JSONArray(group_members);

            List<String> memIDList = new ArrayList<String>();
            List<String> member_profList = new ArrayList<String>();
            List<String> member_profile_pic = new ArrayList<String>();
            JSONObject singleMem_det;

            //Will go accross all members of the Group and get things done
            for(int i = 0 ; i<grpmemArr.length() ; i++){

                // Each member fills the same index in the three lists, so index i in each list
                // refers to one member. A missing field throws and ends the method before anything
                // is written.
                singleMem_det = new JSONObject(grpmemArr.get(i).toString());

                memIDList.add(singleMem_det.getString("profile_id"));
                member_profList.add(singleMem_det.getString("first_name") + " " + singleMem_det.getString("last_name"));
                member_profile_pic.add(singleMem_det.getString("profile_picture"));
            }

            //First i need to add a single group into the database ( Profile_Group and Profile_Group_Map)
            connect_database.insertGroup(new Group(group_name , group_id , str_my_id , "" , formattedDate  ));

            // The group id read back from the database after the insert keys the member rows.
            // parseInt throws on a non-numeric value, which the catch below logs, and the group
            // row stays written.
            String str_grp_id = connect_database.getGroupsId();

            for(int i = 0 ; i<memIDList.size() ; i++){
                // A members array of three objects gives three GroupMap rows, each with the
                // member's id, the name built as first_name, a space, then last_name, and the
                // picture.
                connect_database.insertGroupMap(new GroupMap(Integer.parseInt(str_grp_id) , memIDList.get(i) , member_profList.get(i) , member_profile_pic.get(i) , formattedDate));
            }

            connect_database.insertRecentChat(new RecentChat(group_id , group_name , group_picture , "2" , "Invitation Sent!"  , formattedDate ));
            Toast.makeText(context,"Group created successfully!",Toast.LENGTH_SHORT).show();
            Intent a=new Intent(context, BuddiesActivity.class);
            context.startActivity(a);
        }catch (Exception e) {
            // Any parse or database failure lands here and is only logged, so no toast or screen
            // change follows.
            Log.e("logger - HelperImage", "Error while processing group creation response: " + e.toString());
        }

    }

    public static void processProfilePicUpdate(String params){
        try{
            JSONObject RESOBJ=new JSONObject(params);
            SharedPreferences.Editor editor = sharedpref.edit();
            // Stores the reply's errormsg field under the server picture key; commit writes
            // synchronously before the toast shows.
            editor.putString(CommonUtils.shared_pic_server, RESOBJ.getString("errormsg"));
            editor.commit();
            Toast.makeText(context,"Profile Pic Uploaded Successfully!",Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e("logger - HelperImage", "Error parsing Profile Pic Update response: " + e.toString());
        }

    }

    public static void startrequest_Volley(String url, final Map<String, String> params_passed, final byte[] fileData, final String action) {

        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, url,
                new Response.Listener<NetworkResponse>() {

                    @Override
                    public void onResponse(NetworkResponse response) {
                        String resultResponse = new String(response.data);
                        // parse success output
                        Log.d("logger - HelperImage", "Success Response: " + resultResponse);

                        // The action is matched ignoring case; any other action only logs the
                        // reply.
                        if(action.equalsIgnoreCase("group_pic_upload")){
                            processGroup(resultResponse , params_passed);
                        }else if(action.equalsIgnoreCase("profile_pic_upload")){
                            processProfilePicUpdate(resultResponse);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // When the error carries no network response, reading its data throws
                            // and is logged; in either case the stack trace is printed.
                            NetworkResponse networkResponse = error.networkResponse;
                            String result = new String(networkResponse.data);
                        }catch (Exception e){
                            Log.e("logger - HelperImage", "Error Uploading request: " + e.toString());
                        }
                        error.printStackTrace();


                    }
                }) {

            /*
             * Form parameters sent along with the image
             * */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Copies the caller's map into a new one, so the form fields are exactly those
                // passed in.
                params.putAll(params_passed);
                return params;
            }

            /*
             * Here we are passing image by renaming it with a unique name
             * */
            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                // The name is the current user id, an underscore, the current time in milliseconds
                // and .jpg. For example, id 42 at 1700000000000 gives 42_1700000000000.jpg. The
                // bytes go under the form field picture.
                String file_name_on_server = str_my_id + "_" +System.currentTimeMillis() + ".jpg";
                params.put("picture", new DataPart(file_name_on_server , fileData, "image/jpeg"));
                return params;
            }
        };

        // Queued on the shared singleton using the static context; the listeners above run when
        // the request finishes.
        VolleySingleton.getInstance(context).addToRequestQueue(multipartRequest);



    }




}
