/*
 * Backs a ListView of call log entries. assignment replaces the rows; getView renders each
 * CallLogBean with its direction icon, split date and duration text and an avatar;
 * bindSelfListView attaches click handlers to the list that shows those rows. A tap places a call
 * through SipController for the entry's number, while a long press is only consumed. The row list
 * starts empty and is replaced whole, so each handler checks the tapped position against its
 * current size.
 */
package com.soltanor.atingtalk2.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import com.soltanor.atingtalk2.R;
import com.soltanor.atingtalk2.controller.SipController;
import com.soltanor.atingtalk2.prefs.AtingTalkPrefManager;
import com.soltanor.atingtalk2.service.CallLogBean;
import com.soltanor.atingtalk2.service.ContactBean;
import com.soltanor.atingtalk2.utils.ContactPhotoUtils;
import com.soltanor.atingtalk2.utils.ContactUtils;
import com.soltanor.atingtalk2.utils.TimeUtils;
import com.soltanor.atingtalk2.utils.TypeFaceUtils;
import com.syrerix.debuglog.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class CallLogAdapter extends BaseAdapter {

    private Activity act;
    private List<CallLogBean> list;
    private LayoutInflater inflater;
    private AtingTalkPrefManager pref;

    public CallLogAdapter(Activity act) {
        super();
        this.act = act;
        this.list = new ArrayList<CallLogBean>();
        this.inflater = LayoutInflater.from(act);
        pref = new AtingTalkPrefManager(act);
    }

    /**
     * Copies the given entries into a new list, so later changes to the caller's list do not reach
     * the adapter until assignment is called again; notifyDataSetChanged then redraws the list.
     */
    public void assignment(List<CallLogBean> aList) {
        DebugLog.i("Calllog assign list:" + aList.size());
        ArrayList<CallLogBean> l = new ArrayList<CallLogBean>();
        l.addAll(aList);
        list = l;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CallLogBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Meant for the ListView this adapter feeds, since both handlers index into this adapter's
     * list by the clicked position.
     */
    public void bindSelfListView(ListView allCallLogLV) {
        allCallLogLV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
           @Override
           public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
               // Returns true, consuming the long press, only for a non-null entry in range;
               // out-of-range positions and null entries return false, so the list treats the
               // press as unhandled.
               if (position < list.size()) {
                   CallLogBean clb = list.get(position);

                   if (clb == null) {
                       DebugLog.e("invaild postion");
                       return false;
                   }

                   return true;
               }
               else {
                   DebugLog.e("invaild postion");
               }

               return false;
           }
        });

        allCallLogLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < list.size()) {
                    CallLogBean clb = list.get(position);

                    if (clb == null) {
                        DebugLog.e("invaild postion");
                        return;
                    }

                    // The showHowToUseFree flag defaults to true; if it was stored as false it is
                    // written back as true before the call.
                    boolean showHowToUse = pref.getPreferenceBooleanValue("showHowToUseFree", true);
                    if(!showHowToUse){
                        showHowToUse = true;
                        pref.setPreferenceBooleanValue("showHowToUseFree", showHowToUse);
                    }

                    ContactBean cb = clb.getAssociatedContact();
                    String number = clb.getPhoneNumber();

                    // Friends and other numbers are both dialed through SipController.call with
                    // the entry's raw number.
                    if (cb != null && cb.isFriend()) {
                        SipController.getInstance().call(number);
                    }
                    else {
                        SipController.getInstance().call(number);
                    }
                }
                else {
                    DebugLog.e("invaild postion");
                }
            }
        });
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a new row is inflated, given the getSegoeui face once and has its
        // child views cached in a ViewHolder tag, while a recycled row reuses that holder.
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.home_dial_calllog_list_item, null);
            TypeFaceUtils.getInstance().deepChangeTypeface(convertView, TypeFaceUtils.getInstance().getSegoeui());
            holder = new ViewHolder();
            holder.call_type = (ImageView) convertView.findViewById(R.id.call_type);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.number = (TextView) convertView.findViewById(R.id.number);
            holder.call_info = (TextView) convertView.findViewById(R.id.call_info);
            holder.call_time = (TextView) convertView.findViewById(R.id.call_time);
            holder.photo = (QuickContactBadge) convertView.findViewById(R.id.contacts_photo);
            holder.photo_text = (TextView) convertView.findViewById(R.id.contacts_photo_text);
			holder.is_free = convertView.findViewById(R.id.is_free_clb);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        CallLogBean clb = list.get(position);
        String phoneNum = clb.getPhoneNumber();

        // Only incoming, outgoing and missed types set an icon.
        switch (clb.getType()) {
            case CallLog.Calls.INCOMING_TYPE:
                holder.call_type.setBackgroundResource(R.drawable.ic_calllog_incomming_normal);
                break;
            case CallLog.Calls.OUTGOING_TYPE:
                holder.call_type.setBackgroundResource(R.drawable.ic_calllog_outgoing_nomal);
                break;
            case CallLog.Calls.MISSED_TYPE:
                holder.call_type.setBackgroundResource(R.drawable.ic_calllog_missed_normal);
                break;
        }

        holder.number.setText(phoneNum);
        holder.number.setTag(phoneNum);

        String callinfo = TimeUtils.formatLocalDate(act, clb.getTimestamp()) + " "
                + TimeUtils.formatDuration(act, clb.getType(), (int) clb.getDuration());

        CharSequence call_time = "";

        // Splits the text before the time into call_time and keeps the rest in call_info. If a
        // space comes before the first colon, as in "Yesterday 14:05 2 min" (space 9, colon 12),
        // call_time is "Yesterday " (up to colon minus 2) and call_info is "14:05 2 min".
        // Otherwise, as in "14:05 2 min", call_time is "14:05 " up to the first space and
        // call_info is "2 min". Text with no colon stays whole in call_info, with an empty
        // call_time.
        int colonIndex = callinfo.indexOf(':');
        if (colonIndex != -1) {
            int spaceIndex = callinfo.indexOf(' ');
            if (spaceIndex < colonIndex) {
                call_time = callinfo.subSequence(0, colonIndex - 2);
                try {
                    callinfo = callinfo.substring(colonIndex - 2);
                } catch (Exception e) {
                }
            } else {
                call_time = callinfo.subSequence(0, spaceIndex + 1);
                try {
                    callinfo = callinfo.substring(spaceIndex + 1);
                } catch (Exception e) {
                }
            }
        }

        holder.call_time.setText(call_time);
        holder.call_info.setText(callinfo);


        String photoName = null;
        boolean hasPhoto = false;

        ContactBean cb = clb.getAssociatedContact();

        // A matching contact's photo URL is loaded; a null URL falls back to a text avatar of the
        // display name. Either way the badge opens that contact by id.
        if (cb != null) {
            holder.name.setVisibility(View.VISIBLE);

            if (cb.getPhotoURL() == null) {
                holder.photo_text.setVisibility(View.VISIBLE);
                holder.photo.setImageDrawable(null);
                photoName = cb.getDisplayName();
            }
            else {
                hasPhoto = true;
                ContactUtils.displayContactPhoto(act, cb.getPhotoURL(), holder.photo);
                holder.photo_text.setVisibility(View.GONE);
                holder.photo.setVisibility(View.VISIBLE);
            }

			// INVISIBLE rather than GONE keeps the marker's space, so rows line up whether or not
			// the contact is a friend.
			if (cb.isFriend()) {
				holder.is_free.setVisibility(View.VISIBLE);
			} else {
				holder.is_free.setVisibility(View.INVISIBLE);
			}

            holder.name.setText(cb.getDisplayName());

            Uri contact_uri = ContentUris.withAppendedId(
                    ContactsContract.Contacts.CONTENT_URI, cb.getContactId());

            holder.photo.assignContactUri(contact_uri);
        }
        else {
            // Unknown numbers hide the name row and let the badge look up a contact by phone
            // number lazily, when tapped; the number itself becomes the text avatar.
            holder.name.setVisibility(View.GONE);
            holder.is_free.setVisibility(View.INVISIBLE);
            holder.photo.assignContactFromPhone(phoneNum, true);
            photoName = phoneNum;
        }

        if (!hasPhoto) {
            // Without a photo, draw a text avatar from the name or number
            if (photoName != null) {
                holder.photo_text.setVisibility(View.VISIBLE);
                holder.photo.setImageDrawable(null);
                ContactPhotoUtils.drawTextPhoto(holder.photo_text, photoName, phoneNum);
            }
            else {
                // photoName is null here only when a contact has no photo URL and a null display
                // name, so the generic contact icon is shown.
                holder.photo_text.setVisibility(View.GONE);
                holder.photo.setVisibility(View.VISIBLE);
                holder.photo.setImageDrawable(act.getResources().getDrawable(R.drawable.ic_contact));
            }

        }
        else {
            holder.photo_text.setVisibility(View.GONE);
            holder.photo.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
	
	/**
	 * Caches a row's child views so getView can rebind a recycled row without calling findViewById
	 * again.
	 */
	public class ViewHolder {

        TextView name;
        TextView number;
        ImageView call_type;
        TextView call_info;
        TextView call_time;
        QuickContactBadge photo;
        TextView photo_text;
        View is_free;
    }
}
