/*
 * Builds T9 dialer lookup tables from contacts and call log entries on a background AsyncTask,
 * then answers digit-string searches against them on a second AsyncTask. build() stores the input
 * lists and starts a fresh build, cancelling any running one. A finished build swaps four maps,
 * keyed by keypad-digit strings, into the shared fields and sets isBuildComplete. t9Search()
 * searches at once when a build is complete; otherwise it parks the request as a callback that the
 * build's completion runs. Each search cancels the one before, clears the contacts' searched
 * flags, scans the four maps in a fixed order and hands the deduplicated matches to the caller's
 * T9SearchCallback.
 */
package com.soltanor.atingtalk2.t9;

import android.os.AsyncTask;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;

import com.soltanor.atingtalk2.bean.CommonContactBean;
import com.soltanor.atingtalk2.service.CallLogBean;
import com.soltanor.atingtalk2.service.ContactBean;
import com.soltanor.atingtalk2.utils.PinYinUtils;
import com.syrerix.debuglog.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

/**
 * 
 * A t9 search cache manager 
 * 
 */
public class T9SearchCache {
	/**
	 * Created eagerly when the class loads; getInstance() returns this shared object, though the
	 * public constructor still allows other instances.
	 */
	private static T9SearchCache t9SearchCache = new T9SearchCache();

	public static T9SearchCache getInstance() {
		return t9SearchCache;
	}
	
	/**
	 * Call log search caches
	 */
	public TreeMap<LString, List<T9Item>> callLogContactAlphaIndexsCaches=new TreeMap<LString, List<T9Item>>();
	
	/**
	 * The last lists passed to build(). Each search task also walks this list to reset every
	 * contact's searched flag before it searches.
	 */
	private List<ContactBean> contactList = null;
	
	/**
	 * Call log list from the last build(); only the build task's doInBackground reads it.
	 */
	private List<CallLogBean> noRepeatCallLogList = null;

	/**
	 * Contact search caches
	 */
	private TreeMap<LString, List<T9Item>> contactAlphaIndexsCaches = new TreeMap<LString,List<T9Item>>();
	
	/**
	 * Number indexes hold contact numbers, and call log numbers of entries with an associated
	 * contact, that equal none of that entry's alpha digit strings. They also hold every number of
	 * a call log entry with no associated contact.
	 */
	private TreeMap<LString, List<T9Item>> contactPhoneIndexsCaches = new TreeMap<LString, List<T9Item>>();
	private TreeMap<LString, List<T9Item>> callLogPhoneIndexsCaches = new TreeMap<LString, List<T9Item>>();
	 
	/**
	 * False from a build's onPreExecute until its onPostExecute, and before the first build; while
	 * it is false, t9Search() defers instead of searching.
	 */
	private boolean isBuildComplete = false;

	/**
	 * The latest build task, kept so a new build() can cancel it.
	 */
	private AsyncTask<Integer, Integer, Integer> buildingAsyncTask = null;

	/**
	 * Holds at most one pending search; a later t9Search() made before the build finishes
	 * overwrites an earlier one.
	 */
	private Runnable builddoneCallback = null;

	/**
	 * The latest search task, cancelled when a newer search starts, so a superseded query does not
	 * reach its callback.
	 */
	private T9SearchTask t9SearchTask = null;

	/**
	 * Fills four private maps on a worker thread and publishes them to the shared fields only in
	 * onPostExecute, which runs on the main thread, so the shared fields are replaced by finished
	 * maps rather than filled in place.
	 */
	class BuildingAsyncTask extends AsyncTask<Integer, Integer, Integer> {
		private TreeMap<LString, List<T9Item>> contactAlphaIndexsCachesBuild;
		private TreeMap<LString, List<T9Item>> contactPhoneIndexsCachesBuild;
		private TreeMap<LString, List<T9Item>> callLogPhoneIndexsCachesBuild;
		private TreeMap<LString, List<T9Item>> callLogContactAlphaIndexsCachesBuild;
		@Override
		protected void onPreExecute() {
			// Marks the cache stale at the start, so searches issued during the build wait for its
			// completion.
			isBuildComplete = false;
			contactAlphaIndexsCachesBuild = new TreeMap<LString, List<T9Item>>();
			contactPhoneIndexsCachesBuild = new TreeMap<LString, List<T9Item>>();
			callLogPhoneIndexsCachesBuild = new TreeMap<LString, List<T9Item>>();
			callLogContactAlphaIndexsCachesBuild  = new TreeMap<LString, List<T9Item>>();
		}

