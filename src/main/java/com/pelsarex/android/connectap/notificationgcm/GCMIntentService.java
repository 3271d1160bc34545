/*
 * Handles each incoming GCM push by parsing the "message" extra as JSON and dispatching on which
 * keys it holds: group invitations, friend events, chat text, delivery statuses and college
 * notifications. Each branch writes to ConnectDatabase, posts a system notification through one of
 * three builders, or sends broadcasts to screens that may be listening. The shared preference
 * "notifi" links this service to the chat screen: when an incoming chat message matches it, the
 * message is pushed over a local broadcast and stored as read instead of raising a notification.
 * After the try block, whether or not handling threw inside it, the intent is passed to
 * GCMMessageReceiver.completeWakefulIntent.
 */
package com.pelsarex.android.connectap.notificationgcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.pelsarex.android.connectap.utils.VolleySingleton;
import com.pelsarex.android.connectap.R;
import com.pelsarex.android.connectap.activity.CareerActivity;
import com.pelsarex.android.connectap.activity.PendingRequestsActivity;
import com.pelsarex.android.connectap.chat.ChatActivity;
import com.pelsarex.android.connectap.chat.ChatMessages;
import com.pelsarex.android.connectap.chat.Receipt;
import com.pelsarex.android.connectap.database.ConnectDatabase;
import com.pelsarex.android.connectap.fragments.NotificationFragment;
import com.pelsarex.android.connectap.groups.Group;
import com.pelsarex.android.connectap.groups.GroupMap;
import com.pelsarex.android.connectap.model.AllFriend;
import com.pelsarex.android.connectap.model.NotificationGcm;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * IntentService hands intents to one worker thread, one at a time, so onHandleIntent may block and
 * the fields below are reassigned on every call.
 */
public class GCMIntentService extends IntentService {

    /**
     * Used by sendNotification for every chat message; showNotificationTop also posts under id 1,
     * so both share one slot, while showNotificationforNotification uses 2.
     */
    public static final int NOTIFICATION_ID = 1;
    SharedPreferences sharedPreferences;
    private NotificationManager mNotificationManager;
    Notification noti;
    /**
     * Both are new instances per intent; db is read only by the status branch and connectDatabase
     * by every other branch.
     */
    ConnectDatabase db, connectDatabase;
    private RequestQueue queue;
    /**
     * Sends a "delivered" receipt for each incoming text message.
     */
    Receipt receipt;

