/*
 * Lists institutes suggested for the skill passed in extra "skill". It posts that skill and the
 * stored token to the institute suggestions endpoint and shows an animated loader until an answer
 * arrives. The reply is a JSON array of objects with name, phone and address, which fills an
 * InstitutesAdapter. The textView1 message appears when the request fails or the array is empty.
 * The back image returns to CareerActivity, asking for its second tab when extra "tag" is
 * "TOPSKILLS".
 */
package com.pelsarex.android.connectap.skill;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelsarex.android.connectap.utils.VolleySingleton;
import com.pelsarex.android.connectap.R;
import com.pelsarex.android.connectap.activity.CareerActivity;
import com.pelsarex.android.connectap.adapter.InstitutesAdapter;
import com.pelsarex.android.connectap.model.InstitutesModel;
import com.pelsarex.android.connectap.utils.GlobalConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class SkillInstituteList extends AppCompatActivity {
    private InstitutesAdapter institutesAdapter;
    private Intent getintent;
    private String str_skill, value, acces_token;
    private ImageView img_back;
    private RequestQueue queue;
    private HashMap<String, String> map = new HashMap<String, String>();
    private TextView textView_no_friend, txt_institute;
    private ListView list_institute;
    private SharedPreferences sharedPreferences;
    private GifImageView loader_image;
    /**
     * search appends to this list. onCreate sends only one request, so the list holds the rows of
     * that single answer.
     */
    private List<InstitutesModel> listarrinstitute = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_institute_list);
        queue = VolleySingleton.getInstance(this).getRequestQueue();
        getintent = getIntent();
        // Must be read before init, because init upper-cases it into the header. A missing extra
        // makes that call throw.
        str_skill = getintent.getStringExtra("skill");
        init();
        try {
            // The catch only covers building and queueing the request. Network failures arrive
            // later in the error listener.
            getSKilInstituteList();
        } catch (Exception e) {
            Log.d("logger - SkillInstitute", "Exception while fetching Institutes list. " + e.toString());
        }
    }

    public void init() {
        sharedPreferences = getSharedPreferences("Connect", MODE_PRIVATE);
        acces_token = sharedPreferences.getString("token", null);
        textView_no_friend = (TextView) findViewById(R.id.textView1);
        txt_institute = (TextView) findViewById(R.id.txt_institute);
        txt_institute.setText(str_skill.toUpperCase());
        list_institute = (ListView) findViewById(R.id.list);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), CareerActivity.class);
                // coming from the top skills tab returns to that tab
                if(getIntent().getExtras().getString("tag")!=null &&getIntent().getExtras().getString("tag")
                        .equalsIgnoreCase("TOPSKILLS")){
                    // CareerActivity receives "tab_two" with the value "2" only for the top skills
                    // case. Every other caller gets a plain CareerActivity intent.
                    intent.putExtra("tab_two", "2");
                }
                startActivity(intent);
                // Finishing means back from CareerActivity does not reopen this list.
                finish();
            }
        });
        loader_image = (GifImageView) findViewById(R.id.loader_image);
        // Visible from the start. Only the response listener or the error listener hides it.
        loader_image.setVisibility(View.VISIBLE);
        try {
            // If the GIF cannot be loaded, the stack trace is printed and the view stays visible
            // without an image until a response hides it.
            GifDrawable gifDrawable = new GifDrawable(getResources(), R.drawable.loader);
            loader_image.setImageDrawable(gifDrawable);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void getSKilInstituteList() {
        map.put("access_token", acces_token);
        map.put("skill", str_skill);
        readPost(GlobalConstants.SERVER + "/corouter.recursive/api.institute/suggestions", map);
    }

    public void readPost(String url, final HashMap<String, String> map) {
        Log.d("logger - SkillInstitute", "Fetching from: " + url + ". Skill: " + map.get("skill"));
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("logger - SkillInstitute", "Institute fetch response: " + response.toString());
                        // The loader is hidden before parsing, so it goes away even if search
                        // fails on the body.
                        loader_image.setVisibility(View.GONE);
                        search(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // networkResponse is null when no HTTP answer came back, so reading
                            // data throws. The catch logs that instead of a body.
                            Log.e("logger - SkillInstitute", new String(error.networkResponse.data));
                        }catch (Exception e){
                            Log.e("logger - SkillInstitute", "Error while parsing error. " + e.toString());
                        }
                        loader_image.setVisibility(View.GONE);
                        // Any error shows the no-results text. The list stays without an adapter.
                        textView_no_friend.setVisibility(View.VISIBLE);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                return map;
            }
        };
        queue.add(stringRequest);

    }

    public void search(String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is parsed again from its string form. A missing name, phone or
                // address key throws, which ends search in the catch before the adapter is set.
                JSONObject instObj = new JSONObject(jsonArray.getString(i));
                listarrinstitute.add(new InstitutesModel(
                        instObj.getString("name"),
                        instObj.getString("phone"),
                        instObj.getString("address")));
            }
            loader_image.setVisibility(View.GONE);
            institutesAdapter = new InstitutesAdapter(SkillInstituteList.this, listarrinstitute);
            list_institute.setAdapter(institutesAdapter);
            // An empty array gives an empty adapter plus the no-results text. For example, "[]"
            // shows only the message.
            if (listarrinstitute.size() == 0) {
                textView_no_friend.setVisibility(View.VISIBLE);
            } else {
                textView_no_friend.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }
}