		@Override
		protected void onPostExecute(Integer result) {
			DebugLog.i("Builing t9 Over !!");
			// TreeMap.clone is shallow: the keys and the item lists are shared with the build
			// maps, and only the map structure is copied.
			contactAlphaIndexsCaches = (TreeMap<LString, List<T9Item>>) contactAlphaIndexsCachesBuild.clone();
			contactPhoneIndexsCaches = (TreeMap<LString, List<T9Item>>) contactPhoneIndexsCachesBuild.clone();
			callLogContactAlphaIndexsCaches = (TreeMap<LString, List<T9Item>>) callLogContactAlphaIndexsCachesBuild.clone();
			callLogPhoneIndexsCaches = (TreeMap<LString, List<T9Item>>) callLogPhoneIndexsCachesBuild.clone();
			isBuildComplete = true;
			DebugLog.i("build cache complete");
			// Runs the one search request deferred by t9Search() while building. A cancelled
			// build leaves it for the build that replaced it.
			if (builddoneCallback != null) {
				builddoneCallback.run();
				builddoneCallback = null;
			}
			release();
		}

		@Override
		protected void onCancelled() {
			release();
		}

		private void release() {
			contactAlphaIndexsCachesBuild = null;
			contactPhoneIndexsCachesBuild = null;
			callLogPhoneIndexsCachesBuild = null;
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			/**
			 * build call log
			 */
			Iterator<CallLogBean> callLogItr = noRepeatCallLogList.iterator();
			// Weights start at Integer.MAX_VALUE and drop by one per inserted item, with separate
			// counters for the two call log maps. The first alpha key gets MAX_VALUE and the next
			// gets MAX_VALUE-1. LString decides what the weight means for ordering.
			int maxCc=Integer.MAX_VALUE,maxCn=Integer.MAX_VALUE;
			int dcc=0,dcn=0;
			while (callLogItr.hasNext()) {
				CallLogBean o = callLogItr.next();
				// A call log entry with no associated contact has no pinyin, so only its number is
				// indexed.
				if (o.getAssociatedContact() == null) {
					T9Item t9Item = new T9Item(o);
					String numberIndexs = getNumberIndex(o.getPhoneNumber());
					t9Item.setIndexNumber(numberIndexs);
					putCallLogNumIndexs(numberIndexs, t9Item,maxCn-dcn);
					dcn++;
					continue;
				}
				String numberIndexs = getNumberIndex(o.getPhoneNumber());
				List<T9AlphaIndexItem> allAlphaIndexs = getAllAlphaIndexs(o.getAssociatedContact().getPinyin());
				if(allAlphaIndexs!=null){
					for (T9AlphaIndexItem index : allAlphaIndexs) {
						if (isCancelled()) {
							break;
						}
						T9Item t9Item = new T9Item(o);
						t9Item.setT9AlphaIndexItem(index);
						putCalllogContactAlphaIndexs(index.getDigitIndex(), t9Item,maxCc-dcc);
						dcc++;
						// Drops the number index once an alpha digit string is identical to the
						// number, so the same digits are not stored twice for this entry. The null
						// check skips the comparison after that has happened.
						if (numberIndexs==null) {
							continue;
						}else if (index.getDigitIndex().equals(numberIndexs)) {
							numberIndexs=null;
						}
					}
					// Reached only when the pinyin produced alpha indexes; an associated contact
					// with empty pinyin adds no entries at all.
					if (numberIndexs!=null) {
						T9Item t9Item = new T9Item(o);
						t9Item.setIndexNumber(numberIndexs);
						putCallLogNumIndexs(numberIndexs, t9Item, maxCn-dcn);
						dcn++;
					}
				}
			}

			/**
			 * build  contact
			 */
			Iterator<ContactBean> itr = contactList.iterator();
			// Contacts are indexed the same way as call log entries that have an associated
			// contact, but their keys carry no weights.
			while (itr.hasNext() && isCancelled() != true) {
				ContactBean o = itr.next();
				String numberIndexs = getNumberIndex(o.getPhoneNumber());
				List<T9AlphaIndexItem> allAlphaIndexs = getAllAlphaIndexs(o.getPinyin());
				if(allAlphaIndexs!=null){
					for (T9AlphaIndexItem index : allAlphaIndexs) {
						if (isCancelled()) {
							break;
						}
						T9Item t9Item = new T9Item(o);
						t9Item.setT9AlphaIndexItem(index);
						putContactAlphaIndexs(index.getDigitIndex(), t9Item);
						if (numberIndexs==null) {
							continue;
						}else if (index.getDigitIndex().equals(numberIndexs)) {
							numberIndexs=null;
						}
					}
					if (numberIndexs!=null) {
						T9Item t9Item = new T9Item(o);
						t9Item.setIndexNumber(numberIndexs);
						putContactNumberIndexs(numberIndexs, t9Item);
					}
				}
			}
			return 1;
		}

