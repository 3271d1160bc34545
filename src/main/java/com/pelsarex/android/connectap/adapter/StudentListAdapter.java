/*
 * Lists students with name, course, batch and photo, and shows the friend action that matches each
 * student's relation string. Tapping send marks the student "progress" (loader shown) and posts a
 * friend request using the token read from the "Connect" preferences. Either a success or an HTTP
 * error response sets the relation to "false", which shows the pending label. Each change goes
 * through update, which writes into the caller's list and calls notifyDataSetChanged, so rows are
 * redrawn from item state.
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
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelsarex.android.connectap.utils.VolleySingleton;
import com.pelsarex.android.connectap.R;
import com.pelsarex.android.connectap.model.Student;
import com.pelsarex.android.connectap.utils.FontClass;
import com.pelsarex.android.connectap.utils.GlobalConstants;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudentListAdapter extends BaseAdapter {
    /**
     * Reassigned on every bind. The click listener and response callback use whichever holder was
     * bound most recently when they run.
     */
    ViewHolder holder = null;
    /**
     * Holds the student currently being bound in getView.
     */
    Student Student;
    private Context c;
    private List<Student> list_student;
    private LayoutInflater inFlater;
    private RequestQueue queue;
    private SharedPreferences sharedPreferences;
    private String acces_token;
    /**
     * Reused parameter map. sendFriendRequest sends a copy of it, so each queued request keeps its
     * own values.
     */
    private HashMap<String, String> map = new HashMap<>();

    //context and constructor

    public StudentListAdapter(Context c, List<Student> list_student) {
        this.c = c;
        this.list_student = list_student;
        inFlater = LayoutInflater.from(c);
        queue = VolleySingleton.getInstance(c).getRequestQueue();
        sharedPreferences = c.getSharedPreferences("Connect", c.MODE_PRIVATE);
        acces_token = sharedPreferences.getString("token", null);
    }

    @Override
    public int getCount() {
        return list_student.size();
    }

    @Override
    public Student getItem(int position) {
        return list_student.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    //updates the relation of a student and refreshes the list
    public void update(Student object, int position, String send_requestion) {
        object.setRelation(send_requestion);
        list_student.set(position, object);
        //update the adapter
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int i, View ConvertView, ViewGroup parent) {
        //same view will be reused when the item appears again on the screen

        if (ConvertView == null) {
            holder = new ViewHolder();
            ConvertView = inFlater.inflate(R.layout.student_list_items, parent, false);
            holder.txt_name = (TextView) ConvertView.findViewById(R.id.text_one);
            holder.txt_batch = (TextView) ConvertView.findViewById(R.id.text_two);
            holder.txt_send_request = (TextView) ConvertView.findViewById(R.id.send_request);
            holder.txt_delete_request = (TextView) ConvertView.findViewById(R.id.deleterequest);
            holder.txt_pending_request = (TextView) ConvertView.findViewById(R.id.pendingRequest);
            holder.recent_image_prof = (ImageView) ConvertView.findViewById(R.id.img_profile);
            holder.img_progress = (ProgressBar) ConvertView.findViewById(R.id.img_progress);
            holder.student_adapter_relative = (RelativeLayout) ConvertView.findViewById(R.id.rel_main);

            FontClass.overrideFonts(c, holder.student_adapter_relative);
            ConvertView.setTag(holder);
        } else {
            holder = (ViewHolder) ConvertView.getTag();
        }
        //getting data for the row
        Student = list_student.get(i);

        //shows the options matching the friend relation between current user and the student
        if (Student.getRelation().equalsIgnoreCase("ESTABLISHED")) {

            holder.txt_send_request.setVisibility(View.GONE);
            holder.txt_pending_request.setVisibility(View.GONE);
            holder.txt_delete_request.setVisibility(View.VISIBLE);
            holder.img_progress.setVisibility(View.GONE);
        } else if (Student.getRelation().equalsIgnoreCase("NONEXISTANT")) {
            holder.txt_send_request.setVisibility(View.VISIBLE);
            holder.txt_pending_request.setVisibility(View.GONE);
            holder.txt_delete_request.setVisibility(View.GONE);
            holder.img_progress.setVisibility(View.GONE);
        } else if (Student.getRelation().equalsIgnoreCase("progress")) {
            holder.txt_send_request.setVisibility(View.GONE);
            holder.txt_pending_request.setVisibility(View.GONE);
            holder.txt_delete_request.setVisibility(View.GONE);
            holder.img_progress.setVisibility(View.VISIBLE);

        } else {
            holder.img_progress.setVisibility(View.GONE);
            holder.txt_send_request.setVisibility(View.GONE);
            holder.txt_pending_request.setVisibility(View.VISIBLE);
            holder.txt_delete_request.setVisibility(View.GONE);
        }

        // The listener is set again on every bind so a recycled row sends the request for the
        // student now at position i.
        holder.txt_send_request.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                holder.txt_send_request.setVisibility(View.INVISIBLE);
                // The loader state is stored before the request is queued, so a redraw during the
                // call still shows progress.
                update(list_student.get(i), i, "progress");
                sendFriendRequest(list_student.get(i).getId(), i, list_student.get(i).getFirst_name());

            }
        });

        // First name "jo", last name "lee", course "CS" and batch "B1" show "JO LEE" over "CS -
        // B1".
        holder.txt_name.setText((Student.getFirst_name() + " " + Student.getLast_name()).toUpperCase());
        holder.txt_batch.setText(Student.getCourse() + " - " + Student.getBatch());

        //loading profile picture into image view
        Picasso.with(c).load(Student.getProfile_pic()).into(holder.recent_image_prof);


        return ConvertView;
    }

    //the post request for sending request to the person
    public void sendFriendRequest(String stu_id, int pos, String name) {
        System.out.println("stu_id--" + stu_id);
        map.put("access_token", acces_token);
        map.put("friend", stu_id);
        // A copy is passed so later calls that overwrite the shared map do not change this
        // request's body.
        readPost(GlobalConstants.SERVER + "/corouter.recursive/api.friend/friend/requests/send", new HashMap<>(map), pos, name);
    }

    public void readPost(String url, HashMap<String, String> map, final int pos, final String name) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("request succcess res", response.toString());
                holder.txt_send_request.setVisibility(View.INVISIBLE);
                Toast.makeText(c, "You sent a friend request to " + name, Toast.LENGTH_SHORT).show();
                // "false" matches none of the named relations, so the redraw shows the pending
                // label for this student.
                update(list_student.get(pos), pos, "false");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //no network response on timeouts or connection errors
                if (error.networkResponse != null) {
                    Log.e("request error response", new String (error.networkResponse.data));
                    // Any HTTP error response is reported to the user as an existing relation and
                    // moves the row to the pending label. Without a network response nothing is
                    // updated, and the row keeps its loader.
                    Toast.makeText(c, "Relation already exists", Toast.LENGTH_SHORT).show();
                    update(list_student.get(pos), pos, "false");
                }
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
        TextView txt_name;  //student name
        TextView txt_date;
        TextView txt_batch; //student batch and course
        TextView txt_send_request;  //the button name to send the request
        TextView txt_delete_request;  //the button name to delete the request
        TextView txt_pending_request;  //the button name to pending request
        ImageView recent_image_prof;  //the image view to hold the student's image
        ProgressBar img_progress;     //the progress loader
        RelativeLayout student_adapter_relative;
    }

}
