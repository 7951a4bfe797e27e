/*
 * Shows T9 dial-pad search results, either contacts or call-log entries, and fills each row on a
 * background thread. t9Search asks T9SearchCache for matches, swaps in showList, notifies the
 * list, and tells an optional filter callback the query and result count. getView stamps the row's
 * holder with a random markId and starts a thread that works out highlights, avatars and call
 * details. Each UI update goes through postView, which aborts the thread with
 * ListItemExpireException once a later getView has rebound the holder. bindSelfListView installs
 * tap handlers that dial the item's number.
 */
package com.soltanor.atingtalk2.ui.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.Html;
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
import com.soltanor.atingtalk2.bean.CommonContactBean;
import com.soltanor.atingtalk2.controller.SipController;
import com.soltanor.atingtalk2.prefs.AtingTalkPrefManager;
import com.soltanor.atingtalk2.service.CallLogBean;
import com.soltanor.atingtalk2.service.ContactBean;
import com.soltanor.atingtalk2.t9.T9Item;
import com.soltanor.atingtalk2.t9.T9SearchCache;
import com.soltanor.atingtalk2.t9.T9SearchCallback;
import com.soltanor.atingtalk2.utils.ContactPhotoUtils;
import com.soltanor.atingtalk2.utils.ContactUtils;
import com.soltanor.atingtalk2.utils.PinYinUtils;
import com.soltanor.atingtalk2.utils.TimeUtils;
import com.soltanor.atingtalk2.utils.TypeFaceUtils;
import com.syrerix.debuglog.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class T9SearchAdapter extends BaseAdapter {
	/**
	 * Current results; t9Search replaces this with the list it receives.
	 */
	private List<T9Item> showList;
	private LayoutInflater mInflater;

	protected static final String LOG_TAG = T9SearchAdapter.class.getName();
	protected AtingTalkPrefManager pref;

	public T9SearchAdapter(Activity act) {
		this.mInflater = LayoutInflater.from(act);
		this.showList = new ArrayList<T9Item>();
		this.act = act;
		pref =  new AtingTalkPrefManager(act);
	}

	/**
	 * Removes the entry without notifying, so the caller has to refresh the list.
	 */
	public void remove(int position) {
		showList.remove(position);
	}

	@Override
	public int getCount() {
		return this.showList.size();
	}

	@Override
	public T9Item getItem(int position) {
		return showList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Same listener pattern as the contacts list. The long-click listener only validates the
	 * position; a tap dials the item's number.
	 */
	public void bindSelfListView(ListView listView) {
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int postion, long id) {
				boolean ret = true;
				if (postion < showList.size()) {
					final T9Item t9 = showList.get(postion);
					if (t9 == null) {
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
					final T9Item t9 = showList.get(postion);
					if (t9 == null) {
						DebugLog.e("invaild postion");
					} else {
						boolean hasShowed = pref.getPreferenceBooleanValue("showHowToUseFree", true);
						if (!hasShowed) {
							hasShowed = true;
							pref.setPreferenceBooleanValue("showHowToUseFree", hasShowed);
						}
						// For a call-log entry, the number dialled is the log's own and cb is its
						// associated contact, which may be null. Any other item is cast to
						// ContactBean.
						CommonContactBean ccb = t9.getCcb();
						String number = ccb.getPhoneNumber();
						ContactBean cb = null;
						if(ccb instanceof CallLogBean){
							CallLogBean clb = (CallLogBean)ccb;
							cb = clb.getAssociatedContact();
							number = clb.getPhoneNumber();
						}else{
							cb = (ContactBean)ccb;
						}
						if((cb!=null)&&cb.isFriend()){
							SipController.getInstance().call(number);//TODO  just for call 
						}
						else{
							SipController.getInstance().call(number);
						}
					}
				} else {
					DebugLog.e("invaild postion");
				}
			}
		});
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.home_t9_list_item, parent, false);
			TypeFaceUtils.getInstance().deepChangeTypeface(convertView, TypeFaceUtils.getInstance().getSegoeui());
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.t9_name);
			holder.number = (TextView) convertView.findViewById(R.id.t9_number);
			holder.photo = (QuickContactBadge) convertView.findViewById(R.id.t9_photo);
			holder.photo_text = (TextView) convertView.findViewById(R.id.t9_photo_text);
			holder.recent = (TextView) convertView.findViewById(R.id.mark_t9_recent);
			holder.match_alpha = (TextView) convertView.findViewById(R.id.t9_matchAlhpa);
			holder.call_info = (TextView) convertView.findViewById(R.id.t9_call_info);
			holder.call_time =(TextView) convertView.findViewById(R.id.t9_call_time);
			holder.call_type =  (ImageView) convertView.findViewById(R.id.t9_call_type);
			holder.is_free =  convertView.findViewById(R.id.is_free_t9);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Random stamp for this bind. A later getView on the same recycled view overwrites
		// holder.markId, so postView calls from this thread then throw and end it.
		final double _markId = Math.random();
		holder.markId = _markId;
		// The item is taken at bind time, since the list may be replaced before the thread runs.
		final T9Item t9Item = showList.get(position);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final CommonContactBean ccb = t9Item.getCcb();
					final String phoneNum = ccb.getPhoneNumber() ;
					// cb is the contact itself, the call log's associated contact, or null; clb is
					// set only for call-log items.
					final ContactBean cb = tryGetContactBean(ccb);
					final CallLogBean clb = (ccb instanceof CallLogBean) ? (CallLogBean) ccb:null;
					// The friend marker is shown only for a friend contact; INVISIBLE keeps the
					// space it takes in the layout.
					postView(holder, _markId, new Runnable() {
						public void run() {
							if((cb!=null)&&cb.isFriend()){								
								holder.is_free.setVisibility(View.VISIBLE);
							}
							else{								
								holder.is_free.setVisibility(View.INVISIBLE);
							}
						}
					});
					String name =null;
					String matchFontColor = "#3bafda";
					// For a number match, every occurrence of the matched digits is wrapped in the
					// highlight colour and the pinyin line is hidden. For example 13812345678 with
					// match 123 becomes 138<font color='#3bafda'>123</font>45678.
					if (t9Item.isSearchedByNumberIndex()) {
						final CharSequence s = 
								Html.fromHtml(ccb.getPhoneNumber().replace(t9Item.getMatchNumber(), "<font color='"+matchFontColor+"'>"+t9Item.getMatchNumber()+"</font>"));
						postView(holder, _markId, new Runnable() {
							public void run() {
								holder.match_alpha.setVisibility(View.GONE);
								holder.number.setText(s);
							}
						});
					} else {
						if(cb!=null){	
							// debug codes
							if(cb.getPinyin().equals("ZhangSan")){
								System.out.println("pause");
							}
							String s = "";
							// For a letter match, when cutWord yields at least as many pieces as
							// there are matched alphas, piece i has its first
							// matchAlphas[i].length() characters highlighted. For example, pieces
							// Wang and Wu with matches w and w each get a highlighted W. Otherwise
							// the whole pinyin is shown without highlight.
							ArrayList<String> _pinyins = PinYinUtils.cutWord(cb.getPinyin());
							if(_pinyins.size() >= t9Item.getMatchAlphas().length){								
								for(int i=0;i<_pinyins.size();i++){
									String _pinyin = _pinyins.get(i);
									String _match=null;
									if(i < t9Item.getMatchAlphas().length){
										_match = t9Item.getMatchAlphas()[i];
									}
									if(_match!= null){
										s+="<font color='"+matchFontColor+"'>"+_pinyin.substring(0,_match.length())+"</font>"+_pinyin.substring(_match.length());
									}else{
										s+=_pinyin;
									}
								}
							}else{									
								s = cb.getPinyin();
							}

							final CharSequence hs = Html.fromHtml(s);
							postView(holder, _markId, new Runnable() {
								public void run() {
									holder.match_alpha.setVisibility(View.VISIBLE);
									holder.match_alpha.setText(hs);
								}
							});
						}else{
							DebugLog.e("no contact ?? but contact alpha had matched!");
							postView(holder, _markId, new Runnable() {
								public void run() {
									holder.match_alpha.setVisibility(View.GONE);
								}
							});
						}
						// After a letter match the number line shows the plain number.
						postView(holder, _markId, new Runnable() {
							public void run() {
								holder.number.setText(ccb.getPhoneNumber());
							}

						});
					}
					// A text avatar is used when there is no contact, or when the contact has no
					// photo URL.
					boolean useTextPhoto = false;
					if(cb!=null){
						if(cb.getPhotoURL() == null)
							useTextPhoto = true;
						final Uri contactURI = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "" + cb.getContactId());
						name = cb.getDisplayName();
						final String _name = name;
						postView(holder, _markId, new Runnable() {
							public void run() {
								if (cb.isRecent()) {
									holder.recent.setVisibility(View.VISIBLE);
								} else {
									holder.recent.setVisibility(View.GONE);
								}
								if (_name != null && (!_name.equals(""))) {
									holder.name.setText(_name);
									holder.name.setVisibility(View.VISIBLE);
								} else {
									holder.name.setVisibility(View.GONE);
								}
								if (cb.getPhotoURL() != null) {
									holder.photo_text.setVisibility(View.INVISIBLE);
									holder.photo.setVisibility(View.VISIBLE);
									ContactUtils.displayContactPhoto(act, cb.getPhotoURL(), holder.photo);
								}
								holder.photo.assignContactUri(contactURI);
							}
						});
					}else{
						// Without a contact, the badge is bound by phone number instead of by
						// contact URI.
						useTextPhoto = true;
						postView(holder, _markId, new Runnable() {
							public void run() {
								holder.recent.setVisibility(View.GONE);
								holder.name.setVisibility(View.GONE);
								holder.photo.assignContactFromPhone(phoneNum, true);
							}
						});
					}
					// set text photo
					if (useTextPhoto) {
						// The avatar's background and text come from the name, which is null when
						// there is no contact, and the number.
						final Drawable bg = ContactPhotoUtils.getTextPhotoBackgroundDrawable(name, phoneNum);
						final String text = ContactPhotoUtils.getTextPhotoText(name, phoneNum);
						postView(holder, _markId, new Runnable() {
							public void run() {
								holder.photo.setImageDrawable(null);
								holder.photo.setVisibility(View.VISIBLE);
								holder.photo_text.setBackgroundDrawable(bg);
								holder.photo_text.setText(text);
								holder.photo_text.setVisibility(View.VISIBLE);
							}
						});
					}
					// set call log
					if (clb!=null) {
						// The incoming icon is the default, so it is also used for call types
						// other than outgoing and missed.
						int call_type_bg = R.drawable.ic_calllog_incomming_normal;
				        switch(clb.getType()){
				        case CallLog.Calls.INCOMING_TYPE:
				            call_type_bg = R.drawable.ic_calllog_incomming_normal; 
				            break;
				        case CallLog.Calls.OUTGOING_TYPE:
				            call_type_bg = R.drawable.ic_calllog_outgoing_nomal;
				            break;
				        case CallLog.Calls.MISSED_TYPE:
				            call_type_bg = R.drawable.ic_calllog_missed_normal;
				            break;
				        default:
				            break;
				        }
				        String callinfo = TimeUtils.formatLocalDate(act, clb.getTimestamp())+" "+TimeUtils.formatDuration(act, clb.getType(), (int)clb.getDuration());
				        //加手动断行
				        CharSequence call_time = "";						
				        // Splits callinfo over two lines at the first colon. If a space comes
				        // first, as in "Mon 12:30 5s", call_time becomes "Mon " and callinfo
				        // becomes "12:30 5s". If the first space follows the colon, as in "12:30
				        // 5s", call_time becomes "12:30 " and callinfo becomes "5s". Without a
				        // colon, call_time stays empty.
				        int colonIndex = callinfo.indexOf(':');		        
				        if(colonIndex!=-1){
				            int spaceIndex = callinfo.indexOf(' ');
				            if(spaceIndex<colonIndex){
				                call_time = callinfo.subSequence(0, colonIndex-2);
				                callinfo = callinfo.substring(colonIndex-2);
				            }else{
				                call_time = callinfo.subSequence(0, spaceIndex+1);
				                callinfo = callinfo.substring(spaceIndex+1);
				            }
				        }
				        final String _call_time = call_time.toString();
				        final String _callinfo = callinfo;
				        final int _call_type_bg = call_type_bg;
				        postView(holder, _markId, new Runnable() {
							public void run() {
								holder.call_type.setBackgroundResource(_call_type_bg);
								holder.call_time.setVisibility(View.VISIBLE);
								holder.call_info.setVisibility(View.VISIBLE);
								holder.call_type.setVisibility(View.VISIBLE);
								holder.call_time.setText(_call_time);
								holder.call_info.setText(_callinfo);
							}
						});
					}else{
						postView(holder, _markId, new Runnable() {
							public void run() {
								holder.call_time.setVisibility(View.GONE);
								holder.call_info.setVisibility(View.GONE);
								holder.call_type.setVisibility(View.GONE);
							}
						});
					}
				} catch (ListItemExpireException e) {
					DebugLog.d("this t9 item is expire");
				}
			}
		}).start();
		return convertView;
	}

	/**
	 * The stamp is compared on the worker thread at posting time; when it matches, the update is
	 * queued on the UI thread through the activity.
	 */
	private void postView(final ViewHolder holder, double _markId, Runnable run) throws ListItemExpireException {
		if (holder.markId != _markId) {
			throw new ListItemExpireException();
		}
		act.runOnUiThread(run);
	}

	/**
	 * A ContactBean is returned as is, a CallLogBean yields its associated contact, and null or
	 * any other type yields null.
	 */
	private ContactBean tryGetContactBean(CommonContactBean ccb) {
		return (ccb!=null && ccb instanceof ContactBean) ? (ContactBean) ccb:
			(ccb!=null && ccb instanceof CallLogBean) ? ((CallLogBean) ccb).getAssociatedContact():null;
	}

	private Activity act;

	public static final class ViewHolder {
		public TextView name;
		public TextView number;
		public QuickContactBadge photo;
		public TextView photo_text;
		public TextView recent;
		TextView match_alpha;
		TextView call_time;	
		TextView call_info;
		ImageView call_type;
		View is_free;
		/**
		 * Stamp of the most recent bind of this row; postView checks it.
		 */
		double markId;
	}

	/**
	 * Searches through the shared cache. The callback replaces showList, notifies changed when
	 * there are results or invalidated when there are none, then reports the query and count to
	 * filterCallback if one is set.
	 */
	public void t9Search(final String filterNum) {
		T9SearchCache.getInstance().t9Search(filterNum,
				new T9SearchCallback(){
					public void run(ArrayList<T9Item> result) {
						showList = result;
						if(showList.size()>0){ 
							notifyDataSetChanged();
						}else{
							notifyDataSetInvalidated();
						}
						if(filterCallback!=null){
							filterCallback.run(filterNum,showList.size());
						}
					}
		});
	}
	/**
	 * Optional listener, set by setFilterCallback and called after each search result arrives.
	 */
	private T9SearchFilterCallback filterCallback;
	public static interface T9SearchFilterCallback{
		public void run(String filterString,int count);
	}
	public void setFilterCallback(T9SearchFilterCallback runnable) {
		filterCallback = runnable;
	}
}
