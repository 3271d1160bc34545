/*
 * Binds a list of TopSkillsModel entries to list rows, each showing the skill name in upper case
 * and its count with a "JOB" or "JOBS" suffix. getView inflates the top_skill_lv layout only when
 * no recycled row is passed in. It applies fonts once at that point and caches the row's views in
 * a ViewHolder stored as the row's tag, so reused rows skip the lookups.
 */
package com.pelsarex.android.connectap.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsarex.android.connectap.R;
import com.pelsarex.android.connectap.model.TopSkillsModel;
import com.pelsarex.android.connectap.utils.FontClass;

import java.util.List;

public class TopSkillsAdapter extends ArrayAdapter<TopSkillsModel> {


    private Context c;
    private List<TopSkillsModel> list_skill;
    private LayoutInflater inFlater;
    /**
     * Shared field that getView overwrites on every call; it only ever refers to the row currently
     * being bound.
     */
    private ViewHolder holder = null;

    public TopSkillsAdapter(Context c,int resourceId, List<TopSkillsModel> objects) {

        super(c,resourceId,objects);

        Log.d("logger - TSKILLAdapter",objects.toString());
        this.notifyDataSetChanged();
        this.c = c;
        this.list_skill = objects;
        inFlater = LayoutInflater.from(c);
    }


    @Override
    public int getCount(){

        return list_skill.size();
    }

    @Override
    public TopSkillsModel getItem(int position){

        return list_skill.get(position);
    }

    @Override
    public long getItemId(int position){

        // The id is just the position, so it follows the row's place in the list, not the item.
        return position;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        View convertView = view;

        if(convertView==null){

            holder = new ViewHolder();
            convertView = inFlater.inflate(R.layout.top_skill_lv,viewGroup,false);

            holder.skill_name = (TextView) convertView.findViewById(R.id.text_one);
            holder.skill_count =(TextView) convertView.findViewById(R.id.text_two);
            holder.skill_adapter_relative =(RelativeLayout) convertView.findViewById(R.id.rel_main);
            // Fonts are set only on a freshly inflated row; recycled rows keep the fonts they
            // already have.
            FontClass.overrideFonts(c,holder.skill_adapter_relative);
            convertView.setTag(holder);

        }else{

            holder = (ViewHolder)convertView.getTag();
        }

        holder.skill_name.setText(list_skill.get(i).getSkillName().toUpperCase());

        // Only a count of exactly 1 takes the singular suffix, so 1 shows "1 JOB", while 0 gives
        // "0 JOBS" and 3 gives "3 JOBS".
        if(list_skill.get(i).getCount()==1){

            holder.skill_count.setText(Integer.toString(list_skill.get(i).getCount()) +" JOB");
        }else{

            holder.skill_count.setText(Integer.toString(list_skill.get(i).getCount()) +" JOBS");
        }

        return convertView;
    }


    class ViewHolder{

        TextView skill_name;
        TextView skill_count;
        RelativeLayout skill_adapter_relative;

    }
}
