/*
 * Home screen with three tabs in a ViewPager (friend list, recent chats, discover colleges), plus
 * a side drawer and a bottom bar. onCreate calls initial, which reads the intent extras and
 * removes a friend from the local database when "friend_removed" is given. initial also binds the
 * views, registers a receiver that hides or shows the bottom bar, and builds the pager. After
 * that, onCreate posts a last-seen update, wires the drawer entries and picks the starting tab
 * from the extras. Most drawer and bottom-bar entries start another activity and finish this one.
 * Logout deletes the local database and clears the shared preferences.
 */
package com.pelsarex.android.connectap.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelsarex.android.connectap.utils.VolleySingleton;
import com.pelsarex.android.connectap.R;
import com.pelsarex.android.connectap.adapter.ViewAdapter;
import com.pelsarex.android.connectap.chat.RecentChatFragment;
import com.pelsarex.android.connectap.database.ConnectDatabase;
import com.pelsarex.android.connectap.fragments.DiscoverCollegeListFragment;
import com.pelsarex.android.connectap.fragments.FriendListFragment;
import com.pelsarex.android.connectap.utils.CommonUtils;
import com.pelsarex.android.connectap.utils.FontClass;
import com.pelsarex.android.connectap.utils.GlobalConstants;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class BuddiesActivity extends AppCompatActivity {

    /**
     * Static field holding the application context, set in onCreate. The logout dialog uses it to
     * delete the database and clear the preferences.
     */
    public static Context context;
    /**
     * Intent action that the bottom-bar receiver is registered for. Broadcasts must use this
     * action to reach it.
     */
    public static String BottomBarSwipe = "swipe";
    Timer timer = new Timer();
    private SharedPreferences sharedpreferences;
    private Intent get_intent;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView img_left_menu, img_add_friend;
    private String acces_token;
    private RequestQueue queue;
    /**
     * POST parameters for the last-seen request. getParams returns this same map.
     */
    private HashMap<String, String> map = new HashMap<>();
    ProgressDialog progressDialog;
    private DrawerLayout drawerLayout;

    LinearLayout linearLayout;
    private BottomBarReceiver bottomBarReceiver;
    RelativeLayout img_carrer, img_setting, img_buddies, rel_collge_notification, rel_top_skill, rel_mySkill, rel_all_buddies, rel_discover, rel_myProfile, rel_chats, rel_logout;
    private FrameLayout frameLayout;

    private String str_my_id;
    /**
     * Read from the "first_tab", "second_tab" and "discover" extras. A value of "1" selects tab 0,
     * 1 or 2 in onCreate.
     */
    private String first_tab, second_tab, third_tab;

    RelativeLayout toolbar_;

    /**
     * Tab indexes follow the order in setupViewPager: 0 is All, 1 is Chats, 2 is Discover.
     */
    public void switchPage(int pageno) {
        viewPager.setCurrentItem(pageno);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        context = this.getApplicationContext();
        queue = VolleySingleton.getInstance(this).getRequestQueue();
        // initial must run first, because it assigns viewPager, the drawer views and the token
        // used by the calls below.
        initial();
        updateLastSeen();

        drawerClickListener();

        // Chats is the default tab. The checks below run in the order third, second, first, so a
        // later match wins. For example, if both "discover" and "first_tab" are "1", the screen
        // ends on tab 0.
        viewPager.setCurrentItem(1);
        if (third_tab != null) {
            // third_tab comes from the "discover" extra, so the value "1" here selects Discover.
            if (third_tab.equalsIgnoreCase("1")) {
                viewPager.setCurrentItem(2);

            }
        }
        if (second_tab != null) {
            if (second_tab.equalsIgnoreCase("1")) {
                viewPager.setCurrentItem(1);
            }
        }

        if (first_tab != null) {

            if (first_tab.equalsIgnoreCase("1")) {
                viewPager.setCurrentItem(0);
            }
        }

        img_left_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });
    }

    /**
     * The order of the addFragment calls fixes the tab indexes and the titles that TabLayout
     * shows.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewAdapter adapter = new ViewAdapter(getSupportFragmentManager());
        adapter.addFragment(new FriendListFragment(), "All");
        adapter.addFragment(new RecentChatFragment(), "Chats");
        adapter.addFragment(new DiscoverCollegeListFragment(), "Discover");
        viewPager.setAdapter(adapter);

    }

    public void initial() {
        FontClass.overrideFonts(getApplicationContext(), findViewById(R.id.drawer_layout));
        get_intent = getIntent();
        first_tab = get_intent.getStringExtra("first_tab");
        second_tab = get_intent.getStringExtra("second_tab");
        third_tab = get_intent.getStringExtra("discover");

        // When "friend_removed" holds a non-empty id, that friend's local row is deleted and a
        // toast confirms it. Any exception is swallowed, so the screen still opens.
        try {
            String profile_id=get_intent.getStringExtra("friend_removed");
            if (profile_id!=null && !profile_id.isEmpty() ){
                ConnectDatabase connect_db=new ConnectDatabase(this);
                connect_db.deleteFriend(profile_id);
                Toast.makeText(this,"Friend Removed!",Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){

        }


        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        sharedpreferences = getSharedPreferences("Connect", MODE_PRIVATE);
        acces_token = sharedpreferences.getString("token", null);
        rel_collge_notification = (RelativeLayout) findViewById(R.id.rel_college);
        rel_discover = (RelativeLayout) findViewById(R.id.rel_discover);
        rel_chats = (RelativeLayout) findViewById(R.id.rel_chats);
        rel_all_buddies = (RelativeLayout) findViewById(R.id.rel_friends);
        rel_myProfile = (RelativeLayout) findViewById(R.id.rel_photos);
        rel_top_skill = (RelativeLayout) findViewById(R.id.rel_top_skills);
        rel_mySkill = (RelativeLayout) findViewById(R.id.rel_notifications);
        rel_logout = (RelativeLayout) findViewById(R.id.rel_logout);
        Intent intent = getIntent();
        String discover_tab = intent.getStringExtra("discover");
        String chat_tab = intent.getStringExtra("chat");

        // The "discover" and "chat" extras are compared against those words. onCreate later calls
        // setCurrentItem itself, and its choice replaces any made here.
        if (discover_tab != null) {
            if (discover_tab.equalsIgnoreCase("discover")) {
                viewPager.setCurrentItem(2);
            }
        }
        if (chat_tab != null) {
            System.out.println("chat_tab---" + chat_tab);
            if (chat_tab.equalsIgnoreCase("chat")) {
                viewPager.setCurrentItem(1);
            }
        }

        linearLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        // The receiver keeps a reference to the bottom LinearLayout. The registration here is
        // paired with unregisterReceiver in onDestroy, which throws if the receiver was never
        // registered.
        bottomBarReceiver = new BottomBarReceiver(linearLayout);
        registerReceiver(bottomBarReceiver, new IntentFilter(BottomBarSwipe));
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        str_my_id = sharedpreferences.getString("user", null);
        img_left_menu = (ImageView) findViewById(R.id.toolbar_icon);
        img_add_friend = (ImageView) findViewById(R.id.add_icon);
        frameLayout = (FrameLayout) findViewById(R.id.frame_container);
        img_carrer = (RelativeLayout) findViewById(R.id.img_career);
        img_setting = (RelativeLayout) findViewById(R.id.img_profile);
        img_buddies = (RelativeLayout) findViewById(R.id.img_buddy);

        img_carrer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent targetIntent = new Intent(getApplicationContext(), CareerActivity.class);
                startActivity(targetIntent);
                // finish removes this screen, so Back from Career does not return here.
                finish();
            }
        });

        img_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent targetIntent = new Intent(getApplicationContext(), ProfileSettingActivity.class);
                startActivity(targetIntent);
                finish();
            }
        });


        img_buddies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        if (viewPager != null) {
            setupViewPager(viewPager);
        }

        // Tab labels come from the titles given to the adapter in setupViewPager.
        tabLayout.setupWithViewPager(viewPager);
        img_add_friend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This screen is not finished here, so Back from the pending requests screen
                // returns to it.
                Intent targetIntent = new Intent(getApplicationContext(), PendingRequestsActivity.class);
                startActivity(targetIntent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in initial. Leaving it out would leak the receiver and
        // the bottom-bar view it holds.
        unregisterReceiver(bottomBarReceiver);
    }

    // The lists broadcast extra "swip" "1" when scrolled down (hide the bottom bar), "2" when scrolled up.
    public static class BottomBarReceiver extends BroadcastReceiver {
        /**
         * The view whose visibility onReceive switches.
         */
        private View bottomBar;

        public BottomBarReceiver(View bottomBar) {
            this.bottomBar = bottomBar;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any value other than "1", including a missing extra, shows the bar. Only "1" hides
            // it.
            bottomBar.setVisibility("1".equals(intent.getStringExtra("swip")) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Posts the saved token to the last-seen endpoint. The response is only logged, and nothing on
     * the screen depends on it.
     */
    public void updateLastSeen() {
        map.put("access_token", acces_token);
        updateLastSeen(GlobalConstants.SERVER + "/corouter.recursive/api.chat/lastseen/update", map);
    }

    public void updateLastSeen(String url, final HashMap<String, String> map) {
        // Only the parameter names are logged, so the token value never reaches the log.
        Log.d("lastseen", "Sending Request at: " + url + " with following parameters: " + map.keySet());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("lastseen", "");

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Log.e("lastseen", "Last Seen Update Failed: " + new String(error.networkResponse.data));
                } catch (Exception e) {
                    // Reached when networkResponse is null, for example with no connection. The
                    // user sees the generic toast instead.
                    CommonUtils.showToast(getApplicationContext());
                }
            }
        }) {

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                int mStatusCode = response.statusCode;
                Log.d("lastseen", "Received HTTP STATUS CODE: " + mStatusCode);


                return super.parseNetworkResponse(response);
            }

            @Override
            protected Map<String, String> getParams() {
                return map;
            }


        };
        queue.add(stringRequest);
    }


    /**
     * Set by the first Back press and cleared 2000 ms later by a posted Runnable.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        // A second press inside the window performs the normal back. For example, presses at 0 s
        // and 1.5 s leave the screen. Presses at 0 s and 2.5 s show the toast again, because the
        // flag has already been reset.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        } else {
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "press again to exit", Toast.LENGTH_SHORT).show();
            // The Handler is created on the UI thread, so the reset runs on the main looper after
            // 2000 ms.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);

        }
    }

    /**
     * Must run after initial, because every view it wires is assigned there.
     */
    public void drawerClickListener() {

        rel_collge_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.START);
                Intent targetIntent = new Intent(getApplicationContext(), CareerActivity.class);
                // The college entry passes "tab_two" = "1", top skills passes "2" and my skills
                // passes no extra. All three open CareerActivity.
                targetIntent.putExtra("tab_two", "1");
                startActivity(targetIntent);
                finish();
            }
        });

        rel_top_skill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("logger - BuddiesAct", "Drawer Clicked on Top SKILLS");
                drawerLayout.closeDrawer(Gravity.START);
                Intent targetIntent = new Intent(getApplicationContext(), CareerActivity.class);
                targetIntent.putExtra("tab_two", "2");
                startActivity(targetIntent);
                finish();
            }
        });

        rel_mySkill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.START);
                Intent targetIntent = new Intent(getApplicationContext(), CareerActivity.class);
                startActivity(targetIntent);
                finish();
            }
        });

        rel_all_buddies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.START);
                viewPager.setCurrentItem(0);
                drawerLayout.closeDrawer(Gravity.START);
            }
        });
        // Discover and Chats only switch tabs inside this screen. Unlike the other entries, they
        // do not start an activity.
        rel_discover.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.START);
                viewPager.setCurrentItem(2);
            }
        });
        rel_myProfile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.START);
                Intent targetIntent = new Intent(getApplicationContext(), ProfileSettingActivity.class);
                startActivity(targetIntent);
                finish();
            }
        });

        rel_chats.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.START);
                viewPager.setCurrentItem(1);
            }
        });

        rel_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.START);
                LogoutdialogBox();
            }
        });
    }

    /**
     * Asks for confirmation before logging out. Cancel only closes the dialog.
     */
    public void LogoutdialogBox() {
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(BuddiesActivity.this);
        alertDialogBuilder.setMessage("Are you sure");
        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // Deletes the "CorouterDB" database and clears every key in the "Connect"
                // preferences, including the token and user id.
                context.deleteDatabase("CorouterDB");
                SharedPreferences settings = context.getSharedPreferences(
                        "Connect", 0);
                // commit clears the preferences synchronously, before MainActivity starts.
                settings.edit().clear().commit();
                Intent targetIntent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(targetIntent);
                // finish removes this screen, so Back from MainActivity does not return to the
                // logged-in home.
                finish();
            }
        });
        alertDialogBuilder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });

        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
