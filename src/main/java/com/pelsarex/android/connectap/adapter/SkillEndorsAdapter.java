/*
 * Lists skills with their endorsement counts and lets the user endorse one. Each row's icon comes
 * from the item's can_endo string: "true" shows the add icon, "progress" shows a loader, and any
 * other value shows a tick. Tapping add first marks the item "progress", then posts the
 * endorsement. A successful reply stores "false" with the endorsement_count from the JSON. An
 * error stores "true" again with the old count. update writes each change into the caller's list
 * and calls notifyDataSetChanged, so rows are redrawn from item state.
 */
package com.pelsarex.android.connectap.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelsarex.android.connectap.utils.VolleySingleton;
import com.pelsarex.android.connectap.R;
import com.pelsarex.android.connectap.model.SkillEndorsements;
import com.pelsarex.android.connectap.utils.CommonUtils;
import com.pelsarex.android.connectap.utils.FontClass;
import com.pelsarex.android.connectap.utils.GlobalConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SkillEndorsAdapter extends BaseAdapter {
    /**
     * Reassigned on every bind. The click listener and the response callback use whichever holder
     * was bound most recently when they run.
     */
    private ViewHolder holder = null;
    Context c;
    /**
     * Reused parameter map. endorsement sends a copy of it, so each queued request keeps its own
     * values.
     */
    private HashMap<String, String> map = new HashMap<>();
    private List<SkillEndorsements> list_skill;
    private LayoutInflater inFlater;
    private RequestQueue queue;
    private SharedPreferences sharedPreferences;
    private String acces_token;
    private int position;

    //context and constructor

    public SkillEndorsAdapter(Context c, List<SkillEndorsements> list_skill) {
        this.notifyDataSetChanged();
        this.c = c;
        this.list_skill = list_skill;
        inFlater = LayoutInflater.from(c);
        queue = VolleySingleton.getInstance(c).getRequestQueue();
        sharedPreferences = c.getSharedPreferences("Connect", c.MODE_PRIVATE);
        acces_token = sharedPreferences.getString("token", null);
    }

    @Override
    public int getCount() {
        return list_skill.size();
    }

    @Override
    public SkillEndorsements getItem(int position) {
        return list_skill.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * update(item, 2, "progress", 5) sets can_endo to "progress" and the count to "5", stores the
     * item at index 2, and redraws the list.
     */
    public void update(SkillEndorsements object, int position, String set_endValue, int skill_count) {
        object.setCan_endo(set_endValue);
        object.setEndorsment(String.valueOf(skill_count));
        list_skill.set(position, object);
        //update the adapter
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int i, View ConvertView, ViewGroup parent) {
        //same view will be reused when the item appears again on the screen

        if (ConvertView == null) {
            holder = new ViewHolder();

            ConvertView = inFlater.inflate(R.layout.endorsment_list_items, parent, false);
            holder.txt_name = (TextView) ConvertView.findViewById(R.id.text_one);
            holder.txt_last_message = (TextView) ConvertView.findViewById(R.id.text_two);
            holder.image_add_endor = (ImageView) ConvertView.findViewById(R.id.img_endo);
            holder.img_progress = (ProgressBar) ConvertView.findViewById(R.id.img_progress);
            holder.img_success_endor = (ImageView) ConvertView.findViewById(R.id.img_tick);
            holder.skill_endo_adapter_relative = (RelativeLayout) ConvertView.findViewById(R.id.rel_main);
            FontClass.overrideFonts(c, holder.skill_endo_adapter_relative);
            ConvertView.setTag(holder);
        } else {
            holder = (ViewHolder) ConvertView.getTag();
        }

        holder.txt_name.setText(list_skill.get(i).getSkill().toUpperCase());
        holder.txt_last_message.setText(list_skill.get(i).getEndorsment());
        //sets the icons as per the endorsement status available
        if (list_skill.get(i).getCan_endo().equalsIgnoreCase("true")) {
            holder.image_add_endor.setVisibility(View.VISIBLE);     //add endorsement sign
            holder.img_success_endor.setVisibility(View.INVISIBLE);
            holder.img_progress.setVisibility(View.INVISIBLE);
        } else if (list_skill.get(i).getCan_endo().equalsIgnoreCase("progress")) {
            holder.img_progress.setVisibility(View.VISIBLE);    //loader
            holder.image_add_endor.setVisibility(View.INVISIBLE);
        } else {

            holder.img_progress.setVisibility(View.INVISIBLE);
            holder.image_add_endor.setVisibility(View.INVISIBLE);
            holder.img_success_endor.setVisibility(View.VISIBLE);       //tick-right sign
        }
        // The listener is set again on every bind so a recycled row endorses the skill at its
        // current position i.
        holder.image_add_endor.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                //setting viewholder status as loader
                update(list_skill.get(i), i, "progress", Integer.parseInt(list_skill.get(i).getEndorsment()));
                // Runs after the state change so the loader is drawn before the network call is
                // queued.
                endorsement(list_skill.get(i).getSkill(), list_skill.get(i).getId(), i);
                holder.image_add_endor.setVisibility(View.INVISIBLE);

            }
        });
        return ConvertView;
    }

    //sends the post request for endorsement
    public void endorsement(String skill, String id, int position) {
        map.put("access_token", acces_token);
        map.put("skill", skill);
        map.put("endorsee_id", id);
        // A copy is passed so later calls that overwrite the shared map do not change this
        // request's body.
        readPost(GlobalConstants.SERVER + "/corouter.recursive/api.endorsement/endorsement", new HashMap<>(map), position);
    }

    //the volley request
    public void readPost(String url, HashMap<String, String> map, final int pos) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("endorsement res", response.toString());
                // These icon changes act on the holder field. The update call below then redraws
                // rows from item state.
                holder.image_add_endor.setVisibility(View.INVISIBLE);
                holder.img_success_endor.setVisibility(View.VISIBLE);
                System.out.println("loader pos-----" + pos);
                try {
                    //parsing the JSON
                    JSONObject obj = new JSONObject(response.toString());
                    String endor_count = obj.getString("endorsement_count");
                    update(list_skill.get(pos), pos, "false", Integer.parseInt(endor_count));
                } catch (Exception e) {
                    CommonUtils.showToast(c);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try{
                    // networkResponse is null on timeouts and connection failures, so this throws
                    // and the catch shows a toast instead.
                    Log.e("endorsement response", new String (error.networkResponse.data));
                }catch (Exception e){
                    CommonUtils.showToast(c);
                }


                // Puts the item back to "true" with its count unchanged, so the add icon returns
                // and the user can try again.
                update(list_skill.get(pos), pos, "true", Integer.parseInt(list_skill.get(pos).getEndorsment()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return map;
            }
        };
        queue.add(stringRequest);
    }

    //the class to hold elements of a view
    class ViewHolder {
        /**
         * Keeps the row's view references so findViewById runs only once per inflated row; the
         * holder travels with the row through its tag.
         */
        TextView txt_name;  //skill name
        TextView txt_date;
        TextView txt_last_message; //endorsement count
        ImageView image_add_endor;  //the button to endorse the skill
        ImageView img_success_endor;
        ProgressBar img_progress;
        RelativeLayout skill_endo_adapter_relative;
    }

}
