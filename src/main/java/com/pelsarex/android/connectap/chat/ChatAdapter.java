/*
 * Binds a list of chat messages to the rows of a ListView. A message whose sender id differs from
 * the stored "user" id goes in the left bubble; any other message goes in the right bubble with a
 * delivery-status icon. Type "2" messages also show the sender's display name. Tapping either
 * bubble calls showTime, which flags only the tapped message and redraws the list. The count,
 * items and removals all work on the same list object that was handed to the superclass.
 */
package com.pelsarex.android.connectap.chat;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsarex.android.connectap.R;
import com.pelsarex.android.connectap.database.ConnectDatabase;
import com.pelsarex.android.connectap.utils.FontClass;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressWarnings("ALL")
public class ChatAdapter extends ArrayAdapter<ChatMessages> {

    public static final String RECEIVER_MSG_UNIQUE = "com.connect.msgunique";
    /**
     * Static, so constructing a new adapter replaces the activity seen by every existing instance,
     * including the one used for font overriding in getView.
     */
    static Activity activity;
    View view;
    /**
     * Set in getView to the sender id of the most recently bound message from the stored user.
     */
    String str_lastSenderId = "";
    /**
     * Shared by all rows and reassigned on each getView call, so it only holds the current row's
     * views during that call.
     */
    ViewHolder holder = null;
    ConnectDatabase connectDatabase;
    String str_studentID;
    SharedPreferences sharedpreferences;
    private List<ChatMessages> arr_chatmessage;
    private LayoutInflater inflate;
    /**
     * Positions that selectView marked true; getSelectedCount returns how many there are.
     */
    private SparseBooleanArray mSelectedItemsIds;
    /**
     * Reassigned on every getView call, so it refers to whichever row was bound last. showTime
     * ignores the message argument it is passed, and the click handlers pick the row by the
     * captured position.
     */
    private ChatMessages obj_chatmessage;

    public ChatAdapter(Activity act, int resource, List<ChatMessages> arr_) {
        super(act, resource, arr_);
        activity = act;
        connectDatabase = new ConnectDatabase(activity);
        arr_chatmessage = arr_;
        inflate = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mSelectedItemsIds = new SparseBooleanArray();
        sharedpreferences = activity.getSharedPreferences("Connect", Context.MODE_PRIVATE);
        // Null if no "user" entry has been stored. getView compares every sender id against this
        // value.
        str_studentID = sharedpreferences.getString("user", null);
    }

    @Override
    public void remove(ChatMessages object) {
        // Removes from the backing list directly, then redraws. getCount and getItem read that
        // same list.
        arr_chatmessage.remove(object);
        notifyDataSetChanged();
    }

    /**
     * Clears show_time on every message, then sets it on index pos, so at most one message is
     * flagged. Tapping position 3 of 5 leaves indexes 0, 1, 2 and 4 at 0 and sets index 3 to 1.
     * pos must be a valid index.
     */
    public void showTime(ChatMessages chatMessages, int pos) {
        for (int i = 0; i < arr_chatmessage.size(); i++) {
            arr_chatmessage.get(i).setShow_time(0);
        }
        arr_chatmessage.get(pos).setShow_time(1);
        notifyDataSetChanged();
    }

