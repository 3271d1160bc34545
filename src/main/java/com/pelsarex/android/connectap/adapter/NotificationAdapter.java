/*
 * Shows notifications as rows with a title, content cut to 30 characters, a received time and an
 * interactive icon. Background colour and YES/NO text come from each notification's status and
 * type. Rows are reused through a ViewHolder, so every visual state is reset before the per-row
 * values are applied.
 */
package com.pelsarex.android.connectap.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsarex.android.connectap.R;
import com.pelsarex.android.connectap.model.NotificationGcm;

import java.util.List;

public class NotificationAdapter extends BaseAdapter
{
    private LayoutInflater inFlater;
    private List<NotificationGcm> list_notification;
    private Context c;
    public NotificationAdapter(Context class_ctx, List<NotificationGcm> notification_item)
    {
        super();
        this.c = class_ctx;
        this.list_notification = notification_item;
        inFlater = LayoutInflater.from(class_ctx);
    }
    /**
     * Appends to the caller's list, since the adapter holds it by reference, and refreshes the
     * view.
     */
    public void add(NotificationGcm object)
    {
        list_notification.add(object);
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return list_notification.size();
    }

    @Override
    public NotificationGcm getItem(int position) {
        return list_notification.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View mView = convertView;
        ViewHolder holder;
        if (mView == null)
        {
            holder = new ViewHolder();
            mView = inFlater.inflate(R.layout.notification_list_items, parent, false);

            holder.txt_name = (TextView)mView.findViewById(R.id.notification_title);
            holder.txt_desc = (TextView)mView.findViewById(R.id.notification_desc);
            holder.not_dt = (TextView)mView.findViewById(R.id.notification_dt);
            holder.not_list_outer = (LinearLayout)mView.findViewById(R.id.not_list_outer);
            holder.img_intractive = (ImageView)mView.findViewById(R.id.img_int);
            holder.status_int = (TextView)mView.findViewById(R.id.status_int);
            mView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) mView.getTag();
        }
        // These resets are needed because a recycled row keeps the colour and status text of its
        // earlier item, and the checks below only ever set grey or add text.
        holder.not_list_outer.setBackgroundColor(Color.WHITE);
        holder.status_int.setText("");
        // For example, type 2 with status 1 turns grey, type 2 with status 2 stays white and shows
        // YES, and any type with status 0 turns grey. Any exception stops the rest of this row's
        // binding and is logged, and the view is still returned.
        try {
            //grey background for status 0 or unanswered interactive notifications
            if (list_notification.get(position).getStatus() == 0 ||
                    (list_notification.get(position).getType() == 2 && list_notification.get(position).getStatus() != 2 && list_notification.get(position).getStatus() != 3)
                    )
                holder.not_list_outer.setBackgroundColor(Color.LTGRAY);

            //if approved/rejected
            if (list_notification.get(position).getStatus() == 2){
                // Status 2 shows YES and status 3 shows NO; any other status keeps the empty text
                // set before the try.
                holder.status_int.setText("YES");
            }else if (list_notification.get(position).getStatus() == 3) {
                holder.status_int.setText("NO");
            }

            holder.txt_name.setText(list_notification.get(position).getTitle());
            // Content of 45 characters shows its first 30 followed by " ... ", while content of
            // exactly 30 characters is shown whole.
            if(list_notification.get(position).getContent().length() > 30)
            {
                holder.txt_desc.setText(list_notification.get(position).getContent().substring(0,30)+" ... ");
            }
            else
            {
                holder.txt_desc.setText(list_notification.get(position).getContent());
            }
            Log.d("logger - NotAdapter", "Date time receive: "+list_notification.get(position).getDatetime_receive());
            // The received date-time string is shown as stored, without formatting.
            holder.not_dt.setText(list_notification.get(position).getDatetime_receive());
            //if intractive - set the intractive icon
            if (list_notification.get(position).getType() == 2)
                holder.img_intractive.setVisibility(View.VISIBLE);
            else
                holder.img_intractive.setVisibility(View.GONE);
        }catch (Exception e){
            Log.e("NotAdapter", "Error setting values in Notification Adapter: "+e.toString());
        }


        // Returned even when binding failed, so the list still gets a row for this position.
        return mView;
    }
    class ViewHolder
    {
        TextView txt_name,txt_desc,not_dt, status_int;
        LinearLayout not_list_outer;
        ImageView img_intractive;
    }
}