		/**
		 * Each call makes a new weighted LString key; whether equal digit strings with different
		 * weights share one list depends on LString's comparison.
		 */
		private void putCalllogContactAlphaIndexs(String indexs, T9Item o,int weight) {
			LString key=new LString(indexs);
			key.setWeight(weight);
			List<T9Item> list = callLogContactAlphaIndexsCachesBuild.get(key);
			if (list == null) {
				list = new ArrayList<T9Item>();
				list.add(o);
				callLogContactAlphaIndexsCachesBuild.put(key, list);
				return;
			}
			list.add(o);
		}
		
		private void putCallLogNumIndexs(String indexs, T9Item o,int weight) {
			LString key=new LString(indexs);
			key.setWeight(weight);
			List<T9Item> list = callLogPhoneIndexsCachesBuild.get(key);
			if (list==null) {
				list = new ArrayList<T9Item>();
				list.add(o);
				callLogPhoneIndexsCachesBuild.put(key, list);
				return;
			}
			list.add(o);
		}

		/**
		 * Keys carry no weight here; a fresh LString is built both for the lookup and for the
		 * insertion.
		 */
		private void putContactAlphaIndexs(String indexs, T9Item o) {
			List<T9Item> list = contactAlphaIndexsCachesBuild.get(new LString(indexs));
			if (list==null) {
				list = new ArrayList<T9Item>();
				list.add(o);
				contactAlphaIndexsCachesBuild.put(new LString(indexs), list);
				return;
			}
			list.add(o);
		}

		private void putContactNumberIndexs(String indexs, T9Item o) {
			List<T9Item> list = contactPhoneIndexsCachesBuild.get(new LString(indexs));
			if (list==null) {
				list = new ArrayList<T9Item>();
				list.add(o);
				contactPhoneIndexsCachesBuild.put(new LString(indexs), list);
				return;
			}
			list.add(o);
		}

		/**
		 * Returns null for null or empty pinyin, which makes both callers skip the entry.
		 */
		private List<T9AlphaIndexItem> getAllAlphaIndexs(String alphas) {
			if (TextUtils.isEmpty(alphas)) {
				return null;
			}
			// Hyphens become spaces before PinYinUtils.cutWord splits the text into parts.
			alphas=alphas.replace('-',' ');
			ArrayList<String> listPinyin = PinYinUtils.cutWord(alphas);
			String[] pinyins = listPinyin.toArray(new String[listPinyin.size()]);
			List<T9AlphaIndexItem> result = new ArrayList<T9AlphaIndexItem>();
			ndSearch(pinyins,0,result);
			return result;
		}
		
