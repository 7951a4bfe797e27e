/*
 * Shows phone contacts as list rows with a first-letter section header, a photo or text avatar,
 * and recent and friend markers, and dials the tapped contact. assignment copies the incoming
 * list, sorts the copy with ComparatorPY, stores it in showList and refreshes the view. getView
 * reads showList by position and compares each row's letter with the row above to decide whether
 * to show a header. bindSelfListView must be called on the ListView to install the tap handlers,
 * which read the same showList.
 */
package com.soltanor.atingtalk2.ui.adapter;

import android.app.Activity;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import com.soltanor.atingtalk2.R;
import com.soltanor.atingtalk2.controller.SipController;
import com.soltanor.atingtalk2.prefs.AtingTalkPrefManager;
import com.soltanor.atingtalk2.service.ContactBean;
import com.soltanor.atingtalk2.utils.ContactPhotoUtils;
import com.soltanor.atingtalk2.utils.ContactUtils;
import com.soltanor.atingtalk2.utils.TypeFaceUtils;
import com.soltanor.csip.utils.PreferencesProviderWrapper;
import com.syrerix.debuglog.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactsBaseAdapter extends BaseAdapter {

	private Activity act;
	/**
	 * Rows in display order. assignment replaces this with a sorted copy, so rows that share a
	 * first letter sit next to each other, and the section headers in getView depend on that.
	 */
	protected List<ContactBean> showList = new ArrayList<ContactBean>();
	/**
	 * Built from the activity in the constructor; the click handler reads and writes the
	 * showHowToUseFree flag through it.
	 */
	protected PreferencesProviderWrapper pref;

	public ContactsBaseAdapter(Activity act) {
		super();
		this.act = act;
		this.pref = new AtingTalkPrefManager(act);		
	}

	public List<ContactBean> getShowList() {
		return showList;
	}

	/**
	 * Only swaps the reference and does not notify; assignment calls notifyDataSetChanged right
	 * after.
	 */
	public void setShowList(List<ContactBean> showList) {
		DebugLog.d("show list size : " + showList.size());
		this.showList = showList;
	}

	public int getCount() {
		return showList.size();
	}

	/**
	 * Returns null instead of throwing for positions at or past the end of the list.
	 */
	public Object getItem(int position) {
		if (position >= showList.size()) {
			return null;
		} else {
			return showList.get(position);
		}
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Installs the long-click and click listeners on the given ListView. The long-click listener
	 * only reports whether the position maps to a non-null contact, and consumes the event when it
	 * does.
	 */
	public void bindSelfListView(ListView listView) {
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int postion, long id) {
				boolean ret = true;
				if (postion < showList.size()) {
					final ContactBean cb = showList.get(postion);
					if (cb == null) {
						DebugLog.e("invaild postion");
						ret = false;
					}
				} else {
					DebugLog.e("invaild postion");
					ret = false;
				}
				return ret;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int postion, long id) {
				if (postion < showList.size()) {
					final ContactBean cb = showList.get(postion);
					if (cb == null) {
						DebugLog.e("invaild postion");
					} else {
						// The flag is read with a default of true, and only a stored false is
						// overwritten with true, so after any tap it reads true.
						boolean hasShowed = pref.getPreferenceBooleanValue("showHowToUseFree", true);
						if (!hasShowed) {
							hasShowed = true;
							pref.setPreferenceBooleanValue("showHowToUseFree", hasShowed);
						}
						// Both branches dial the contact's number through the shared SipController
						// instance.
						String phoneNumber = cb.getPhoneNumber();
						if ((cb != null) && cb.isFriend()) {
							SipController.getInstance().call(phoneNumber);// TODO
																			// just
																			// for
																			// call
						}
						else {
							SipController.getInstance().call(phoneNumber);
						}
					}
				} else {
					DebugLog.e("invaild postion");
				}
			}
		});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Indexes showList directly, so position must be below getCount.
		ContactBean cb = showList.get(position);
		// A row is inflated only when the ListView has no recycled view. Its fonts are replaced
		// throughout, and its child views are cached in a ViewHolder that is stored as the view's
		// tag further down.
		if (convertView == null) {
			convertView = LayoutInflater.from(act).inflate(R.layout.contacts_list_item, parent, false);
			TypeFaceUtils.getInstance().deepChangeTypeface(convertView, TypeFaceUtils.getInstance().getSegoeui());
			// fill holder
			viewHolder = new ViewHolder();
			viewHolder.layout = convertView.findViewById(R.id.layout);
			viewHolder.name = (TextView) convertView.findViewById(R.id.contacts_name);
			viewHolder.number = (TextView) convertView.findViewById(R.id.contacts_number);
			viewHolder.letterTag = (TextView) convertView.findViewById(R.id.pb_item_LetterTag);
			viewHolder.line = convertView.findViewById(R.id.contact_list_item_line);
			viewHolder.photo = (QuickContactBadge) convertView.findViewById(R.id.contacts_photo);
			viewHolder.photo_text = (TextView) convertView.findViewById(R.id.contacts_photo_text);
			viewHolder.isRecent = convertView.findViewById(R.id.mark_contact_recent);
			viewHolder.is_free = convertView.findViewById(R.id.is_free_cb);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.name.setText(cb.getDisplayName());
		viewHolder.number.setText(cb.getPhoneNumber());
		viewHolder.number.setTag(cb.getPhoneNumber());
		// The section letter is the upper-cased first character of the first spell, or # when that
		// is empty; for example a first spell of "li" gives "L".
		String currLetter = "#";
		String preLetter = null;
		try {
			if (TextUtils.isEmpty(cb.getFisrtSpell())) {
				currLetter = "#";
			} else {
				currLetter = cb.getFisrtSpell().substring(0, 1).toUpperCase();
			}
		} catch (Exception e) {
		}
		// The first row always shows its header. Later rows show one only when their letter
		// differs from the previous row's, so letters A, A, B show headers on rows 0 and 2 only.
		if (position == 0) {
			viewHolder.letterTag.setVisibility(View.VISIBLE);
			viewHolder.line.setVisibility(View.VISIBLE);
			viewHolder.letterTag.setText(currLetter);
		} else {
			try {
				String firstSpell = showList.get(position - 1).getFisrtSpell();
				if (!TextUtils.isEmpty(firstSpell)) {
					preLetter = firstSpell.substring(0, 1).toUpperCase();
				} else {
					preLetter = "#";
				}
			} catch (Exception e) {
			}
			if (currLetter.equals(preLetter)) {
				viewHolder.letterTag.setVisibility(View.GONE);
				viewHolder.line.setVisibility(View.GONE);
			} else {
				viewHolder.letterTag.setVisibility(View.VISIBLE);
				viewHolder.line.setVisibility(View.VISIBLE);
				viewHolder.letterTag.setText(currLetter);
			}
		}
		// The tag is set on both paths, so a recycled view still carries its holder.
		convertView.setTag(viewHolder);
		// fill photo
		if (cb.getPhotoURL() != null) {
			viewHolder.photo.setVisibility(View.VISIBLE);
			viewHolder.photo_text.setVisibility(View.INVISIBLE);
			ContactUtils.displayContactPhoto(act, cb.getPhotoURL(), viewHolder.photo);
		} else {
			viewHolder.photo.setImageDrawable(null);
			viewHolder.photo_text.setVisibility(View.VISIBLE);
			ContactPhotoUtils.drawTextPhoto(viewHolder.photo_text, cb.getDisplayName(), cb.getPhoneNumber());
		}
		// Points the badge at the system contact built from the contact id, so tapping the photo
		// opens that contact.
		viewHolder.photo.assignContactUri(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "" + cb.getContactId()));
		if (cb.isRecent()) {
			viewHolder.isRecent.setVisibility(View.VISIBLE);
		} else {
			viewHolder.isRecent.setVisibility(View.INVISIBLE);
		}
		if ((cb != null) && cb.isFriend()) {
			viewHolder.is_free.setVisibility(View.VISIBLE);
		} else {
			viewHolder.is_free.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches one row's child views so that a recycled row skips findViewById.
	 */
	static final class ViewHolder {
		View layout;
		TextView name;
		TextView number;
		TextView letterTag;
		View line;
		QuickContactBadge photo;
		TextView photo_text;
		View isRecent;
		View is_free;

	}

	/**
	 * Sorts a shallow copy so the caller's list keeps its order, then publishes the copy and
	 * refreshes the list.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void assignment(ArrayList<ContactBean> gcontactBeanList) {
		List<ContactBean> contactBeanList = (List) gcontactBeanList.clone();
		// Collections.sort is stable, so entries the comparator treats as equal keep their input
		// order.
		Collections.sort(contactBeanList, new ComparatorPY());
		setShowList(contactBeanList);
		notifyDataSetChanged();
	}

	/**
	 * Orders by pinyin. Entries whose pinyin is empty or starts with a non-letter come first and
	 * compare equal among themselves; letter-initial entries follow, compared case-insensitively.
	 * For example "8ball", "li", "Chen" sort as "8ball", "Chen", "li".
	 */
	class ComparatorPY implements Comparator<ContactBean> {
		@Override
		public int compare(ContactBean o1, ContactBean o2) {
			int ret;
			String str1 = o1.getPinyin();
			String str2 = o2.getPinyin();

			boolean str1ispinyin = false;
			boolean str2ispinyin = false;

			if (str1.length() > 0) {
				str1ispinyin = str1.substring(0, 1).matches("[A-Za-z]"); // 判断首字符是字符还是拼音
			}
			if (str2.length() > 0) {
				str2ispinyin = str2.substring(0, 1).matches("[A-Za-z]");
			}

			if (str1ispinyin && str2ispinyin) {// 两个都是拼音，直接比较
				ret = str1.compareToIgnoreCase(str2);
			}

			else if (!str1ispinyin && str2ispinyin)// str1是字符
			{
				ret = -1;// 字符排在拼音之前
			}

			else if (str1ispinyin && !str2ispinyin)// str1是拼音
			{
				ret = 1;// 拼音排在字符之后
			}

			else if (!str1ispinyin && !str2ispinyin)// 两个都是字符，视为相等
			{
				ret = 0;
			}

			else {
				ret = 0;
			}
			return ret;
		}
	}

	/**
	 * Case-insensitive containment test; for example ("Zhang", "AN") returns true.
	 */
	public boolean isStrInString(String bigStr, String smallStr) {
		return bigStr.toUpperCase().indexOf(smallStr.toUpperCase()) > -1 ? true : false;
	}

}