    public GCMIntentService() {
        // The name IntentService gives its worker thread.
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        noti = new Notification();

        Bundle extras = intent.getExtras();
        // The whole payload arrives as one JSON string under this key; if it is missing, the JSON
        // parse inside the try fails and the catch below drops the message.
        String objectMessage = extras.getString("message");

        // Read again on every intent, so a change to "user" or "notifi" takes effect for the next
        // message.
        sharedPreferences = getSharedPreferences("Connect", MODE_PRIVATE);

        db = new ConnectDatabase(this);
        queue = VolleySingleton.getInstance(this).getRequestQueue();
        receipt = new Receipt(this);

        // The signed-in user's profile id, stored as the receiver of one-to-one messages.
        String MyProfileID = sharedPreferences.getString("user", null);
        // Compared below with the conversation id for groups or the sender id for one-to-one
        // chats; on a match the message goes live to the chat screen, otherwise a system
        // notification is posted; null always means notify.
        String check_receiever_notification = sharedPreferences.getString("notifi", null);

        connectDatabase = new ConnectDatabase(this);

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // GCM also delivers control types such as deleted or send-error notices; only
        // MESSAGE_TYPE_MESSAGE reaches the branches below.
        String messageType = gcm.getMessageType(intent);

        try {
            // Waits 200 ms before parsing; an interrupt lands in the catch and skips the whole
            // message.
            Thread.sleep(200);

            // Parsed before the extras and type checks, so malformed JSON skips every branch.
            JSONObject inmsg = new JSONObject(objectMessage);

            if (!extras.isEmpty()) {

                // Only regular GCM messages are handled
                if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

                    Log.d("logger - GCM", "Incoming GCM Message: " + inmsg.toString());

                    // Branches are tested in order and the first match wins: group_name, then the
                    // four event values, message_text, status and finally notification_type; a
                    // payload carrying several of these keys takes only the first.
                    if (inmsg.has("group_name")) {

                        Log.d("incoming", "A GROUP INVITATION: " + inmsg);

                        String v2GroupName = inmsg.getString("group_name");
                        String v2GroupMembers = inmsg.getString("group_members");
                        String v2GroupAdmin = inmsg.getString("group_admin");
                        String v2ConversationID = inmsg.getString("conversation_id");
                        String v2CreationDate = inmsg.getString("group_createdat");
                        String v2DisplayPic = inmsg.getString("group_picture");

                        // Add new group. (When admin adds you in group)
                        Group obj_group = new Group(v2GroupName, v2ConversationID, v2GroupAdmin, v2DisplayPic, v2CreationDate);
                        // Inserted before the member loop because each member row needs the
                        // group's local id, which is looked up by conversation id.
                        connectDatabase.insertGroup(obj_group);
                        // Posts a chat notification whose name is the literal "group", with type
                        // "2" and the conversation id passed as friend_id.
                        sendNotification("group", "invitaion", v2ConversationID, "2", v2DisplayPic);

                        // Each element is read with getString and parsed again, which works
                        // whether it is a nested object or a JSON-encoded string.
                        JSONArray v2JsonArrayGroupMembers = new JSONArray(v2GroupMembers);

                        for (int i = 0; i < v2JsonArrayGroupMembers.length(); ++i) {
                            String memberObjectString = v2JsonArrayGroupMembers.getString(i);
                            JSONObject v2JsonObjectGroupMember = new JSONObject(memberObjectString);

                            String member_id = v2JsonObjectGroupMember.getString("profile_id");
                            // The names are joined with no space, so "first" and "last" become
                            // "firstlast".
                            String member_name = v2JsonObjectGroupMember.getString("first_name") + v2JsonObjectGroupMember.getString("last_name");
                            String member_displaypic = v2JsonObjectGroupMember.getString("profile_picture");

                            // Looked up again for each member; a result of 0 or less means no
                            // group row was found, and that member is skipped.
                            int GroupAUTOID = connectDatabase.getGroupIDFromConversationID(v2ConversationID);

                            if (GroupAUTOID > 0) {
                                GroupMap obj_gm = new GroupMap(GroupAUTOID, member_id, member_name, member_displaypic, v2CreationDate);
                                connectDatabase.insertGroupMap(obj_gm);

                                Log.d("incoming", "Insert Group Member: " + v2JsonArrayGroupMembers.getString(0));
                            }

                        }

                        // A global broadcast with no extras, unlike the richer one sent after text
                        // messages.
                        Intent recent = new Intent("update_recentchat");
                        sendBroadcast(recent);

                        // Adds or updates the group's recent-chat entry with an empty sender, an
                        // empty last message and type "2".
                        connectDatabase.InsertUpdateRecentChat(v2ConversationID, "", v2GroupName, v2DisplayPic, "2", "", v2CreationDate);

                    } else if (inmsg.has("event") && inmsg.getString("event").equalsIgnoreCase("FRIEND_REQUEST")) {

                        Log.d("logger - GCM", "Friend Request Received");
                        String friend_id = inmsg.getString("id");
                        String first_name = inmsg.getString("first_name");
                        String last_name = inmsg.getString("last_name");
                        String profile_picture = inmsg.getString("profile_picture");

                        // Only a notification is posted; with empty content its text is just
                        // "Received Friend Request", titled by the first name.
                        showNotificationTop(first_name, "Received Friend Request", "");

                    } else if (inmsg.has("event") && inmsg.getString("event").equalsIgnoreCase("ACCEPT_REQUEST")) {

                        Log.d("logger - GCM", "Friend Request Accepted!");
                        String friend_id = inmsg.getString("id");
                        String first_name = inmsg.getString("first_name");
                        String last_name = inmsg.getString("last_name");
                        String profile_picture = inmsg.getString("profile_picture");
                        // batch is read as an int, so a non-numeric value throws here and neither
                        // the notification nor the insert happens.
                        int batch = inmsg.getInt("batch");
                        String course = inmsg.getString("course");
                        String college = inmsg.getString("college");
                        String gender = inmsg.getString("gender");
                        String rollNumber = inmsg.getString("roll_number");

                        showNotificationTop(first_name, "Friend Request Accepted", "");
                        // The arguments follow AllFriend's constructor order; gender is read above
                        // but not stored.
                        connectDatabase.insertAllFriend(new AllFriend(friend_id, first_name,last_name, profile_picture, batch, course, college, rollNumber));

                    } else if (inmsg.has("event") && inmsg.getString("event").equalsIgnoreCase("profile_picture_update")) {

                        Log.d("logger - GCM", "Friend Profile Pic Change EVENT");
                        // This event names the friend with profile_id, not id.
                        String friend_id = inmsg.getString("profile_id");
                        String profile_picture = inmsg.getString("profile_picture");

                        // The picture comes first, then the friend id.
                        connectDatabase.updateProfilePicture(profile_picture, friend_id);

                    } else if (inmsg.has("event") && inmsg.getString("event").equalsIgnoreCase("FRIEND_REMOVED")) {

                        Log.d("logger - GCM", "Friend Removed EVENT");
                        String friend_id = inmsg.getString("friend_id");

                        // Calls deleteFriend and then deleteCHATWith with the same friend id.
                        connectDatabase.deleteFriend(friend_id);
                        connectDatabase.deleteCHATWith(friend_id);

                    } else if (inmsg.has("message_text")) {

                        Log.d("incoming", "A Text MSG: " + inmsg);

                        String v2ConversationID = inmsg.getString("conversation_id");

                        String v2SenderID = inmsg.getString("sender_profile_id");
                        String created_at = inmsg.getString("created_at");
                        String v2MessageText = inmsg.getString("message_text");
                        String v2MessageID = inmsg.getString("message_id");
                        // Joined without a space, as for group members.
                        String v2SenderName = inmsg.getString("sender_first_name") + inmsg.getString("sender_last_name");

                        String v2EntityName = v2SenderName;
                        // For one-to-one chats the stored receiver is this user; the group branch
                        // replaces it with the conversation id.
                        String receiverID = MyProfileID;
                        // "1" marks a one-to-one conversation and "2" a group; the same codes go
                        // to sendNotification, the chat row and the recent-chat table.
                        String ConversationType = "1";
                        // -2 is unread; a message shown in its open chat is read (-3).
                        int v2Status = -2;

                        // Send Delivered ACK.
                        receipt.sendReceipt(v2MessageID, "delivered");

                        // Assigned in both branches below, so the recent-chat update always has a
                        // picture value.
                        String v2DisplayPic;

                        // Check if it is a group conversation.
                        if (connectDatabase.getGroupIDFromConversationID(v2ConversationID) > 0) {
                            // Group Conversation
                            ConversationType = "2";
                            receiverID = v2ConversationID;
                            v2EntityName = connectDatabase.getGroupName(v2ConversationID);
                            v2DisplayPic = connectDatabase.getGroupDisplayPic(v2ConversationID);

                            // For groups the open-chat match is on the conversation id, not the
                            // sender.
                            if (check_receiever_notification != null && check_receiever_notification.equalsIgnoreCase(v2ConversationID)) {
                                Intent a = new Intent(ChatActivity.CHAT_UPDATE);
                            a.putExtra("message", v2MessageText);
                            // For groups, sender_id carries the conversation id and member_name
                            // names who wrote the message.
                            a.putExtra("sender_id", v2ConversationID);
                            a.putExtra("message_id", v2MessageID);
                            a.putExtra("type", "message");
                            a.putExtra("member_name", v2SenderName);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(a);
                        v2Status = -3;
                        } else {
                            sendNotification(v2EntityName, v2MessageText, v2ConversationID, ConversationType, v2DisplayPic);

                        }
                        } else {
                            // Single Conversation
                            v2DisplayPic = connectDatabase.getSingleDisplayPic(v2SenderID);

                            if (check_receiever_notification != null && check_receiever_notification.equalsIgnoreCase(v2SenderID)) {
                                Intent a = new Intent(ChatActivity.CHAT_UPDATE);
                                a.putExtra("message", v2MessageText);
                                a.putExtra("sender_id", v2SenderID);
                                a.putExtra("message_id", v2MessageID);
                                a.putExtra("type", "message");
                                a.putExtra("member_name", v2SenderName);
                                LocalBroadcastManager.getInstance(this).sendBroadcast(a);
                                v2Status = -3;

                            } else {
                                // The notification passes the sender id as friend_id, so
                                // ChatActivity receives the one-to-one partner rather than a
                                // conversation id.
                                sendNotification(v2SenderName, v2MessageText, v2SenderID, ConversationType, v2DisplayPic);

                            }
                        }


                        // Holds this service's monitor while building and inserting the row; by
                        // this point v2Status is either -2 or -3.
                        synchronized (this) {
                            ChatMessages obj_cm_insert = new ChatMessages(receiverID, v2SenderID, ConversationType, created_at, v2MessageText, v2MessageID, v2SenderName);
                            obj_cm_insert.setMsg_status(v2Status);
                            connectDatabase.insertchat(obj_cm_insert);

                            Log.d("logger - GCM", "Message Inserted. " + obj_cm_insert.getMessage());
                        }


                        // Uses the name and picture chosen above: the group's for group chats, the
                        // sender's for one-to-one.
                        connectDatabase.InsertUpdateRecentChat(v2ConversationID, v2SenderID, v2EntityName, v2DisplayPic, ConversationType, v2MessageText, created_at);

                        // A global broadcast carrying the text, message id, conversation id,
                        // sender and time of the new message.
                        Intent recent = new Intent("update_recentchat");
                        recent.putExtra("message", v2MessageText);
                        recent.putExtra("message_id", v2MessageID);
                        recent.putExtra("convo_id", v2ConversationID);
                        recent.putExtra("sender_id", v2SenderID);
                        recent.putExtra("created", created_at);
                        sendBroadcast(recent);

                    } else if (inmsg.has("status")) {

                        String message_id = inmsg.getString("message_id");
                        String conversation_id = inmsg.getString("conversation_id");
                        String status = inmsg.getString("status");

                        if(db.getGroupIDFromConversationID(conversation_id) > 0) {
                            // Group Messages
                        } else {
                            // Single Messages
                            Intent a = new Intent(ChatActivity.CHAT_UPDATE);
                            // Only conversations with no local group get here; the status string
                            // becomes the type extra, sharing CHAT_UPDATE with type "message"
                            // broadcasts.
                            a.putExtra("type", status);
                            a.putExtra("conversation_id", conversation_id);
                            a.putExtra("message_id", message_id);
                            LocalBroadcastManager.getInstance(this).sendBroadcast(a);
                        }

                    } else if (inmsg.has("notification_type")) {

                        String notification_type = inmsg.getString("notification_type");
                        String notification_title = inmsg.getString("notification_name");
                        String notification_id = inmsg.getString("notification_id");
                        String notification_content = inmsg.getString("notification_content");
                        String notification_dt = inmsg.getString("notification_date");
                        int notification_type_int;

                        // "Normal" in any letter case maps to 1; every other value, unknown ones
                        // included, maps to 2.
                        if (notification_type.equalsIgnoreCase("Normal")) {
                            notification_type_int = 1;
                        } else {
                            notification_type_int = 2;
                        }

                        NotificationGcm not_obj = new NotificationGcm(notification_id, notification_type_int, 0, notification_title, notification_content, notification_dt, "");
                        connectDatabase.insertNotification(not_obj);

                        // Posts the system notification first, then broadcasts the same fields
                        // globally to NotificationFragment.NOT_UPDATE, using the int type.
                        showNotificationforNotification(notification_content);
                        Intent a = new Intent(NotificationFragment.NOT_UPDATE);
                        a.putExtra("notification_type", notification_type_int);
                        a.putExtra("notification_title", notification_title);
                        a.putExtra("notification_id", notification_id);
                        a.putExtra("notification_dt", notification_dt);
                        a.putExtra("notification_content", notification_content);
                        sendBroadcast(a);
                    }
                }
            }

        } catch (Exception e) {
            // Any parse, lookup or interrupt failure is only printed; the message is dropped and
            // execution continues to the wakeful completion below.
            e.printStackTrace();
        }

