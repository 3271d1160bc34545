/*
 * Shows one conversation, one-to-one or group, read page by page from the local ConnectDatabase
 * and kept in arrayList_msgs with the oldest message first. onCreate must run
 * initializeGlobalVariables before bindEvents and the first fetch, because both rely on the views,
 * launch intent and preferences it sets. An outgoing message is stored locally with status 0,
 * shown at once, and SendMessageService is started if it is not running. MessageReceiver then
 * moves messages through status 1 (sent), 2 (delivered) and 3 (read) as local CHAT_UPDATE
 * broadcasts arrive, and appends incoming messages. Scrolling to the top loads older pages, and
 * for one-to-one chats a last-seen line is fetched over Volley.
 */
package com.pelsarex.android.connectap.chat;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelsarex.android.connectap.utils.VolleySingleton;
import com.pelsarex.android.connectap.R;
import com.pelsarex.android.connectap.activity.BuddiesActivity;
import com.pelsarex.android.connectap.activity.FriendProfileActivity;
import com.pelsarex.android.connectap.database.ConnectDatabase;
import com.pelsarex.android.connectap.groups.AllGroupMemberActivity;
import com.pelsarex.android.connectap.model.RecentChat;
import com.pelsarex.android.connectap.utils.CommonUtils;
import com.pelsarex.android.connectap.utils.FontClass;
import com.pelsarex.android.connectap.utils.GlobalConstants;
import com.pelsarex.android.connectap.utils.RoundedCornersTransformation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChatActivity extends AppCompatActivity {

    RelativeLayout txt_msg_send, img_back;
    TextView chat_name_tv;
    TextView edt_msg;
    private String Logtag = "ChatActivity";

    private List<ChatMessages> arrayList_msgs = new ArrayList<>();
    ChatAdapter adapter_chat;
    ListView chat_list;

    private Intent intent;
    private MessageReceiver obj_broadcast;
    /**
     * Action name this screen's receiver is registered for through LocalBroadcastManager, so
     * senders must broadcast it through the local manager to reach it.
     */
    public static String CHAT_UPDATE = "CHAT_UPDATE";
    private RequestQueue queue;
    ImageView imageView;
    /**
     * Page index passed to the database: 0 for the first load in onCreate, then raised by one each
     * time the list is scrolled to the top.
     */
    private int chatListCounter = 0;
    /**
     * Last first-visible row the scroll listener acted on; it starts at -100, which no row index
     * can equal, so the first scroll callback always counts as a change.
     */
    private int firstVisibleUnique = -100;
    RelativeLayout relativeLayout;
    private String acces_token = "";
    private ConnectDatabase obj_db = new ConnectDatabase(this);
    TextView sticky_date;

    ImageView img_profile;
    SharedPreferences sharedpreferences;
    RelativeLayout rel_name_layout;
    TextView txt_status;

    /**
     * Created during activity construction on the main thread, so posted runnables run on the UI
     * thread after the current callback returns.
     */
    private Handler mHandler = new Handler();

    /**
     * Set once a top-of-list fetch returns nothing; after that no further older pages are
     * requested for this activity instance.
     */
    private boolean stopscrollFetch = false;

    // Parameters for the last seen request
    private HashMap<String, String> map = new HashMap<String, String>();

//    read data from api
    public void readPost(String url, final HashMap<String, String> map, final String action) {
        // Posts the fields in map as a form to url and writes the "status" string of the JSON
        // reply into txt_status. A reply that is not JSON or lacks "status" shows a toast instead.
        // Volley delivers both callbacks on the main thread, so touching views there is allowed.
        Log.d("logger - " + Logtag, "Reading: " + url + "\nParameters: " + map.keySet());

        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d("chatact", "last seen act: " + s.toString());
                try {
                    JSONObject object = new JSONObject(s);
                    Log.d(Logtag, "Response from Volley: " + s);
                    String lastseenTime = object.getString("status");
                    txt_status.setText(lastseenTime);
                } catch (Exception e) {
                    Toast.makeText(ChatActivity.this, "Invalid Response from Server", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // networkResponse is absent for errors such as timeouts or lost connections; the
                // resulting exception lands in the catch, which shows the CommonUtils toast
                // instead of logging.
                try {
                    Log.e(Logtag, new String(volleyError.networkResponse.data));
                    Log.e(Logtag, "MAP Dump: " + String.valueOf(map.keySet()));
                } catch (Exception e) {
                    CommonUtils.showToast(getApplicationContext());
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley reads the form body from here when the request is sent, so the map's
                // contents at that moment are what goes out.
                return map;
            }
        };
        queue.add(sr);
    }

//    get current time
    public String getCurrentTime() {
        // Uses the same "yyyy-MM-dd HH:mm:ss" pattern that _formatTime parses, in the device's
        // default time zone, so stored message times can be reformatted for the sticky date
        // header.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(c.getTime());
    }

//    fetch chat messages from database
    public List<ChatMessages> fetchChatAL() {
        // Chooses the query from the "recent_type" extra: "2" reads group messages for the group
        // id held in "friend_id", and any other value reads the one-to-one thread between
        // friend_id and the signed-in user. chatListCounter selects the page; callers reverse each
        // page before showing it.
        String friendId = intent.getStringExtra("friend_id");
        String myID = sharedpreferences.getString("user", null);
        String chat_type = intent.getStringExtra("recent_type");
        Log.d(Logtag, "Fetching CHAT with " + friendId + ". CHAT TYPE: " + chat_type);
        if ((intent.getStringExtra("recent_type")).equalsIgnoreCase("2")) {
            return obj_db.getGroupChat(friendId, chatListCounter);
        } else {
            return obj_db.getChatList(friendId, myID, chatListCounter);
        }
    }

 //convert the date into required format
    public String _formatTime(String fullTime, String requiredFormat) {
        // Parses fullTime with the 24-hour storage pattern and reformats it with requiredFormat;
        // for example, "dd-MM-yyyy" keeps only the day, month and year for the sticky header. If
        // parsing fails, the stack trace is printed and an empty string is returned, so the header
        // goes blank rather than the screen failing.
        String _12HourTime = "";
        String _24HourTime = fullTime;
        try {
            SimpleDateFormat _24HourSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat _12HourSDF = new SimpleDateFormat(requiredFormat);
            Date _24HourDt = _24HourSDF.parse(_24HourTime);
            _12HourTime = _12HourSDF.format(_24HourDt);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return _12HourTime;
    }

//   initiliaze the value to all global variable
    public void initializeGlobalVariables() {

        // Must run after setContentView, since every findViewById here looks up views in
        // activity_chat. The adapter created here is replaced in onCreate once the first page is
        // loaded.
        sharedpreferences = getSharedPreferences("Connect", Context.MODE_PRIVATE);

        intent = getIntent();
        queue = VolleySingleton.getInstance(this).getRequestQueue();
        txt_msg_send = (RelativeLayout) findViewById(R.id.btm_send);
        rel_name_layout = (RelativeLayout) findViewById(R.id.parent_layout);
        txt_status = (TextView) findViewById(R.id.txt_status);
        acces_token = sharedpreferences.getString("token", null);

        chat_name_tv = (TextView) findViewById(R.id.txt_name);
        chat_name_tv.setTypeface(chat_name_tv.getTypeface(), Typeface.BOLD);
        txt_msg_send = (RelativeLayout) findViewById(R.id.btm_send);
        chat_list = (ListView) findViewById(R.id.list_chat);
        img_profile = (ImageView) findViewById(R.id.img_profile);
        img_back = (RelativeLayout) findViewById(R.id.img_back);
        edt_msg = (EditText) findViewById(R.id.edit_message);

        adapter_chat = new ChatAdapter(this, R.layout.chat_list_items, arrayList_msgs);

        // Registered below and unregistered only in onDestroy, so updates still arrive while the
        // screen is paused.
        obj_broadcast = new MessageReceiver();
        sticky_date = (TextView) findViewById(R.id.sticky_date);

        //populate broadcast receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(obj_broadcast, new IntentFilter(CHAT_UPDATE));

        //applying image to profile image
        Transformation transformation = new RoundedCornersTransformation(30, 5);

        // A failure to start the profile image load is only logged, so the screen still opens.
        try {
            Picasso.with(getApplicationContext()).load(intent.getStringExtra("recent_url")).transform(transformation).into(img_profile);
        } catch (Exception e) {
            Log.e("logger - " + Logtag, "Cannot put image into holder. Details: " + e.toString());
        }
    }

//    fetch last seen status
    public void fetchlastSeen(String profile_id){
        // Overwrites the two keys of the shared map and posts it; the map is reused on every call.
        map.put("access_token", acces_token);
        map.put("profile_id", profile_id);
        readPost(GlobalConstants.SERVER + "/corouter.recursive/api.chat/lastseen/fetch", map, "lastseen");
    }
//   send chat message
    public void sendTextMsg(String textmsg) {
        // Builds the outgoing message from the launch extras and the signed-in user, timestamped
        // now. Status 0 marks it as not yet sent. The database row id becomes msg_id, which the
        // later "sent" broadcast uses to find this same object in arrayList_msgs.
        ChatMessages obj_msgsend = new ChatMessages(intent.getStringExtra("friend_id"), sharedpreferences.getString("user", null), intent.getStringExtra("recent_type"), getCurrentTime(), textmsg, "", intent.getStringExtra("recent_name"));

        obj_msgsend.setMsg_status(0);

        // The row id is narrowed to int, matching the int that MessageReceiver parses from the
        // "msg_id" extra.
        int msg_id = (int) obj_db.insertchat(obj_msgsend);

        obj_msgsend.setMsg_id(msg_id);

        arrayList_msgs.add(obj_msgsend);
        edt_msg.setText("");
        // Even with zero delay, the posted refresh waits until the click handler returns, so the
        // list redraws and jumps to the last row after the input has been cleared.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                adapter_chat.notifyDataSetChanged();
                chat_list.setSelection(adapter_chat.getCount() - 1);
            }
        }, 0);
        // Records the conversation in the recent-chat table and then updates its last message and
        // time. The "update_recentchat" broadcast goes through sendBroadcast, not the local
        // manager, so it reaches receivers registered system-wide.
        obj_db.insertRecentChat(new RecentChat(intent.getStringExtra("friend_id"), intent.getStringExtra("recent_name"), intent.getStringExtra("recent_url"), intent.getStringExtra("recent_type"), textmsg, getCurrentTime()));
        obj_db.UpdateRecentChat(textmsg, getCurrentTime(), intent.getStringExtra("friend_id"));
        Intent intent_recentchatupdate = new Intent("update_recentchat");
        sendBroadcast(intent_recentchatupdate);
    }