		/**
		 * Enumerates every way to write each part either as its first letter or in full, giving
		 * 2^n items for n parts. For the parts "zhang" and "san", the leaves come out in the order
		 * "zs", "zsan", "zhangs", "zhangsan", with the digit strings 97, 9726, 942647 and
		 * 94264726.
		 */
		private void ndSearch(String[] pinyins, int index,List<T9AlphaIndexItem> result) {
			if (index>=pinyins.length) {
				String _alphas="";
				String[] indexs=new String[pinyins.length];
				int indexPos=0;
				for (String _alpha : pinyins) {
					_alphas+=_alpha;
					indexs[indexPos++]=_alpha;
				}
				// The digit index is the keypad translation of the joined letters; the parts are
				// also kept separately for PinYinUtils.getMatchAlphas during search.
				result.add(new T9AlphaIndexItem(PhoneNumberUtils.convertKeypadLettersToDigits(_alphas),_alphas,indexs.clone()));
				return;
			}
			String old=pinyins[index];
			pinyins[index]=old.substring(0, 1);
			ndSearch(pinyins, index+1, result);
			// Restores the full part after the first-letter branch, because both branches share
			// the one array.
			pinyins[index]=old;
			ndSearch(pinyins, index+1, result);
		}

		/**
		 * Phone numbers are indexed unchanged, without normalisation.
		 */
		private String getNumberIndex(String phone_number) {
			return phone_number;
		}
	}
	
	/**
	 * The lists are stored without copying; the build task reads them, and every search walks
	 * contactList to reset its flags.
	 */
	public void build(List<ContactBean> contactData,List<CallLogBean> noRepeatCallLogData) {
		contactList=contactData;
		noRepeatCallLogList=noRepeatCallLogData;
		// A cancelled build runs onCancelled instead of onPostExecute, so its partial maps are
		// never published.
		if (buildingAsyncTask != null) {
			buildingAsyncTask.cancel(true);
		}
		buildingAsyncTask = new BuildingAsyncTask();
		buildingAsyncTask.execute(1);
	}

	/**
	 * Two separate checks: a call made before any build() waits for the first build to finish.
	 */
	public void t9Search(final String filterNum, final T9SearchCallback t9searchcallback) {
		if (!isBuildComplete) {
			builddoneCallback = new Runnable() {
				@Override
				public void run() {
					_t9Search(filterNum, t9searchcallback);
				}
			};
		}
		if (isBuildComplete) {
			_t9Search(filterNum, t9searchcallback);
		}
	}

	/**
	 * A new task is created for each query, because an AsyncTask instance can be executed only
	 * once.
	 */
	private void _t9Search(String filterNum, T9SearchCallback t9searchcallback) {
		DebugLog.i("Start t9 search  ..");
		if (t9SearchTask != null) {
			t9SearchTask.cancel(true);
		}
		t9SearchTask = new T9SearchTask();
		t9SearchTask.setFilterNum(filterNum);
		t9SearchTask.setT9SearchCallback(t9searchcallback);
		t9SearchTask.execute(1);
	}

	/**
	 * Runs one query against the published maps on a worker thread and reports the result on the
	 * main thread through the callback.
	 */
	class T9SearchTask extends AsyncTask<Integer, Integer, Integer> {
		private String filterNum = null;
		private T9SearchCallback t9SearchCallback = null;
		private ArrayList<T9Item> resultList;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (getT9SearchCallback() != null) {
				// The callback receives a copy of the list, so release() nulling resultList does
				// not affect it.
				getT9SearchCallback().run((ArrayList<T9Item>) resultList.clone());
			}
			release();
		}

		private void release() {
			setT9SearchCallback(null);
			setFilterNum(null);
			resultList = null;
		}

