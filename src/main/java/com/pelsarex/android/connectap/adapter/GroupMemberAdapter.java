/*
 * Shows group members as rows with each member's name and display picture, reusing inflated rows
 * through a ViewHolder kept in the view's tag.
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
import com.pelsarex.android.connectap.groups.GroupMap;
import com.pelsarex.android.connectap.utils.FontClass;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GroupMemberAdapter extends BaseAdapter {
    private LayoutInflater inFlater;
    private List<GroupMap> list_getmember;
    private Context c;
    private GroupMap group_map;

    /**
     * The list is kept by reference, so changes the caller makes show up once notifyDataSetChanged
     * is called.
     */
    public GroupMemberAdapter(Context class_ctx, List<GroupMap> group_item) {
        super();
        this.c = class_ctx;
        this.list_getmember = group_item;
        inFlater = LayoutInflater.from(class_ctx);
    }

    @Override
    public int getCount() {
        return list_getmember.size();
    }

    @Override
    public GroupMap getItem(int position) {
        return list_getmember.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View mView = convertView;
        ViewHolder holder;
        // Only a fresh inflation looks up the child views and applies FontClass.overrideFonts.
        // Recycled rows reuse the stored holder, so every per-row value has to be set below on
        // each call.
        if (mView == null) {
            holder = new ViewHolder();
            mView = inFlater.inflate(R.layout.group_mem_items, parent, false);

            holder.txt_name = (TextView) mView.findViewById(R.id.text_one);
            holder.recent_image_prof = (ImageView) mView.findViewById(R.id.img_profile);
            holder.adapter_relative_layout = (RelativeLayout) mView.findViewById(R.id.rel_main);
            FontClass.overrideFonts(c, holder.adapter_relative_layout);
            mView.setTag(holder);
        } else {
            holder = (ViewHolder) mView.getTag();
        }

        group_map = list_getmember.get(position);

        holder.txt_name.setText(list_getmember.get(position).getMemberName());
        // Any exception thrown while starting the Picasso load is caught and logged, so the row
        // still shows the name and is returned.
        try{
            Picasso.with(c)
                    .load(list_getmember.get(position).getDisplayPic())
                    .into(holder.recent_image_prof);
        }catch (Exception e){
            Log.e("logger - GroupMem", "Error setting profile pics: "+e.toString());
        }

        return mView;
    }

    class ViewHolder {
        RelativeLayout adapter_relative_layout;
        TextView txt_name, txt_year, txt_depart;
        ImageView recent_image_prof;
    }

}