    /**
     * A true value records the position without redrawing. A false value deletes the position and
     * refreshes the list.
     */
    public void selectView(int position, boolean value) {
        if (value)
            mSelectedItemsIds.put(position, value);
        else {
            mSelectedItemsIds.delete(position);
            notifyDataSetChanged();
        }
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    @Override
    public int getCount() {
        return arr_chatmessage.size();
    }

    @Override
    public ChatMessages getItem(int position) {
        return arr_chatmessage.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift after remove.
        return position;
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string and reformats only its time part. A value ending in
     * 13:05:00 gives "01:05 PM". On any parse failure, including null input, the exception is
     * printed and an empty string is returned.
     */
    public String get12HourTime(String fullTime) {
        String _12HourTime = "";
        String _24HourTime = fullTime;
        try {
            SimpleDateFormat _24HourSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm a");
            Date _24HourDt = _24HourSDF.parse(_24HourTime);
            _12HourTime = _12HourSDF.format(_24HourDt);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return _12HourTime;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        view = convertView;

        obj_chatmessage = arr_chatmessage.get(position);
        // Inflates and looks up the child views only for a new row. A recycled row reuses the
        // holder stored in its tag, so fonts are overridden once per inflated row.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflate.inflate(R.layout.chat_list_items, null);

            holder.linear_chat_right = (RelativeLayout) convertView.findViewById(R.id.linear_Chat_right);
            holder.linear_sender = (RelativeLayout) convertView.findViewById(R.id.linear_sender);
            holder.txt_msg_user = (TextView) convertView.findViewById(R.id.textView_userChat);
            holder.tick_img = (ImageView) convertView.findViewById(R.id.tick_img);
            holder.txt_msg_sender = (TextView) convertView.findViewById(R.id.textView_sender);
            holder.txt_name_group = (TextView) convertView.findViewById(R.id.name);
            holder.txt_time_left = (TextView) convertView.findViewById(R.id.txt_time);
            holder.text_time_right = (TextView) convertView.findViewById(R.id.txt_time_right);
            holder.rel_main = (RelativeLayout) convertView.findViewById(R.id.chat_font);
            FontClass.overrideFonts(activity, holder.rel_main);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Replaced by the showTime listener set further down, before the view is returned.
        holder.linear_chat_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // This raw date is overwritten with the 12-hour form at the end of getView.
        holder.txt_time_left.setText(obj_chatmessage.getDate());
        holder.text_time_right.setText(obj_chatmessage.getDate());
        holder.txt_time_left.setVisibility(View.VISIBLE);
        holder.text_time_right.setVisibility(View.VISIBLE);
        // Only message type "2" shows the display name. Every other type hides it, so recycled
        // rows do not keep a stale name.
        if ("2".equals(obj_chatmessage.getMsg_type())) {
            holder.txt_name_group.setVisibility(View.VISIBLE);
            holder.txt_name_group.setText(obj_chatmessage.getDisplay_name());
            holder.txt_name_group.setTypeface(holder.txt_name_group.getTypeface(), Typeface.BOLD);
        } else {
            holder.txt_name_group.setVisibility(View.GONE);

        }


        // Both branches set the visibility of both bubbles, because a recycled row may have been
        // used for the other side.
        if (!str_studentID.equals(obj_chatmessage.getSender_id())) {
            holder.linear_sender.setVisibility(View.VISIBLE);
            holder.linear_chat_right.setVisibility(View.GONE);
            holder.txt_msg_sender.setText(obj_chatmessage.getMessage());
        } else {
            str_lastSenderId = obj_chatmessage.getSender_id();
            holder.linear_sender.setVisibility(View.GONE);
            holder.linear_chat_right.setVisibility(View.VISIBLE);
            // Maps status to icon: 2 shows a double tick, 1 a single tick, 3 the purple tick. Any
            // other value, including the 0 that SendMessageService writes on a failed send, shows
            // the sending icon.
            if (obj_chatmessage.getMsg_status() == 2) {
                holder.tick_img.setImageResource(R.drawable.tick_double);
            } else if (obj_chatmessage.getMsg_status() == 1) {
                holder.tick_img.setImageResource(R.drawable.tick);
            } else if (obj_chatmessage.getMsg_status() == 3) {
                holder.tick_img.setImageResource(R.drawable.tick_purple);
            } else {
                holder.tick_img.setImageResource(R.drawable.sending);
            }
            holder.txt_msg_user.setText(obj_chatmessage.getMessage());
        }


        // The listeners are set again on every bind, so each one captures this call's position
        // rather than the position of the row's earlier use.
        holder.linear_sender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTime(obj_chatmessage, position);
            }
        });


        holder.linear_chat_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTime(obj_chatmessage, position);
            }
        });

        holder.txt_time_left.setText(get12HourTime(obj_chatmessage.getDate()));
        holder.text_time_right.setText(get12HourTime(obj_chatmessage.getDate()));
        return convertView;
    }

    class ViewHolder {
        TextView txt_msg_sender, txt_msg_user, sticky_date, txt_name_group, txt_time_left, text_time_right;
        ImageView tick_img;
        RelativeLayout linear_sender, linear_chat_right, rel_main;

    }
}