//   checking for service
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        // Scans the running services for one whose class name equals serviceClass's name;
        // Integer.MAX_VALUE lifts the limit on how many are returned.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

//    start msg send service
    public void startmsgsendservice() {
        // Starts the service only when no running instance is found, so sending while it runs adds
        // no new start request.
        if (!isMyServiceRunning(SendMessageService.class)) {
            System.out.println("service     -   Pending MSG Service Not started. Starting ...");
            startService(new Intent(ChatActivity.this, SendMessageService.class));
        } else {
            System.out.println("service     -   Pending MSG Already Running. Letting it work.!");
        }
    }

    /**
     * Posting to the list runs the selection after the list's pending work, so it lands on the
     * last row once that row has been added.
     */
    private void scrollMyListViewToBottom() {
        chat_list.post(new Runnable() {
            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                chat_list.setSelection(adapter_chat.getCount() - 1);
            }
        });
    }

//    all listener events
    public void bindEvents() {
        txt_msg_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input trims to empty and is ignored. Otherwise the message is
                // stored and shown first, and then the send service is started.
                String textmsg = edt_msg.getText().toString().trim();
                if (textmsg.length() > 0) {
                    sendTextMsg(textmsg);
                    startmsgsendservice();
                }
            }
        });
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back button always reopens the buddies screen and closes this one,
                // the same as the hardware back key in onKeyUp.
                Intent intent = new Intent(ChatActivity.this, com.pelsarex.android.connectap.activity.BuddiesActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // keep the list scrolled to the end while the message is edited
        edt_msg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Position arrayList_msgs.size() is one past the last row, so every edit scrolls
                // the list to its end.
                chat_list.smoothScrollToPosition(arrayList_msgs.size());
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() != 0)
                    chat_list.smoothScrollToPosition(arrayList_msgs.size());
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        rel_name_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type "1" is a one-to-one chat: the friend's profile opens and this screen
                // finishes. Any other type opens the group's member list, and this screen stays on
                // the back stack.
                if ((intent.getStringExtra("recent_type")).equalsIgnoreCase("1")) {
                    Intent intent_profile_act = new Intent(getApplicationContext(), FriendProfileActivity.class);
                    intent_profile_act.putExtra("profile_intent", intent.getStringExtra("friend_id"));
                    intent_profile_act.putExtra("SOURCETAG", "CHAT");
                    startActivity(intent_profile_act);
                    finish();
                } else {
                    Intent intent_members_act = new Intent(getApplicationContext(), AllGroupMemberActivity.class);
                    intent_members_act.putExtra("group_id", intent.getStringExtra("friend_id"));
                    startActivity(intent_members_act);

                }
            }
        });
        chat_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int currentScrollState;
            private int currentFirstVisibleItem;
            private int currentVisibleItemCount;
            private LinearLayout lBelow;
            private int totalItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.currentScrollState = scrollState;
                this.isScrollCompleted();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // If at the top and stopscrollFetch is false and chat_list container has something
                if (firstVisibleItem != firstVisibleUnique) {
                    // onScroll fires repeatedly for the same position, so only a change of the
                    // first visible row is acted on; each arrival at the top triggers at most one
                    // fetch.
                    firstVisibleUnique = firstVisibleItem;
                    Log.d("logger - " + "ChatAct", "Scroll status changed: " + firstVisibleItem + " & List Size: " + chat_list.getCount());
                    if (firstVisibleUnique == 0 && !stopscrollFetch && chat_list.getCount() > 0) {
                        Log.d("logger - ChatAct", "Reached TOP. Loading More ...");
                        // The list is disabled while the older page is read synchronously, and it
                        // is re-enabled below whether or not anything came back.
                        chat_list.setEnabled(false);
                        chatListCounter += 1;
                        List<ChatMessages> arrayList_msgs_next = fetchChatAL();
                        Log.d("logger - " + "ChatAct", "Received size: " + arrayList_msgs_next.size());
                        if (arrayList_msgs_next.size() > 0) {
                            int prevsize = arrayList_msgs.size();
                            // Prepends the older page in chronological order, since the shown list
                            // is oldest first and each fetched page is reversed. For example,
                            // shown [3,4] and fetched [2,1]: reversing gives [4,3], adding gives
                            // [4,3,2,1], and reversing again gives [1,2,3,4].
                            Collections.reverse(arrayList_msgs);
                            arrayList_msgs.addAll(arrayList_msgs_next);
                            Collections.reverse(arrayList_msgs);
                            adapter_chat.notifyDataSetChanged();
                            // The number of rows just added is the new index of the row that was
                            // on top, so selecting it keeps the same message in view; for example,
                            // 20 rows before and 35 after selects row 15.
                            int newposLV = arrayList_msgs.size() - prevsize;
                            Log.d("logger - " + "ChatAct", "Setting list to: " + newposLV);
                            chat_list.setSelection(newposLV);
                        } else {
                            // An empty page means the oldest message is already loaded, and the
                            // flag stops later arrivals at the top from querying again.
                            stopscrollFetch = true;
                        }

                        chat_list.setEnabled(true);
                    }
                }

                // STICKY DATE - set the sticky date textView text.
                if (arrayList_msgs.size() > 0) {
                    // firstVisibleItem indexes arrayList_msgs directly because the adapter set in
                    // onCreate wraps this same list. The header shows the date of the top visible
                    // message.
                    if (sticky_date.getVisibility() == (View.INVISIBLE))
                        sticky_date.setVisibility(View.VISIBLE);
                    String stickyDate_str = arrayList_msgs.get(firstVisibleItem).getDate();
                    stickyDate_str = _formatTime(stickyDate_str, "dd-MM-yyyy");
                    sticky_date.setText(stickyDate_str);
                } else {
                    // With no messages, the header is hidden so it cannot show a stale date.
                    sticky_date.setVisibility(View.INVISIBLE);
                }
            }

            private void isScrollCompleted() {
                if (this.totalItem - this.currentFirstVisibleItem == this.currentVisibleItemCount && this.currentScrollState == SCROLL_STATE_IDLE) {
                }
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent msg) {
        // Consumes the back key on release and, like the on-screen back button, opens the buddies
        // screen and finishes. Other keys return false, so default handling applies.
        switch (keyCode) {
            //replace hard back button
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent(ChatActivity.this, com.pelsarex.android.connectap.activity.BuddiesActivity.class);
                startActivity(intent);
                finish();
                return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // Fonts are applied to the whole layout tree before any other setup.
        RelativeLayout parent_layout = (RelativeLayout) findViewById(R.id.parent_layout);
        FontClass.overrideFonts(getApplicationContext(), parent_layout);

        //initialising the Global Variables
        initializeGlobalVariables();

        //bind Events
        bindEvents();
        // The header shows the "recent_name" extra in capitals, and the last-seen request runs
        // only for one-to-one chats, type "1".
        chat_name_tv.setText(intent.getStringExtra("recent_name").toUpperCase());
        if ("1".equals(intent.getStringExtra("recent_type"))) fetchlastSeen(intent.getStringExtra("friend_id"));

        // Loads the first page, since chatListCounter is still 0, and reverses it so index 0 holds
        // the oldest message and the newest sits at the bottom.
        arrayList_msgs = fetchChatAL();
        Collections.reverse(arrayList_msgs);

        // if msg Status is equal to -2 means it needs to send read receipt
        for (int i = 0; i < arrayList_msgs.size(); i++)
            if (arrayList_msgs.get(i).getMsg_status() == -2) {
                // Status -2 marks received messages whose read receipt is still due. Each is set
                // to -3 in memory and in the database before its receipt goes out, so reopening
                // the chat does not send it again.
                arrayList_msgs.get(i).setMsg_status(-3);
                obj_db.UpdateMsgStatus(arrayList_msgs.get(i).getMsg_id(), -3);
                sendReadReceipt_ChatActivity(arrayList_msgs.get(i));
            }

        // A new adapter is needed because arrayList_msgs now refers to the fetched list, not the
        // one the earlier adapter was built on. Stacking from the bottom anchors rows to the lower
        // edge, so the newest messages stay in view.
        adapter_chat = new ChatAdapter(this, R.layout.chat_list_items, arrayList_msgs);
        chat_list.setAdapter(adapter_chat);
        chat_list.setStackFromBottom(true);
    }

    public void sendReadReceipt_ChatActivity(ChatMessages obj_cm) {
        // Sends a "read" receipt keyed by the message's unique id.
        Receipt receipt = new Receipt(this);
        receipt.sendReceipt(obj_cm.getMessage_unique_id(), "read");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While this chat is in the foreground, its id is stored under "notifi". onPause and
        // onDestroy store an empty string, so the value names a chat only while it is resumed.
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("notifi", intent.getStringExtra("friend_id"));
        editor.commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("notifi", "");
        editor.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("notifi", "");
        editor.commit();
        // Matches the registration in initializeGlobalVariables; otherwise the local manager would
        // keep referencing this destroyed activity's receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(obj_broadcast);
    }

//    message receiver class
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The "type" extra selects the update: "sent", "delivered", "read", or anything else,
            // which is treated as a new incoming message. Every comparison ignores case.
            String type = intent.getStringExtra("type");

            if (type.equalsIgnoreCase("sent")) {
                String msg_unique_id = intent.getStringExtra("msg_unique_id");
                // msg_id arrives as a string and must parse as an int matching the row id assigned
                // in sendTextMsg. The first message with that id gets status 1 and the server's
                // unique id, which later receipts are matched on.
                int msg_id = Integer.parseInt(intent.getStringExtra("msg_id"));
                Log.d("msgservice", "Broadcast Received [SENT]: " + msg_unique_id);

                for (int i = 0; i < arrayList_msgs.size(); i++) {
                    if (arrayList_msgs.get(i).getMsg_id() == msg_id) {
                        arrayList_msgs.get(i).setMsg_status(1);
                        arrayList_msgs.get(i).setMessage_unique_id(msg_unique_id);
                        adapter_chat.notifyDataSetChanged();
                        chat_list.setSelection(arrayList_msgs.size());
                        break;
                    }
                }
                try {
                    // The sent sound plays whether or not a shown message matched, and a failure
                    // to play is only logged.
                    MediaPlayer mediaPlayer = MediaPlayer.create(ChatActivity.this, R.raw.message_sent);
                    mediaPlayer.start();
                } catch (Exception e) {
                    Log.e("logger - ChatAct", "Cannot play tick sound: " + e.toString());
                }
            } else {
                if (type.equalsIgnoreCase("delivered")) {
                    String msg_unique_id = intent.getStringExtra("message_id");

                    if (msg_unique_id != null) {
                        Log.d("receipt", "Delivered Receipt Received. MSGUNIQUEID= " + msg_unique_id);

                        for (int i = 0; i < arrayList_msgs.size(); i++) {

                            // Messages already marked read (3) are skipped, so a late delivered
                            // receipt cannot move them back to 2. Messages without a unique id
                            // cannot match.
                            if (arrayList_msgs.get(i).getMessage_unique_id() != null && arrayList_msgs.get(i).getMsg_status() != 3) {
                                if (arrayList_msgs.get(i).getMessage_unique_id().equalsIgnoreCase(msg_unique_id)) {
                                    arrayList_msgs.get(i).setMsg_status(2);
                                    adapter_chat.notifyDataSetChanged();
                                    obj_db.UpdateMsgStatus(arrayList_msgs.get(i).getMsg_id(), 2);
                                    break;
                                }
                            }
                        }
                    } else {
                        Log.e("receipt", "NULL RECEIPT RECEIVED");
                    }
                } else {
                    if (type.equalsIgnoreCase("read")) {
                        String msg_unique_id = intent.getStringExtra("message_id");
                        Log.d("receipt", "Read Receipt Received. MSGUNIQUEID= " + msg_unique_id);

                        for (int i = 0; i < arrayList_msgs.size(); i++) {

                            if (arrayList_msgs.get(i).getMessage_unique_id() != null) {
                                if (arrayList_msgs.get(i).getMessage_unique_id().equalsIgnoreCase(msg_unique_id)) {
                                    // A read receipt sets status 3 from any earlier status, in
                                    // memory and in the database, and stops at the first match.
                                    arrayList_msgs.get(i).setMsg_status(3);
                                    adapter_chat.notifyDataSetChanged();
                                    obj_db.UpdateMsgStatus(arrayList_msgs.get(i).getMsg_id(), 3);
                                    break;
                                }
                            }
                        }
                    } else {

                        String from = intent.getStringExtra("sender_id");
                        String str_msgs = intent.getStringExtra("message");
                        intent.getStringExtra("convo_id");
                        String str_member = intent.getStringExtra("member_name");
                        String msg_unique_id = intent.getStringExtra("message_id");
                        // The parameter intent shadows the activity's field, so the chat type
                        // comes from ChatActivity.this.intent. The message is stamped with the
                        // local receive time, not a time from the broadcast.
                        ChatMessages obj_cm_activity = new ChatMessages(sharedpreferences.getString("user", null), from, ChatActivity.this.intent.getStringExtra("recent_type"), getCurrentTime(), str_msgs, msg_unique_id, str_member);


                        // MSG UNIQUE ID;SEND READ RECEIPT
                        sendReadReceipt_ChatActivity(obj_cm_activity);
                        // The read receipt has just been sent for this visible message, so it is
                        // marked -3 directly rather than -2.
                        obj_cm_activity.setMsg_status(-3);
                        arrayList_msgs.add(obj_cm_activity);

                        // Posted so the refresh and the jump to the new last row run after
                        // onReceive returns.
                        mHandler.post(new Runnable() {
                            public void run() {
                                adapter_chat.notifyDataSetChanged();
                                chat_list.setSelection(adapter_chat.getCount() - 1);
                            }
                        });
                    }
                }
            }
        }
    }
}
