/*
 * Start screen for skills. It applies the app fonts to its layout and opens SearchSkillsActivity
 * from the add-new button. It reads the stored token but sends no request itself.
 */
package com.pelsarex.android.connectap.skill;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.volley.RequestQueue;
import com.pelsarex.android.connectap.utils.VolleySingleton;
import com.pelsarex.android.connectap.R;
import com.pelsarex.android.connectap.utils.FontClass;

import java.util.HashMap;

public class SkillsActivity extends AppCompatActivity {

    private RequestQueue queue;
    private HashMap<String, String> map = new HashMap<String, String>();
    private String  str_search;
    private SharedPreferences sharedpreferences;
    private String access_token;
    private RelativeLayout relativeLayoutMain;
    private Button btn_add;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skills);

        // Gets the shared Volley queue from VolleySingleton. Nothing in this screen adds a request
        // to it.
        queue = VolleySingleton.getInstance(this).getRequestQueue();
        relativeLayoutMain = (RelativeLayout) findViewById(R.id.rel_main);
        FontClass.overrideFonts(getApplicationContext(), relativeLayoutMain);
        initial();
    }
    public void initial() {
        sharedpreferences = getSharedPreferences("Connect", MODE_PRIVATE);
        // Read from the same "Connect" preferences and "token" key as the other skill screens. It
        // is null if nothing is stored.
        access_token = sharedpreferences.getString("token", null);
        btn_add=(Button)findViewById(R.id.add_new);
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No "skill_fr" extra is added. After a pick, the search screen therefore takes
                // its path to SelectedSkillsActivity.
                Intent intent=new Intent(getApplicationContext(),SearchSkillsActivity.class);
                // This activity is not finished, so it stays below the search screen on the back
                // stack.
                startActivity(intent);
            }
        });

    }
}
