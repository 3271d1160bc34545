/*
 * Looks up the group whose id arrives in the "group_id" intent extra and lists its members. The
 * members are loaded once from the local ConnectDatabase as GroupMap rows when the screen is
 * created, then handed to GroupMemberAdapter to fill the list view.
 */
package com.pelsarex.android.connectap.groups;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelsarex.android.connectap.R;
import com.pelsarex.android.connectap.adapter.GroupMemberAdapter;
import com.pelsarex.android.connectap.database.ConnectDatabase;

import java.util.ArrayList;
import java.util.List;

public class AllGroupMemberActivity extends AppCompatActivity {

    Intent intent;
    String grp_id;
    ImageView imgBack;
    ListView list_group_member;

    ConnectDatabase connectDatabase;
    private List<GroupMap> arrayList_members = new ArrayList<>();
    GroupMemberAdapter groupMemberAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_group_member);

        connectDatabase=new ConnectDatabase(getApplicationContext());

        // This must run before the query below, because it sets grp_id from the intent and finds
        // the list view the adapter is attached to.
        initial();

        // The result replaces the empty list from the field initializer, so the adapter receives
        // whatever list the database returns.
        arrayList_members=connectDatabase.getGroupMember(grp_id);
        groupMemberAdapter=new GroupMemberAdapter(AllGroupMemberActivity.this,arrayList_members);
        list_group_member.setAdapter(groupMemberAdapter);
    }

    public void initial(){

        intent = getIntent();

        grp_id = intent.getStringExtra("group_id");

        imgBack = (ImageView) findViewById(R.id.img_back);

        list_group_member = (ListView) findViewById(R.id.list_member);


        }
}