		@Override
		protected void onCancelled() {
			release();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// A null filter ends the task with -1 and leaves no result list.
			if (getFilterNum() == null) {
				DebugLog.e("Not filter num ?!");
				return -1;
			}
			if (getFilterNum().equals("48")) {
				
			}
			// Clears the duplicate markers of the search before, so this one starts with none.
			// Searches run one after another on the task executor, so no other search is
			// changing them meanwhile.
			Iterator<ContactBean> contactItr = contactList.iterator();
			while (contactItr.hasNext()) {
				 contactItr.next().searched=false;
			}
			Long start=System.currentTimeMillis();
			ArrayList<T9Item> showList = new ArrayList<T9Item>();
			TreeMap<LString, List<T9Item>> callLogContactAlphaIndexsCaches2 = t9SearchCache.callLogContactAlphaIndexsCaches;
			Set<Entry<LString, List<T9Item>>> sets1 = callLogContactAlphaIndexsCaches2.entrySet();
			Iterator<Entry<LString, List<T9Item>>> itr1 = sets1.iterator();
			// Pass 1 of 4 matches contacts reached through call log entries. A contact that
			// appears in the call log is therefore reported in its call log form and skipped in
			// the contact pass.
			while (itr1.hasNext()&&!isCancelled()) {
				Entry<LString, List<T9Item>> entry = itr1.next();
				// Keys match by substring: the filter "26" matches the key "9726". An alpha item
				// is then added only if PinYinUtils.getMatchAlphas returns non-null.
				if (entry.getKey().getStr().contains(getFilterNum())) {
					List<T9Item> list = entry.getValue();
					Iterator<T9Item> _itr = list.iterator();
					while (_itr.hasNext()&&!isCancelled()) {
						T9Item o = _itr.next();
						o.setSearchedByNumberIndex(false);
						String  [] indexAlhpas=o.getT9AlphaIndexItem().getIndexAlphas();
						String indexDigit=o.getT9AlphaIndexItem().getDigitIndex();
						String indexAlpha=o.getT9AlphaIndexItem().getAlphaIndex();
						String[] matchAlhpas = PinYinUtils.getMatchAlphas(getFilterNum(),indexAlhpas,indexAlpha,indexDigit); 
						if (matchAlhpas!=null) {
							o.setMatchAlphas(matchAlhpas);
							// Deduplicates by contact: a call log entry and its associated contact
							// share one searched flag.
							if (!isSearched(o)) {
								showList.add(o);
								setSearched(o);
							}
						}
					}

				}
			}
			
			// Pass 2 matches contacts by their pinyin digit strings.
			TreeMap<LString, List<T9Item>> contactAlphaIndexsCaches2 = t9SearchCache.contactAlphaIndexsCaches;
			Set<Entry<LString, List<T9Item>>> sets = contactAlphaIndexsCaches2.entrySet();
			Iterator<Entry<LString, List<T9Item>>> itr = sets.iterator();
			while (itr.hasNext()&&!isCancelled()) {
				Entry<LString, List<T9Item>> entry = itr.next();
				if (entry.getKey().getStr().contains(getFilterNum())) {
					List<T9Item> list = entry.getValue();
					Iterator<T9Item> _itr = list.iterator();
					while (_itr.hasNext()&&!isCancelled()) {
						T9Item o = _itr.next();
						o.setSearchedByNumberIndex(false);
						String  [] indexAlhpas=o.getT9AlphaIndexItem().getIndexAlphas();
						String indexDigit=o.getT9AlphaIndexItem().getDigitIndex();
						String indexAlpha=o.getT9AlphaIndexItem().getAlphaIndex();
						String[] matchAlhpas = PinYinUtils.getMatchAlphas(getFilterNum(),indexAlhpas,indexAlpha,indexDigit); 
						if (matchAlhpas!=null) {
							o.setMatchAlphas(matchAlhpas);
							if (!isSearched(o)) {
								showList.add(o);
								setSearched(o);
							}
						}
					}

				}
			}
			
			
			// Pass 3 matches contact numbers. Items are marked as matched by number and store the
			// filter as the matched digits, with no check beyond the substring test.
			TreeMap<LString, List<T9Item>> contactPhoneIndexsCaches2 = t9SearchCache.contactPhoneIndexsCaches;
			Set<Entry<LString, List<T9Item>>> sets2 = contactPhoneIndexsCaches2.entrySet();
			Iterator<Entry<LString, List<T9Item>>> itr2 = sets2.iterator();
			while (itr2.hasNext()&&!isCancelled()) {
				Entry<LString, List<T9Item>> entry = itr2.next();
				if (entry.getKey().getStr().contains(getFilterNum())) {
					List<T9Item> list = entry.getValue();
					Iterator<T9Item> _itr = list.iterator();
					while (_itr.hasNext()&&!isCancelled()) {
						T9Item o = _itr.next();
						o.setSearchedByNumberIndex(true);
						o.setMatchNumber(getFilterNum());
						if (!isSearched(o)) {
							showList.add(o);
							setSearched(o);
						}
					}

				}
			}
			
			// Pass 4 matches call log numbers. Entries without an associated contact have no flag,
			// so every matching one is added.
			TreeMap<LString, List<T9Item>> callLogPhoneIndexsCaches2 = t9SearchCache.callLogPhoneIndexsCaches;
			Set<Entry<LString, List<T9Item>>> sets3 = callLogPhoneIndexsCaches2.entrySet();
			Iterator<Entry<LString, List<T9Item>>> itr3 = sets3.iterator();
			while (itr3.hasNext()&&!isCancelled()) {
				Entry<LString, List<T9Item>> entry = itr3.next();
				if (entry.getKey().getStr().contains(getFilterNum())) {
					List<T9Item> list = entry.getValue();
					Iterator<T9Item> _itr = list.iterator();
					while (_itr.hasNext()&&!isCancelled()) {
						T9Item o = _itr.next();
						o.setSearchedByNumberIndex(true);
						o.setMatchNumber(getFilterNum());
						if (!isSearched(o)) {
							showList.add(o);
							setSearched(o);
						}
					}

				}
			}
			
			// Results follow the pass order and, within a pass, the key order of the map.
			this.resultList = showList;
			Log.i(getClass().getName(), "t9 search use time:"+(System.currentTimeMillis()-start));
			return null;
		}