        // Runs after the try whether or not handling threw inside it.
        GCMMessageReceiver.completeWakefulIntent(intent);
    }

    /**
     * API 21 and later gets silhoutte and older versions get ic_launcher; for example, API 19
     * shows ic_launcher.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.silhoutte : R.drawable.ic_launcher;
    }

    /**
     * Posts under id 2, so each college notification replaces the previous one; tapping it
     * launches CareerActivity with tab_two set to "1".
     */
    public void showNotificationforNotification(String notificationText) {
        Log.d("logger - GCM", "Showing Notification on the top!");

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(getApplicationContext(),
                CareerActivity.class);
        notificationIntent.putExtra("tab_two", "1");
        Bundle bundle = new Bundle();
        // Object.notify must be called while holding that object's monitor, so the block takes the
        // intent's lock first; otherwise it would throw IllegalMonitorStateException.
        synchronized (notificationIntent) {
            notificationIntent.notify();
        }
        notificationIntent.putExtras(bundle);

        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        // A random request code keeps each PendingIntent distinct, so FLAG_UPDATE_CURRENT does not
        // rewrite the extras of an earlier notification that is still showing.
        PendingIntent contentIntent = PendingIntent.getActivity(
                this.getApplicationContext(), new Random().nextInt(),
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);


        // The vibration pattern starts with a delay: wait 1000 ms, vibrate 1000 ms, wait, vibrate,
        // wait, giving two one-second buzzes; setAutoCancel removes the notification when it is
        // tapped.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                this).setSmallIcon(getNotificationIcon())
                .setContentTitle("New Notification from college")
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setContentText(notificationText).setAutoCancel(true);

        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(2, mBuilder.build());
    }

    /**
     * Both friend events pass empty content, so the text is just the title argument, for example
     * "Friend Request Accepted".
     */
    public void showNotificationTop(String sender, String title, String content) {
        Log.d("logger - GCM", "Showing Notification on the top!");
        getResources().getColor(R.color.colorPrimaryDark);

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Opens PendingRequestsActivity. The sender name is the title; the text is the event's title and content.
        Intent notificationIntent = new Intent(getApplicationContext(),
                PendingRequestsActivity.class);
        Bundle bundle = new Bundle();
        synchronized (notificationIntent) {
            notificationIntent.notify();
        }
        notificationIntent.putExtras(bundle);

        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        PendingIntent contentIntent = PendingIntent.getActivity(
                this.getApplicationContext(), new Random().nextInt(),
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                this).setSmallIcon(getNotificationIcon()).setContentTitle(sender)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setContentText(title + content).setAutoCancel(true);

        mBuilder.setContentIntent(contentIntent);
        // Id 1 is NOTIFICATION_ID, so a friend-event notification and a chat notification replace
        // each other.
        mNotificationManager.notify(1, mBuilder.build());
    }


    /**
     * The extras recent_type, recent_name, recent_url and friend_id carry the conversation type,
     * display name, picture and the id that ChatActivity receives; the title reads "<name>
     * messaged you".
     */
    private void sendNotification(String senderName, String msg, String sender_id, String type, String url) {

        // Only this builder sets a color, tinting the chat notification with colorPrimaryDark.
        int color = getResources().getColor(R.color.colorPrimaryDark);

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(getApplicationContext(),
                ChatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("recent_type", type);
        bundle.putString("recent_name", senderName);
        bundle.putString("recent_url", url);
        bundle.putString("friend_id", sender_id);
        synchronized (notificationIntent) {
            notificationIntent.notify();
        }
        notificationIntent.putExtras(bundle);

        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        PendingIntent contentIntent = PendingIntent.getActivity(
                this.getApplicationContext(), new Random().nextInt(),
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                this).setSmallIcon(getNotificationIcon())
                .setContentTitle(senderName + " messaged you")
                .setColor(color)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setContentText(msg).setAutoCancel(true);

        mBuilder.setContentIntent(contentIntent);
        // Every chat notification shares NOTIFICATION_ID, so a new message replaces the one
        // already shown instead of stacking.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
