/*
 * Binds recent chats to list rows. Each row shows the chat's name in upper case, the last message
 * and the chat picture, plus an unread counter that appears only when the count is above zero. The
 * adapter only reads the list it was given and makes no network calls. Rows are recycled through a
 * ViewHolder stored in each row view's tag.
 */
package com.pelsarex.android.connectap.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsarex.android.connectap.R;
import com.pelsarex.android.connectap.model.RecentChat;
import com.pelsarex.android.connectap.utils.FontClass;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RecentChatAdapter extends BaseAdapter {
    private Context c;
    private List<RecentChat> list_recent_chat;
    private LayoutInflater inFlater;
    /**
     * Holds the chat currently being bound; it is only meaningful during a getView call.
     */
    private RecentChat recentChat;

    //context and constructor

    public RecentChatAdapter(Context c, List<RecentChat> list_recent_chat) {
        this.c = c;
        this.list_recent_chat = list_recent_chat;
        inFlater = LayoutInflater.from(c);
    }

    @Override
    public int getCount() {
        return list_recent_chat.size();
    }

    @Override
    public RecentChat getItem(int position) {
        return list_recent_chat.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View ConvertView, ViewGroup parent) {

        //same view will be reused when the item appears again on the screen
        ViewHolder holder;
        if (ConvertView == null) {
            holder = new ViewHolder();
            ConvertView = inFlater.inflate(R.layout.recent_list_items, parent, false);
            holder.txt_name = (TextView) ConvertView.findViewById(R.id.text_one);
            holder.txt_last_message = (TextView) ConvertView.findViewById(R.id.text_two);
            holder.txt_date = (TextView) ConvertView.findViewById(R.id.text_three);
            holder.recent_image_prof = (ImageView) ConvertView.findViewById(R.id.img_profile);
            holder.recent_adapter_relative = (RelativeLayout) ConvertView.findViewById(R.id.rel_main);


            // Fonts are applied once per inflation, because a recycled row keeps them.
            FontClass.overrideFonts(c, holder.recent_adapter_relative);
            ConvertView.setTag(holder);
        } else {
            holder = (ViewHolder) ConvertView.getTag();
        }

        recentChat = list_recent_chat.get(i);
        holder.txt_name.setText(recentChat.getEntity_name().toUpperCase());
        holder.txt_last_message.setText(recentChat.getMessage());
        // Any exception thrown while starting the image load is logged, so getView still returns
        // the row with its text filled.
        try{
            Picasso.with(c).load(recentChat.getEntity_dp_url()).into(holder.recent_image_prof);
        }catch (Exception e){
            Log.e("logger - RecentChat","Error occured while displaying profile photos: " + e.toString());
        }
        // Both branches set visibility because a recycled row keeps its earlier state: a count of
        // 3 shows "3", while 0 hides the counter with GONE.
        if (recentChat.getUnread_count() > 0){
            holder.txt_date.setVisibility(View.VISIBLE);
            // Converted to a String because setText(int) would treat the number as a string
            // resource id.
            holder.txt_date.setText(Integer.toString(recentChat.getUnread_count()));
        }
        else holder.txt_date.setVisibility(View.GONE);
        return ConvertView;
    }

    //the class to hold elements of a view
    class ViewHolder {
        TextView txt_name;  //chat name
        TextView txt_last_message; //last message of the chat
        TextView txt_date; //unread message count
        ImageView recent_image_prof;  //the image view to hold the chat's picture
        RelativeLayout recent_adapter_relative;
    }

}