		/**
		 * Does nothing for call log entries that have no associated contact.
		 */
		private void setSearched(T9Item o) {
			ContactBean cb = tryGetContactBean(o.getCcb());
			if (cb!=null) {
				cb.searched=true;
			}
		}

		private boolean isSearched(T9Item o) {
			ContactBean cb = tryGetContactBean(o.getCcb());
			if(cb!=null)
				return cb.searched;
			return false;
		}

		/**
		 * Resolves the contact an item stands for: the contact itself, or a call log entry's
		 * associated contact, or null otherwise.
		 */
		private ContactBean tryGetContactBean(CommonContactBean ccb) {
			if (ccb instanceof ContactBean) {
				return (ContactBean)ccb;
			}
			if (ccb instanceof CallLogBean) {
				if (((CallLogBean) ccb).getAssociatedContact()!=null) {
					return ((CallLogBean) ccb).getAssociatedContact();
				}
			}
			return null;
		}

		public T9SearchCallback getT9SearchCallback() {
			return t9SearchCallback;
		}

		public void setT9SearchCallback(T9SearchCallback t9SearchCallback) {
			this.t9SearchCallback = t9SearchCallback;
		}

		public String getFilterNum() {
			return filterNum;
		}

		public void setFilterNum(String filterNum) {
			this.filterNum = filterNum;
		}
	}

	/**
	 * Only logs; the maps stay empty until a build completes.
	 */
	public T9SearchCache() {
		DebugLog.i("Init t9searchcache ...");
	}
}
