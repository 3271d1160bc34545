/*
 * Builds the career screen: a three-page ViewPager tied to a TabLayout, an optional starting page
 * chosen from the launch intent, and a bottom bar whose two buttons replace this screen with the
 * buddies screen or the profile-settings screen. A BuddiesActivity.BottomBarReceiver wrapping the
 * bottom layout listens for broadcasts with action swipe_career from onCreate until onDestroy.
 */
package com.pelsarex.android.connectap.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelsarex.android.connectap.R;
import com.pelsarex.android.connectap.adapter.ViewAdapter;
import com.pelsarex.android.connectap.fragments.NotificationFragment;
import com.pelsarex.android.connectap.fragments.SkillsFragment;
import com.pelsarex.android.connectap.fragments.TopSkills;

/**
 * Career screen: tabs My skills, College notifications and Top skills. Extra "tab_two" "1" opens
 * the notifications, "2" the top skills.
 */
public class CareerActivity extends AppCompatActivity {

    /**
     * Public and static; it is the action of the IntentFilter used below to register the
     * bottom-bar receiver.
     */
    public static String BottomBarCarrerSwipe = "swipe_career";
    private BuddiesActivity.BottomBarReceiver bottomBarReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_career);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Pages appear in the order added, so indexes 0, 1 and 2 are My skills, College
        // notifications and Top skills, which the tab_two check below relies on.
        ViewAdapter adapter = new ViewAdapter(getSupportFragmentManager());
        adapter.addFragment(new SkillsFragment(), "My skills");
        adapter.addFragment(new NotificationFragment(), "College notifications");
        adapter.addFragment(new TopSkills(), "Top skills");
        viewPager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);

        // A missing extra gives null, and null or any other value matches neither branch, so the
        // pager stays on page 0.
        String tab_two = getIntent().getStringExtra("tab_two");
        if ("1".equals(tab_two)) {
            viewPager.setCurrentItem(1);
        } else if ("2".equals(tab_two)) {
            viewPager.setCurrentItem(2);
        }

        bottomBarReceiver = new BuddiesActivity.BottomBarReceiver(findViewById(R.id.bottom_layout));
        // Registered here and unregistered in onDestroy; the two must stay paired, since
        // unregisterReceiver throws for a receiver that was never registered.
        registerReceiver(bottomBarReceiver, new IntentFilter(BottomBarCarrerSwipe));

        RelativeLayout img_buddies = (RelativeLayout) findViewById(R.id.img_buddy);
        RelativeLayout img_setting = (RelativeLayout) findViewById(R.id.img_profile);
        img_buddies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), BuddiesActivity.class));
                // finish removes this screen, so going back from the opened screen does not return
                // here.
                finish();
            }
        });
        img_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), ProfileSettingActivity.class));
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(bottomBarReceiver);
    }
}
