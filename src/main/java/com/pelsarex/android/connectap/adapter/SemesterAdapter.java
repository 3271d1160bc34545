/*
 * Shows one text line per row for a list of subject and semester pairs. Each entry is a map read
 * through its "subject" and "semester" keys. The adapter holds only the context, the inflater and
 * the caller's list.
 */
package com.pelsarex.android.connectap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsarex.android.connectap.R;
import com.pelsarex.android.connectap.utils.FontClass;

import java.util.ArrayList;
import java.util.HashMap;

public class SemesterAdapter extends BaseAdapter {
    /**
     * The empty list is replaced by the caller's list in the constructor.
     */
    private ArrayList<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
    private Context c;
    private LayoutInflater inFlater;


    //context and constructor
    public SemesterAdapter(Context c, ArrayList<HashMap<String,String>> list) {

        this.c = c;
        this.list = list;
        inFlater = LayoutInflater.from(c);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer, not the row's map; callers who need the map read it
        // from the list they passed in.
        return position;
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
            ConvertView = inFlater.inflate(R.layout.sem_list_item, parent, false);
            holder.sem_item_txtView = (TextView) ConvertView.findViewById(R.id.sem_item_txtView);

            holder.sem_adapter_relative = (LinearLayout) ConvertView.findViewById(R.id.sem_layout);


            FontClass.overrideFonts(c, holder.sem_adapter_relative);
            ConvertView.setTag(holder);
        } else {
            holder = (ViewHolder) ConvertView.getTag();
        }
        // Only the subject is uppercased: an entry with subject "math" and semester "3" shows
        // "MATH- SEM 3".
        holder.sem_item_txtView.setText(list.get(i).get("subject").toUpperCase() +"- SEM " +list.get(i).get("semester"));


        return ConvertView;
    }

    //the class to hold elements of a view
    class ViewHolder {
        TextView sem_item_txtView;  //subject name
        LinearLayout sem_adapter_relative;
    }

}
