/*
 * Lists the students who match the college, course and batch passed in the launching intent.
 * onCreate calls init to read the saved token and those extras. getStudentList then builds the
 * POST parameters, and readPost sends them through the shared Volley queue. On success, userData
 * turns the JSON array into Student objects, hides the progress bar, toggles the empty-list text
 * and binds the adapter. Tapping a row saves that student's details in the "Connect" preferences
 * and opens FriendProfileActivity with the same search extras, then closes this screen.
 */
package com.pelsarex.android.connectap.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelsarex.android.connectap.utils.VolleySingleton;
import com.pelsarex.android.connectap.R;
import com.pelsarex.android.connectap.adapter.StudentListAdapter;
import com.pelsarex.android.connectap.model.Student;
import com.pelsarex.android.connectap.utils.CommonUtils;
import com.pelsarex.android.connectap.utils.FontClass;
import com.pelsarex.android.connectap.utils.GlobalConstants;
import com.pelsarex.android.connectap.utils.ProgressBarCircular;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllStudentActivity extends AppCompatActivity {
    private RequestQueue queue;
    private ListView list_students;
    private StudentListAdapter studentListAdapter;
    RelativeLayout image_back, relative_layout;
    private ProgressDialog progressDialog;
    private Intent getintent;
    private SharedPreferences sharedPreferences;
    private String acces_token, str_course, str_batch, str_clg;
    /**
     * Request parameters for the search. getParams returns this same map instance, so any key
     * added before the request is sent goes into the POST body.
     */
    private HashMap<String, String> map = new HashMap<>();
    private ProgressBarCircular progressBar;
    /**
     * Filled by userData and handed to the adapter. The click handler indexes it by row position,
     * so the two stay aligned only while both use this one list.
     */
    private List<Student> arr_studentList = new ArrayList<>();
    private TextView txt_nostude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_student);
        queue = VolleySingleton.getInstance(this).getRequestQueue();
        getintent = getIntent();
        relative_layout = (RelativeLayout) findViewById(R.id.search_rel_layout);
        FontClass.overrideFonts(this, relative_layout);
        // init has to run before getStudentList, because it sets the token and intent extras the
        // request uses. It also assigns list_students, which the listener below needs.
        init();
        getStudentList();


        list_students.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The student's details are written under "frnd_" keys. commit writes them
                // synchronously, so they are stored before the next screen starts.
                SharedPreferences.Editor editor=sharedPreferences.edit();
                // batch is held as an int and saved as text, so a batch of 2019 is stored as
                // "2019".
                editor.putString("frnd_branch", String.valueOf(arr_studentList.get(position).getBatch()));
                editor.putString("frnd_profile",arr_studentList.get(position).getProfile_pic());
                editor.putString("frnd_course",arr_studentList.get(position).getCourse());
                // First and last name are joined with a single space, so "Asha" and "Rao" give
                // "Asha Rao".
                editor.putString("frnd_name",arr_studentList.get(position).getFirst_name()+" "+arr_studentList.get(position).getLast_name());
                editor.putString("frnd_clg",arr_studentList.get(position).getClg());
                editor.putString("frnd_id",arr_studentList.get(position).getId());
                editor.commit();
                Intent targetIntent = new Intent(getApplicationContext(), FriendProfileActivity.class);
                // SOURCETAG tells the profile screen which screen opened it. The original college,
                // batch and course extras are forwarded unchanged.
                targetIntent.putExtra("SOURCETAG", "ALLSTUDENTS");
                targetIntent.putExtra("COLLEGE", getintent.getStringExtra("college_name"));
                targetIntent.putExtra("BATCH", getintent.getStringExtra("batch"));
                targetIntent.putExtra("COURSE", getintent.getStringExtra("course"));
                startActivity(targetIntent);
                // finish removes this list from the back stack, so backing out of the profile does
                // not return here.
                finish();
            }
        });

    }

    public void init() {
        sharedPreferences = getSharedPreferences("Connect", MODE_PRIVATE);
        // The token is null when nothing has been saved under "token". The null is still put into
        // the request map later.
        acces_token = sharedPreferences.getString("token", null);
        str_course = getintent.getStringExtra("course");
        str_batch=getintent.getStringExtra("batch");
        str_clg=getintent.getStringExtra("college_name");
        image_back = (RelativeLayout) findViewById(R.id.back_rel);
        list_students = (ListView) findViewById(R.id.list);
        txt_nostude=(TextView)findViewById(R.id.textView1);
        progressBar = (ProgressBarCircular) findViewById(R.id.img_progress);
        // The spinner stays visible until readPost's error handler or userData hides it.
        progressBar.setVisibility(View.VISIBLE);
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void getStudentList() {
        System.out.println("str_course--" + str_batch + str_course + str_clg);
        map.put("access_token", acces_token);
        map.put("college", str_clg);
        map.put("course", str_course);
        map.put("batch", str_batch);
        // The page is fixed at "1", so only the first page of results is ever requested.
        map.put("page", "1");
        readPost(GlobalConstants.SERVER + "/corouter.recursive/api.friend/network/search", map);
    }

    /**
     * Sends a form-encoded POST. The response text goes to userData, and on failure the spinner is
     * hidden without touching the list.
     */
    public void readPost(String url, final HashMap<String, String> map) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("student list res", response.toString());
                userData(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // error.networkResponse is null when no HTTP response arrived, for example
                    // with no connection. The resulting exception shows the generic toast instead
                    // of logging.
                    Log.e("Friend error response", new String(error.networkResponse.data));
                } catch (Exception e) {
                    CommonUtils.showToast(getApplicationContext());
                }
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return map;
            }
        };
        queue.add(stringRequest);
    }

    /**
     * Expects the response body to be a top-level JSON array of student objects.
     */
    public void userData(String response) {
        try {
            // A body that is not an array, or any element missing one of the keys read below,
            // throws JSONException. That skips the remaining elements and all the view updates
            // after the loop.
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                String frind_id = obj.getString("id");
                String frind_firstName = obj.getString("first_name");
                String frind_lastName = obj.getString("last_name");
                String profile_picture = obj.getString("profile_picture");
                obj.getString("gender");
                // getInt also accepts a numeric string, so both 2019 and "2019" give 2019.
                int batch = obj.getInt("batch");
                String course = obj.getString("course");
                String college = obj.getString("college");
                String relation = obj.getString("relation");

                // Arguments are passed in the constructor's order: id, picture, batch, course,
                // last name, first name, college, relation. Last name comes before first name.
                arr_studentList.add(new Student(frind_id, profile_picture, batch, course, frind_lastName, frind_firstName, college, relation));
            }
            progressBar.setVisibility(View.GONE);
            // An empty array, for example "[]", leaves the list empty and shows textView1 instead.
            if(arr_studentList.size()==0){
                txt_nostude.setVisibility(View.VISIBLE);
            }else{
                txt_nostude.setVisibility(View.GONE);
            }
            // A new adapter is built over the shared list each time a response is parsed.
            studentListAdapter = new StudentListAdapter(getApplicationContext(), arr_studentList);

            list_students.setAdapter(studentListAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
