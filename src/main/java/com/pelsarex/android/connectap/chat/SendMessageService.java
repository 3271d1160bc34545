/*
 * A started service that sends pending chat messages one at a time. onStartCommand calls
 * scanUnsend, which sets up the database and the shared request queue before fetching one pending
 * message. sendMessage builds the form fields and readPost posts them. On success, the server's
 * message id and status 1 are stored, a local CHAT_UPDATE broadcast goes out, and scanUnsend runs
 * again. This loop continues until nothing is pending, then the service stops itself. On an error
 * response the message status becomes 0. An expired token wipes local data and restarts at
 * MainActivity.
 */
package com.pelsarex.android.connectap.chat;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelsarex.android.connectap.utils.VolleySingleton;
import com.pelsarex.android.connectap.activity.MainActivity;
import com.pelsarex.android.connectap.database.ConnectDatabase;
import com.pelsarex.android.connectap.utils.CommonUtils;
import com.pelsarex.android.connectap.utils.GlobalConstants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings("ALL")
public class SendMessageService extends Service {

    public static final String MSG_SERVICE = "com.corouter.connectapp.SENDMSG_SERVICE";
    /**
     * One map, cleared and refilled for each message. getParams returns this same object, and the
     * loop only sends the next message after the previous response arrives.
     */
    HashMap<String, String> map = new HashMap<>();
    ConnectDatabase db;
    private RequestQueue queue;

    public SendMessageService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; the service only runs when started.
        return null;

    }

    public void sendMessage(ChatMessages obj_cm) {

        String acces_token = getSharedPreferences("Connect", MODE_PRIVATE).getString("token", null);
        map.clear();
        map.put("access_token", acces_token);

        // Type "1" sends the receiver id as "profile"; every other type sends it as
        // "conversation".
        if (obj_cm.getMsg_type().equalsIgnoreCase("1")) {
            map.put("profile", obj_cm.getReciever_id());
        } else {
            map.put("conversation", obj_cm.getReciever_id());
        }
        map.put("message", obj_cm.getMessage());
        // Sends the local message id as custom_token, and the server echoes it back so the
        // response can be matched to the local row.
        map.put("custom_token", Integer.toString(obj_cm.getMsg_id()));
        final int msg_id = obj_cm.getMsg_id();
        readPost(GlobalConstants.SERVER + "/backend/api.chat/conversations/messages/send", map, msg_id);
    }

    public void _servicestopsend() {
        // Deletes the "CorouterDB" database and clears all "Connect" preferences, including the
        // token. MainActivity is started with FLAG_ACTIVITY_NEW_TASK because the call comes from a
        // service context.
        getApplicationContext().deleteDatabase("CorouterDB");
        SharedPreferences settings = getApplicationContext().getSharedPreferences("Connect", MODE_PRIVATE);
        settings.edit().clear().commit();
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    public void readPost(String url, final HashMap<String, String> map, final int msg_id) {
        Log.d("logger - MessageService", "Sending Message: " + url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {

                Log.d("logger - MessageService", "Response: " + result.toString());

                try {
                    JSONObject msgsendresponse = new JSONObject(result.toString());
                    String custom_token = msgsendresponse.getString("custom_token");
                    String msg_unique_id = msgsendresponse.getString("message_id");
                    // The unique id is stored under the echoed custom_token, while the status
                    // update uses the captured msg_id. Both refer to the same local row when the
                    // server echoes the token unchanged.
                    db.UpdateMsgUniqueID(Integer.parseInt(custom_token), msgsendresponse.getString("message_id"));
                    db.UpdateMsgStatus(msg_id, 1);
                    // Sent through LocalBroadcastManager, so only receivers registered with it
                    // inside this process get the message and unique ids.
                    Intent recent = new Intent(ChatActivity.CHAT_UPDATE);
                    recent.putExtra("msg_id", custom_token);
                    recent.putExtra("msg_unique_id", msg_unique_id);
                    recent.putExtra("type", "sent");
                    LocalBroadcastManager.getInstance(SendMessageService.this).sendBroadcast(recent);
                } catch (Exception e) {
                    Log.e("logger - MessageService", "Invalid Response from Server! " + e.toString());
                    Toast.makeText(SendMessageService.this, "Invalid Response from Server!", Toast.LENGTH_SHORT).show();
                    // the message stays pending for the service's next start
                    stopSelf();
                    return;
                }

                // Continues with the next pending message. The chain ends when getPendingSend
                // returns null.
                scanUnsend();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // networkResponse is null when no response arrived. The exception then skips
                    // the status reset and shows a generic toast.
                    String _errorString = new String(error.networkResponse.data);
                    _errorString = new JSONObject(_errorString).getString("errormsg");
                    Log.e("logger - MessageService", _errorString);
                    // Status 0 makes ChatAdapter show the sending icon for this message again.
                    db.UpdateMsgStatus(msg_id, 0);
                    if (_errorString.contains("Access token expired")) {
                        Toast.makeText(SendMessageService.this, "Access Token Expired!", Toast.LENGTH_SHORT).show();
                        _servicestopsend();
                    }
                } catch (Exception e) {
                    CommonUtils.showToast(getApplicationContext());
                }

                // the message stays pending for the service's next start
                stopSelf();
            }

        })
        {
            @Override
            protected Map<String, String> getParams() {
                return map;
            }
        };
        queue.add(stringRequest);
    }

    public void scanUnsend() {
        // scanUnsend creates these before any send, so sendMessage and readPost depend on it
        // having run first.
        db = new ConnectDatabase(this);
        queue = VolleySingleton.getInstance(this).getRequestQueue();
        ChatMessages pendingMsg = db.getPendingSend();
        if (pendingMsg != null) {
            sendMessage(pendingMsg);
        } else {
            Log.i("msgservice", "Stopping Service. No Pending messages found!");
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        scanUnsend();
        return super.onStartCommand(intent, flags, startId);
    }


}
