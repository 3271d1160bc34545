/*
 * Lists institutes with their name in upper case, their location and a phone icon that opens the
 * dialer with the institute's number. The dial listener is attached once per inflated row and
 * finds its institute through the row position stored as the icon's tag on every bind.
 */
package com.pelsarex.android.connectap.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsarex.android.connectap.R;
import com.pelsarex.android.connectap.model.InstitutesModel;
import com.pelsarex.android.connectap.utils.FontClass;

import java.util.List;

public class InstitutesAdapter extends BaseAdapter {
    /**
     * Held as a field but reassigned at the start of each getView path before it is read.
     */
    private ViewHolder holder = null;
    private LayoutInflater inFlater;
    private List<InstitutesModel> list_institutes;
    private Context c;
    public InstitutesAdapter(Context class_ctx, List<InstitutesModel> list_ins)
    {
        this.c = class_ctx;
        this.list_institutes = list_ins;
        inFlater = LayoutInflater.from(class_ctx);
    }
    @Override
    public int getCount() {
        return list_institutes.size();
    }

    @Override
    public InstitutesModel getItem(int position) {
        return list_institutes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View mView = convertView;
        if (mView == null)
        {
            holder = new ViewHolder();
            mView = inFlater.inflate(R.layout.institutes_lv, parent, false);

            holder.institute_name = (TextView) mView.findViewById(R.id.institute_name);
            holder.call_phone = (ImageView) mView.findViewById(R.id.call_to_contact);
            holder.location_addres = (TextView) mView.findViewById(R.id.location_address);
            // Created only when a row is inflated, and it reads the position from the icon's tag
            // instead of capturing it. A recycled row therefore dials the institute it currently
            // shows, which relies on the setTag call made on every bind.
            holder.call_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ACTION_DIAL opens the dialer with "tel:" plus the stored number filled in,
                    // without placing the call.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    String phone = "tel:" + list_institutes.get((Integer) view.getTag()).getPhoneNumber();
                    callIntent.setData(Uri.parse(phone));
                    // startActivity throws when no app handles the intent; the exception is
                    // logged, so the tap then does nothing.
                    try {
                        c.startActivity(callIntent);
                    }catch (Exception e){
                        Log.e("logger - InstAdapter", "Cannot make phone call. Error: "+e.toString());
                    }

                }
            });
            holder.skill_adapter_relative = (RelativeLayout)mView.findViewById(R.id.rel_main);
            FontClass.overrideFonts(c,holder.skill_adapter_relative);
            mView.setTag(holder);
        }else
        {
            holder = (ViewHolder)mView.getTag();
        }
        // This has to run on every bind, recycled rows included, or the listener would read the
        // position of the row the view showed before.
        holder.call_phone.setTag(position);
        holder.institute_name.setText(list_institutes.get(position).getInstituteName().toUpperCase());
        holder.location_addres.setText(list_institutes.get(position).getLocation());
        return mView;
    }
    class ViewHolder
    {
        RelativeLayout skill_adapter_relative;
        TextView institute_name,location_addres;
        ImageView call_phone;
    }
}
