/*
 * Lists the user's skills with their endorsement text and a remove icon, backed both by the given
 * list and by rows in ConnectDatabase. Removal goes ahead only while the database holds more than
 * five skills. The item is then dropped from the list and the database, the remaining skill names
 * are re-read from the database, and they are posted to the server's endorsement update endpoint
 * with the stored access token. Server replies are ignored apart from logged errors.
 */
package com.pelsarex.android.connectap.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelsarex.android.connectap.utils.VolleySingleton;
import com.pelsarex.android.connectap.R;
import com.pelsarex.android.connectap.database.ConnectDatabase;
import com.pelsarex.android.connectap.model.SkillEndorsements;
import com.pelsarex.android.connectap.utils.FontClass;
import com.pelsarex.android.connectap.utils.GlobalConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MySkillAdapter extends ArrayAdapter<SkillEndorsements>
{
    private ViewHolder holder = null;
    private LayoutInflater inFlater;
    private List<SkillEndorsements> list_skill;
    private SkillEndorsements skillEndorsements;
    private Context c;
    private SharedPreferences sharedpreferences;
    private String access_token;
    private HashMap<String, String> map = new HashMap<>();
    private RequestQueue queue;
    private List<String> aarr_skill = new ArrayList<>();
    private ConnectDatabase connectDatabase;

    /**
     * The same list goes to ArrayAdapter and into list_skill, and count and items are read from
     * list_skill. The token comes from the "Connect" preferences under "token" and is null if none
     * is stored.
     */
    public MySkillAdapter(Context class_ctx, int resource, List<SkillEndorsements> skill_endor)
    {
        super(class_ctx,resource,skill_endor);

        notifyDataSetChanged();

        this.c = class_ctx;
        this.queue = VolleySingleton.getInstance(class_ctx).getRequestQueue();
        connectDatabase = new ConnectDatabase(class_ctx);
        this.list_skill = skill_endor;

        inFlater = LayoutInflater.from(class_ctx);
        sharedpreferences = c.getSharedPreferences("Connect", Context.MODE_PRIVATE);
        access_token = sharedpreferences.getString("token", null);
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
     * Removes the item from list_skill, which is the same list ArrayAdapter holds, and deletes the
     * database row matching its skill name. super.remove is not called.
     */
    @Override
    public void remove(SkillEndorsements object) {

        list_skill.remove(object);
        connectDatabase.deleteSingleRow(object.getSkill());
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View mView = convertView;
        if (mView == null)
        {
            holder = new ViewHolder();
            mView = inFlater.inflate(R.layout.skill_remove_items, parent, false);

            holder.txt_name = (TextView) mView.findViewById(R.id.text_one);
            holder.txt_last_message = (TextView) mView.findViewById(R.id.text_two);

            holder.image_remove = (ImageView)mView.findViewById(R.id.img_endo);

            holder.skill_adapter_relative = (RelativeLayout)mView.findViewById(R.id.rel_main);
            FontClass.overrideFonts(c,holder.skill_adapter_relative);
            mView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) mView.getTag();
        }

        holder.txt_name.setText(list_skill.get(position).getSkill().toUpperCase());
        holder.txt_last_message.setText(list_skill.get(position).getEndorsment());

        // Set again on every bind with the captured position, replacing the listener from the
        // recycled row's earlier item.
        holder.image_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {

                skillEndorsements = list_skill.get(position);
                aarr_skill = connectDatabase.getSearchSkill();
                // The count comes from the database, not from the list. With 6 stored skills, 6 >
                // 5, so the skill is removed and 5 remain; with exactly 5 only the toast appears,
                // so at least five always stay.
                if(aarr_skill.size() > 5)
                {
                    remove(skillEndorsements);
                    // Re-read after the deletion, so the upload lists only the skills that remain.
                    aarr_skill = connectDatabase.getSearchSkill();
                    sendUpdateResponse();
                }
                else
                {
                    Toast.makeText(c,"Atleast 5 skills required",Toast.LENGTH_SHORT).show();
                }
            }
        });
        return mView;
    }
    public void sendUpdateResponse()
    {
        // fresh parameters so no skill keys from an earlier update remain
        map = new HashMap<>();
        map.put("access_token", access_token);

        // Keys are indexed in the order the database returns them; three skills give skills[0],
        // skills[1] and skills[2] alongside access_token.
        for (int i = 0; i < aarr_skill.size(); i++)
        {
            map.put("skills[" + i + "]", aarr_skill.get(i));
        }
        readPost(GlobalConstants.SERVER + "/corouter.recursive/api.endorsement/update",map);
    }
    class ViewHolder
    {
        RelativeLayout skill_adapter_relative;
        TextView txt_name,txt_last_message,txt_date;
        ImageView image_add_endor,image_remove;
    }
    /**
     * Sends a form POST through the shared queue. Success is ignored, and an error logs the
     * response body when there is one, otherwise the error itself.
     */
    public void readPost(String url, final HashMap<String, String> map)
    {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // no network response on timeouts or connection failures
                        if (error.networkResponse != null) {
                            Log.e("Friend error response", new String(error.networkResponse.data));
                        } else {
                            Log.e("Friend error response", error.toString());
                        }
                    }
                }
        ) {
            // Returns the map passed to readPost. Because sendUpdateResponse builds a new map each
            // time, a pending request keeps its own parameters even if a later update follows.
            @Override
            protected Map<String, String> getParams() {
                return map;
            }
        };
        queue.add(stringRequest);
    }
}
