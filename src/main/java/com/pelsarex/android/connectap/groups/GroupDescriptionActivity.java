/*
 * Asks for a group name as one screen of group creation. It reads "friend_id" and "member_prof"
 * from the launching intent, and when the next button is tapped with a non-empty name, it passes
 * those two values plus "group_name" on to GroupImageActivity. It then finishes itself, so
 * pressing back from the image screen does not come back here.
 */
package com.pelsarex.android.connectap.groups;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelsarex.android.connectap.R;

public class GroupDescriptionActivity extends AppCompatActivity implements View.OnClickListener{

     ImageView btn_next;
     EditText edt_grp_name;

    String str_friend_id,str_member_prof,str_grpName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_description);

        Intent intent = getIntent();
        // Kept unchanged and forwarded; this screen never parses or checks these two values.
        str_friend_id = intent.getStringExtra("friend_id");
        str_member_prof = intent.getStringExtra("member_prof");
        initial();

    }

    public void initial() {

        edt_grp_name = (EditText)findViewById(R.id.grpName);
        btn_next = (ImageView) findViewById(R.id.next_imageView);
        btn_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.next_imageView:

                str_grpName = edt_grp_name.getText().toString();

                // Only the exact empty string is refused; a name of two spaces, for example, is
                // not empty and goes through.
                if(!str_grpName.equalsIgnoreCase("")) {
                //open next activity
                    Log.d("logger - GroupDescAct","Sending to Group Profile Pic Activity. Details: Group Name"+str_grpName+" | Friend ID: "+str_friend_id+" | Member Profile: "+str_member_prof);
                    Intent intent = new Intent(getApplicationContext(), GroupImageActivity.class);
                    intent.putExtra("group_name", str_grpName);
                    intent.putExtra("friend_id", str_friend_id);
                    intent.putExtra("member_prof", str_member_prof);
                    startActivity(intent);
                    // Removes this screen from the back stack once the next one has started.
                    finish();
                }else{
                    Toast.makeText(this,"enter email",Toast.LENGTH_SHORT).show();
                }
        }
    }
}
