/*
 * Feeds a list view with friend rows that show name, batch, roll number, course, a profile picture
 * loaded by Picasso and a chat icon. Rows can be marked in a selection set keyed by position, and
 * getView turns that set into a highlighted background. filter narrows the shown list by first
 * name, using a full copy kept since construction. Tapping the picture opens ShowFullScreenPic and
 * tapping the chat icon opens ChatActivity, each with extras read from the friend at that row,
 * while readPost sends a form POST through the shared Volley queue.
 */
package com.pelsarex.android.connectap.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.pelsarex.android.connectap.activity.ShowFullScreenPic;
import com.pelsarex.android.connectap.chat.ChatActivity;
import com.pelsarex.android.connectap.model.AllFriend;
import com.pelsarex.android.connectap.utils.FontClass;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FriendListAdapter extends BaseAdapter
{
    private LayoutInflater inFlater;
    /**
     * This is the caller's own list and is what the list view shows; filter clears and refills it
     * in place, so the caller sees the filtered contents too.
     */
    private List<AllFriend> list_friend;
    /**
     * Full copy taken at construction and extended only by add; filter rebuilds the shown list
     * from this copy, so items put straight into the caller's list later are not in it.
     */
    private List<AllFriend> search_friend;
    private Context c;
    private AllFriend all_friend;
    /**
     * Keyed by row position, with only true entries stored, so its size is the number of selected
     * rows.
     */
    private SparseBooleanArray selectedItems;
    private HashMap<String, String> map = new HashMap<>();
    private RequestQueue queue;
    private SharedPreferences sharedPreferences;
    private String acces_token;

    public FriendListAdapter(Context class_ctx, List<AllFriend> friend_item)
    {
        super();
        this.c = class_ctx;
        this.list_friend = friend_item;

        this.search_friend = new ArrayList<AllFriend>();
        this.search_friend.addAll(friend_item);
        inFlater = LayoutInflater.from(class_ctx);
        selectedItems = new SparseBooleanArray();
        //get access token
        queue = VolleySingleton.getInstance(class_ctx).getRequestQueue();
        sharedPreferences = c.getSharedPreferences("Connect", Context.MODE_PRIVATE);
        acces_token = sharedPreferences.getString("token", null);
    }

    public void add(AllFriend obj)
    {
        list_friend.add(obj);
        search_friend.add(obj);
        notifyDataSetChanged();
    }

    /**
     * Gives the number of selected rows only because selectView deletes deselected keys rather
     * than storing false.
     */
    public int getSelectedCount()
    {
        return selectedItems.size();
    }

    /**
     * An absent key reads as false, so the first toggle of position 3 stores true and the second
     * deletes the key.
     */
    public void toggleSelection(int position)
    {
        selectView(position, !selectedItems.get(position));
    }

    public SparseBooleanArray getSelectedIds()
    {
        return selectedItems;
    }

    /**
     * Replaces the whole array, so a SparseBooleanArray obtained earlier from getSelectedIds keeps
     * its old entries.
     */
    public void removeSelection()
    {
        selectedItems = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void selectView(int position, boolean value)
    {
        if (value)
            selectedItems.put(position, value);
        else
            selectedItems.delete(position);

        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return list_friend.size();
    }

    @Override
    public AllFriend getItem(int position)
    {
        return list_friend.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is just the row position, so it is not tied to a particular friend once the list
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View mView = convertView;
        ViewHolder holder;
        if (mView == null)
        {
            holder = new ViewHolder();
            mView = inFlater.inflate(R.layout.friend_list_items, parent, false);

            holder.txt_name = (TextView) mView.findViewById(R.id.text_one);
            holder.txt_name.setTypeface(null, Typeface.BOLD);
            holder.txt_year = (TextView) mView.findViewById(R.id.text_three);
            holder.start_chat = (ImageView) mView.findViewById(R.id.start_chat);
            holder.txt_roll_no = (TextView) mView.findViewById(R.id.text_five);
            holder.txt_depart = (TextView) mView.findViewById(R.id.text_two);
            holder.img_profile = (ImageView) mView.findViewById(R.id.img_profile);

            holder.login_main_relative_layout = (RelativeLayout) mView.findViewById(R.id.rel_main);
            FontClass.overrideFonts(c, holder.login_main_relative_layout);
            mView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) mView.getTag();
        }
        // Shared field holding the friend being bound; each getView call overwrites it.
        all_friend = list_friend.get(position);

        holder.txt_name.setText(all_friend.getFirst_name().toUpperCase()+" "+all_friend.getLast_name().toUpperCase());
        // Concatenating with an empty string turns the batch value into text, so the CharSequence
        // overload of setText is the one used.
        holder.txt_year.setText(""+all_friend.getBatch());
        holder.txt_roll_no.setText(all_friend.getRoll_no());
        holder.txt_depart.setText(all_friend.getCourse().toUpperCase());

        // Listeners are set on every bind and replace those left from the row a recycled view
        // showed before. They capture only the position and read list_friend when tapped, so they
        // use whatever friend sits at that position at that moment.
        holder.img_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent a = new Intent(c, ShowFullScreenPic.class);
                a.putExtra("img_server", list_friend.get(position).getProfile_pic());
                a.putExtra("profile_name", list_friend.get(position).getFirst_name()+" "+list_friend.get(position).getLast_name());
                a.putExtra("user_id", list_friend.get(position).getFriend_id());
                c.startActivity(a);
            }
        });
        holder.start_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(c, ChatActivity.class);
                intent.putExtra("recent_type", "1");
                intent.putExtra("friend_id", list_friend.get(position).getFriend_id());
                intent.putExtra("recent_name", list_friend.get(position).getFirst_name());
                intent.putExtra("recent_url", list_friend.get(position).getProfile_pic());
                c.startActivity(intent);
            }
        });
        Picasso.with(c)
                .load(all_friend.getProfile_pic())
                .into(holder.img_profile);

        // Both branches set the selected state, pressed state and colour, because a recycled view
        // otherwise keeps the look of the row it showed earlier.
        if (selectedItems.get(position))
        {
            mView.setSelected(true);
            mView.setPressed(true);
            mView.setBackgroundColor(Color.parseColor("#32d6ff"));
        }
        else
        {
            mView.setSelected(false);
            mView.setPressed(false);
            mView.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        return mView;
    }

    /**
     * Matching is on first name only, after both sides are lowercased in the default locale. For
     * example, "sa" keeps a friend named "Sam" and drops one named "Lee".
     */
    public void filter(String charText)
    {
        charText = charText.toLowerCase(Locale.getDefault());
        list_friend.clear();
        // Empty text restores every friend from the full copy.
        if (charText.length() == 0) {
            list_friend.addAll(search_friend);
        } else {
            for (AllFriend dtf : search_friend) {
                if (dtf.getFirst_name().toLowerCase(Locale.getDefault()).contains(charText)) {
                    list_friend.add(dtf);
                }
            }
        }
        notifyDataSetChanged();
    }

    class ViewHolder
    {
        RelativeLayout login_main_relative_layout;
        TextView txt_name, txt_year, txt_roll_no, txt_depart;
        ImageView img_profile, start_chat;
    }

    /**
     * Posts the given map as form parameters through the shared queue; getParams returns that map
     * when the request body is built. Success is logged and shown as a short toast, and failures
     * are only logged.
     */
    public void readPost(String url, final HashMap<String, String> map)
    {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        Log.d("remove friend res", response.toString());
                        Toast.makeText(c, "Remove ", Toast.LENGTH_SHORT).show();
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // no network response on timeouts or connection failures
                        if (error.networkResponse != null) {
                            Log.e("remove error response", new String(error.networkResponse.data));
                        } else {
                            Log.e("remove error response", error.toString());
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                return map;
            }
        };
        queue.add(stringRequest);
    }
}
