/*
 * Shows a list of skill names, one row per string, in the skill_list_item layout. A new row keeps
 * its ViewHolder in the view tag, so a recycled row reuses the text view it found before. Every
 * bind also passes the row's layout through FontClass.overrideFonts. SearchSkillsActivity and
 * SelectedSkillsActivity both use it.
 */
package com.pelsarex.android.connectap.skill;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsarex.android.connectap.R;
import com.pelsarex.android.connectap.model.Skill;
import com.pelsarex.android.connectap.utils.FontClass;

import java.util.List;

public class SearchSkillAdapter extends BaseAdapter {

    Context c;
    LayoutInflater inFlater;
    /**
     * The caller's list is kept by reference and not copied. If the caller changes the list and
     * then calls notifyDataSetChanged, the change shows on screen.
     */
    List<String> list_friend;
    Skill skill;

    public SearchSkillAdapter(Context c, List<String> list_friend) {
        this.c = c;
        this.list_friend = list_friend;
        inFlater = LayoutInflater.from(c);
    }

    @Override
    public int getCount() {
        return list_friend.size();
    }

    @Override
    public String getItem(int position) {

        return list_friend.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The row id is the position itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View ConvertView = convertView;
        if (ConvertView == null) {
            holder = new ViewHolder();
            // attachToRoot is false because the ListView attaches the row itself. Passing parent
            // still lets the row's layout params take effect.
            ConvertView = inFlater.inflate(R.layout.skill_list_item, parent, false);
            holder.txt_name = (TextView) ConvertView.findViewById(R.id.txt_skill);
            ConvertView.setTag(holder);
        } else
            holder = (ViewHolder) ConvertView.getTag();
        // This lookup runs on every bind, for new rows and recycled rows alike, because the holder
        // field is not kept across recycling.
        holder.main_relative_layout = (RelativeLayout) ConvertView.findViewById(R.id.main_relative_layout);
        holder.txt_name.setText((list_friend.get(position)));

        // Fonts are applied again each time a row is bound, including recycled rows.
        FontClass.overrideFonts(c, holder.main_relative_layout);
        return ConvertView;
    }

    /**
     * Only txt_name and main_relative_layout are ever set. The other two views are left null.
     */
    class ViewHolder {
        TextView txt_name, txt_year, txt_depart;
        RelativeLayout main_relative_layout;
    }
}
