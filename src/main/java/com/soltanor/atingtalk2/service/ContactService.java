/*
 * Runs as a bound Android service that loads the device's phone contacts and its last 90 days of
 * call log into memory. It hands them to callers from its own package through a binder. Each load
 * runs in an AsyncTask on the shared thread pool: doInBackground fills task-local collections,
 * onProgressUpdate may push one early partial list, and onPostExecute swaps in fresh copies, marks
 * the data loaded and notifies the Global observers. onCreate starts both loads, then
 * ContentObservers restart them, debounced by 5 seconds, when the call log or contacts change. A
 * pending call-log reload suppresses contact reloads until it finishes.
 */
package com.soltanor.atingtalk2.service;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.soltanor.atingtalk2.global.Global;
import com.soltanor.atingtalk2.utils.PinYinUtils;
import com.soltanor.atingtalk2.watcher.AssociationCallLogWithContactWatcher;
import com.soltanor.atingtalk2.watcher.SyncServiceContactsWatcher;
import com.syrerix.debuglog.DebugLog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ContactService  extends BaseService{

    /**
     * False while a contact load is running, since onPreExecute sets it. It becomes true once that
     * load's onPostExecute has swapped in the new data.
     */
    private boolean contactLoaded = false;

    private boolean callLogLoaded = false;

    /**
     * Set when a call-log change is seen and cleared when the call-log task finishes. While it is
     * set, contact change notifications are ignored.
     */
    private boolean callLogIsChangeing = false;

    /**
     * These four collections are replaced, not modified, when a load finishes, so a list already
     * handed out keeps its old contents.
     */
    private ArrayList<ContactBean> contacs = new ArrayList<ContactBean>();
    /**
     * Keys are phone numbers with dashes and spaces removed. When two phone rows share a number,
     * the later row wins.
     */
    private Hashtable<String, ContactBean> numberContactMap = new Hashtable<String, ContactBean>();

    /**
     * Holds one entry per number, the newest call, ordered newest first. numberCallLogListMap
     * holds every call per number, also newest first.
     */
    private ArrayList<CallLogBean> noRepeatCallLogs = new ArrayList<CallLogBean>();
    private Hashtable<String, List<CallLogBean>> numberCallLogListMap = new Hashtable<String, List<CallLogBean>>();

    /**
     * Every method reads the service fields at call time, so results come from the latest finished
     * load and are the service's current collections.
     */
    private final IContactService.Stub mBinder = new IContactService.Stub() {

        /*
        * (non-Javadoc)
        *
        * @see
        * com.soltanor.atingtalk2.service.IContactService.Stub#onTransact
        * (int, android.os.Parcel, android.os.Parcel, int)
        */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {

            // Only the first package registered for the calling uid is compared. A call whose uid
            // has no packages is refused.
            String packageName = null;
            String packages[] = getPackageManager().getPackagesForUid(getCallingUid());
            if (packages != null && packages.length > 0) {
                packageName = packages[0];
            }

            if (!SELF_PACKAGE.equals(packageName)) {
                DebugLog.e("You'r not allowed!");
                // Returning false rejects the transaction without dispatching it to any of the
                // methods below.
                return false;
            }

            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public ContactBean getContactByNumber(String pNumber) throws RemoteException {
            // Returns null when the number is unknown. Lookups must use the same dash-free and
            // space-free form the loader stores.
            return numberContactMap.get(pNumber);
        }

        @Override
        public List<ContactBean> getContactList() throws RemoteException {
            return getContacs();
        }

        @Override
        public List<CallLogBean> getNoRepeatCallLogBeanList() throws RemoteException {
            return getNoRepeatCallLogs();
        }

        @Override
        public List<CallLogBean> getCallLogBeanListByNumber(String pNumber)
            throws RemoteException {
            // Returns null for a number with no calls in the 90 days before the last load.
            return getNumberCallLogListMap().get(pNumber);
        }

        @Override
        public boolean isContactsLoaded() throws RemoteException {
            return isContactLoaded();
        }

        @Override
        public boolean isCallLogsLoaded() throws RemoteException {
            return isCallLogLoaded();
        }

    };

    protected Handler mainHandler;

    private ContentObserver callLogObserver;
    private ContentObserver contactObserver;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created on the main thread, so both debounced runnables below run there.
        mainHandler = new Handler();

        AssociationCallLogWithContactWatcher.getInstance().quickStartWatch(this);
        SyncServiceContactsWatcher.getInstance().quickStartWatch(this);

        // Both loads start at once. Each task keeps its own working collections, so they can run
        // side by side.
        new AsynLoadCallLogTask().executeOnExecutor(
            AsyncTask.THREAD_POOL_EXECUTOR, 1);
        new AsynLoadcontactTask().executeOnExecutor(
            AsyncTask.THREAD_POOL_EXECUTOR, 1);

        getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true,
            callLogObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    DebugLog.i("calllog  change(" + selfChange + "):"
                        + System.currentTimeMillis());
                    // Removing before posting debounces a burst of changes: each change restarts
                    // the 5000 ms wait, so only one reload runs after the last change.
                    mainHandler.removeCallbacks(queryCallLogRun);
                    mainHandler.postDelayed(queryCallLogRun,5000);
                    callLogIsChangeing = true;

                    // Any pending contact reload is dropped. Together with the flag just set, this
                    // keeps contact changes ignored until the call-log reload finishes.
                    mainHandler.removeCallbacks(queryContactRun);
                }
            });

        getContentResolver().registerContentObserver(
            ContactsContract.Contacts.CONTENT_URI, true,
            contactObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    DebugLog.i("contact  change(" + selfChange + "):"
                        + System.currentTimeMillis());
                    // For example, a contact change arriving 2 s after a call-log change is
                    // ignored. One arriving after the call-log task's onPostExecute schedules a
                    // reload.
                    if (callLogIsChangeing) {
                        DebugLog.i("but call log is changeing~~ so return");
                        return;
                    }
                    mainHandler.removeCallbacks(queryContactRun);
                    mainHandler.postDelayed(queryContactRun,5000);
                }
            });
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(callLogObserver);
        getContentResolver().unregisterContentObserver(contactObserver);
        // Pending reloads are removed, so no queued reload fires after the service is destroyed.
        mainHandler.removeCallbacks(queryCallLogRun);
        mainHandler.removeCallbacks(queryContactRun);
        super.onDestroy();
    }

    /**
     * @return the contactLoaded
     */
    public boolean isContactLoaded() {
        return contactLoaded;
    }

    /**
     * @param contactLoaded
     *            the contactLoaded to set
     */
    private void setContactLoaded(boolean contactLoaded) {
        this.contactLoaded = contactLoaded;
    }

    /**
     * @return the contacs
     */
    public ArrayList<ContactBean> getContacs() {
        return contacs;
    }

    /**
     * @return the callLogLoaded
     */
    public boolean isCallLogLoaded() {
        return callLogLoaded;
    }

    /**
     * @param callLogLoaded
     *            the callLogLoaded to set
     */
    private void setCallLogLoaded(boolean callLogLoaded) {
        this.callLogLoaded = callLogLoaded;
    }

    /**
     * @return the numberCallLogListMap
     */
    public Hashtable<String, List<CallLogBean>> getNumberCallLogListMap() {
        return numberCallLogListMap;
    }

    /**
     * @return the noRepeatCallLogs
     */
    public ArrayList<CallLogBean> getNoRepeatCallLogs() {
        return noRepeatCallLogs;
    }

    /**
     * Loads call-log entries and groups them by number. A new instance is created for every
     * reload, since an AsyncTask executes only once.
     */
    private class AsynLoadCallLogTask extends AsyncTask<Integer, Integer, Integer> {

        /**
         * The column order here defines the index constants below; changing one means changing the
         * other.
         */
        String[] projection = new String[] { CallLog.Calls.DATE, CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls._ID, CallLog.Calls.DURATION };

        private final static int DATE = 0;
        private final static int NUMBER = 1;
        private final static int TYPE = 2;
        private final static int ID = 3;
        private final static int DURATION = 4;

        private Cursor calllogCursor;

        /**
         * Makes the partial publish happen at most once per task.
         */
        private boolean hadPublishData = false;

        private ArrayList<CallLogBean> _noRepeatCallLogs = new ArrayList<CallLogBean>();
        /** The copy of _noRepeatCallLogs taken for the partial publish. */
        private ArrayList<CallLogBean> partialCallLogs;
        private Hashtable<String, List<CallLogBean>> _numberCallLogListMap = new Hashtable<String, List<CallLogBean>>();

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Copies go to the fields so that the task's own collections can be cleared below
            // without touching what observers and binder callers now hold.
            noRepeatCallLogs = new ArrayList<CallLogBean>(_noRepeatCallLogs);
            numberCallLogListMap = new Hashtable<String, List<CallLogBean>>(_numberCallLogListMap);
            setCallLogLoaded(true);
            Global.getInstance().notifyNoRepeatCallLogObservers(noRepeatCallLogs, true, true);
            Global.getInstance().notifyNumberCalllogMapObservers(numberCallLogListMap, true, true);

            _noRepeatCallLogs.clear();
            _numberCallLogListMap.clear();
            if (calllogCursor != null) {
                calllogCursor.close();
            }
            // Clearing this re-enables contact reloads. A contact change seen while the flag was
            // set is not replayed.
            callLogIsChangeing = false;
            hadPublishData = false;
        }

        @Override
        protected synchronized Integer doInBackground(Integer... params) {
            ContentResolver cr = getContentResolver();
            long time = System.currentTimeMillis();

            // 最需获取３个月的记录
            long tmpdate = System.currentTimeMillis() - 7776000000L;
            // 7776000000 ms is 90 days (90 × 86,400,000). Sorting by DATE DESC means the first row
            // seen for a number is its most recent call.
            calllogCursor = cr.query(CallLog.Calls.CONTENT_URI, projection, CallLog.Calls.DATE + " > " + tmpdate, null, CallLog.Calls.DATE + " DESC");


            time = System.currentTimeMillis() - time;
            DebugLog.i("get calllog cursor use time : " + time);
            // A null cursor ends the task early. onPostExecute still runs, publishing empty
            // collections and marking the log loaded.
            if (calllogCursor == null) {
                return null;
            }

            while (calllogCursor.moveToNext()) {
                String phoneNumber = calllogCursor.getString(NUMBER);

                if (TextUtils.isEmpty(phoneNumber)) {
                    continue;
                }
                // Numbers are normalized by dropping dashes and spaces, so "138-0000 1111" and
                // "13800001111" group together.
                phoneNumber = phoneNumber.replace("-", "").replace(" ", "");
                // The bean's id is the call-log row id, not a contact id.
                int _id = calllogCursor.getInt(ID);
                CallLogBean callLogBean = new CallLogBean(_id, phoneNumber);

                int type = calllogCursor.getInt(TYPE);

                // Only incoming (1), outgoing (2) and missed (3) calls are kept; every other type
                // is skipped.
                if (type > CallLog.Calls.MISSED_TYPE || type < CallLog.Calls.INCOMING_TYPE) {
                    continue;
                }
                long date = calllogCursor.getLong(DATE);
                long duration = calllogCursor.getLong(DURATION);

                callLogBean.setTimestamp(date);
                callLogBean.setDuration(duration);
                callLogBean.setType(type);

                boolean isAddWhenPuglish = false;

                List<CallLogBean> callLogBeanList = _numberCallLogListMap.get(phoneNumber);
                // This is the first time the number appears, so it goes into the de-duplicated
                // list and starts its own list in the map.
                if (callLogBeanList == null) {
                    _noRepeatCallLogs.add(callLogBean);
                    isAddWhenPuglish = true;

                    callLogBeanList = new ArrayList<CallLogBean>();
                    callLogBeanList.add(callLogBean);
                    _numberCallLogListMap.put(phoneNumber, callLogBeanList);
                } else {
                    callLogBeanList.add(callLogBean);
                }

                // Fires once, when the 101st distinct number is added. A snapshot is taken because
                // the working list keeps growing on this thread.
                if (!hadPublishData && isAddWhenPuglish && _noRepeatCallLogs.size() > 100) {
                    hadPublishData = true;
                    partialCallLogs = new ArrayList<CallLogBean>(_noRepeatCallLogs);
                    publishProgress(_noRepeatCallLogs.size());
                }
            }

            return null;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            // During a reload, isCallLogsLoaded reports false until onPostExecute, while the
            // previous data stays readable.
            setCallLogLoaded(false);
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * android.os.AsyncTask#onProgressUpdate(java.lang.Object[])
         */
        @Override
        protected void onProgressUpdate(Integer... values) {

            // A partial list is only sent if it is longer than the one already shown, so a reload
            // never replaces a fuller list with a shorter one. Observers get the copy taken when
            // it was published, which the load goes on without changing.
            if (noRepeatCallLogs.size() < partialCallLogs.size()) {
                Global.getInstance()
                    .notifyNoRepeatCallLogObservers(
                        partialCallLogs, false, true);
            }
        }
    }

    /**
     * Starts a fresh call-log load when the observer's debounce delay expires.
     */
    protected Runnable queryCallLogRun = new Runnable() {
        @Override
        public void run() {
            new AsynLoadCallLogTask().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, 1);
        }
    };

    /**
     * Loads phone rows from the contacts provider. Each row, not each contact, becomes one
     * ContactBean, so a contact with two numbers appears twice.
     */
    private class AsynLoadcontactTask extends AsyncTask<Integer, Integer, Integer> {
        // 通讯录联系人的查询字段
        private final String[] PHONES_PROJECTION = new String[] { Phone.DISPLAY_NAME,
            Phone.NUMBER, Phone.PHOTO_ID, Phone.CONTACT_ID, Phone.TIMES_CONTACTED };

        // 联系人名称
        private static final int PHONES_DISPLAY_NAME_INDEX = 0;

        // 电话号码
        private static final int PHONES_NUMBER_INDEX = 1;

        // 头像ID
        private static final int PHONES_PHOTO_ID_INDEX = 2;

        // 联系人的ID
        private static final int PHONES_CONTACT_ID_INDEX = 3;

        // 联系次数
        private static final int PHONES_CONTACT_TIMES_CONTACTED = 4;

        private Cursor phoneCursor;


        ArrayList<ContactBean> _contacs = new ArrayList<ContactBean>();

        /** The copy of _contacs taken for the partial publish. */
        private ArrayList<ContactBean> partialContacs;

        private boolean hadPublishData = false;

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // The number map is rebuilt from the finished list and swapped in whole, so lookups
            // never see a half-built map.
            contacs = new ArrayList<ContactBean>(_contacs);
            Hashtable<String, ContactBean> _numberContactMap = new Hashtable<String, ContactBean>();
            for (ContactBean contact : contacs) {
                _numberContactMap.put(contact.getPhoneNumber(), contact);
            }
            numberContactMap = _numberContactMap;
            setContactLoaded(true);

            DebugLog.d("contacts load done:" + contacs.size());

            Global.getInstance().notifyContactsObservers(contacs, true, true);
            _contacs.clear();
            hadPublishData = false;
            if (phoneCursor != null) {
                phoneCursor.close();
            }
        }

        @SuppressLint("DefaultLocale")
        private String matchFullPinyin(String inputstr) {
            if (inputstr == null || inputstr.length() == 0) {
                return "";
            }
            String[] s = inputstr.split("[^a-zA-Z ]");

            String result = "";
            for (String _s : s) {
                _s = _s.replace(" ", "");
                if (_s.isEmpty()) {
                    continue;
                }
                result += _s.substring(0, 1).toUpperCase()
                    + _s.substring(1).toLowerCase();
            }

            return result;
        }

        @Override
        protected synchronized Integer doInBackground(Integer... params) {
            ContentResolver cr = getContentResolver();

            long time = System.currentTimeMillis();
            phoneCursor = cr.query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);

            time = System.currentTimeMillis() - time;
            DebugLog.i("get contact cursor use time : " + time);

            // onPostExecute still runs and replaces the contacts with an empty list.
            if (phoneCursor == null) {
                return null;
            }

            while (phoneCursor.moveToNext()) {
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);

                if (TextUtils.isEmpty(phoneNumber)) {
                    continue;
                }
                phoneNumber = phoneNumber.replace("-", "").replace(" ", "");

                int contactid = phoneCursor.getInt(PHONES_CONTACT_ID_INDEX);

                String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX).trim();

                long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);

                Uri photoURI = null;

                // photoid 大于0 表示联系人有头像
                if (photoid > 0) {
                    // The photo URI points at the contact itself, built from the contact id,
                    // rather than at the photo row.
                    photoURI = ContentUris.withAppendedId(
                        ContactsContract.Contacts.CONTENT_URI, contactid);

                }

                // The bean id is the contact id, shared by every number of that contact.
                ContactBean contactBean = new ContactBean(contactid, phoneNumber);
                if (photoURI != null) contactBean.setPhotoURL(photoURI.toString());

                contactBean.setDisplayName(contactName);

                // When getPinYin returns the name unchanged, the name is split on dashes and
                // spaces and each part gets an upper-case first letter. For example, "anna-lee
                // smith" becomes "AnnaLeeSmith".
                String pinyin = PinYinUtils.getPinYin(contactName);
                if (contactName.equals(pinyin)) {
                    String[] pinyinArr = pinyin.split("[- ]");
                    pinyin = "";
                    for (String p : pinyinArr) {

                        if (p.length() > 1) {
                            pinyin += p.substring(0, 1).toUpperCase() + p.substring(1);

                        } else if (p.length() == 1) {
                            pinyin += p.substring(0, 1).toUpperCase();

                        }
                    }
                }

                // Keeps only upper-case ASCII letters, so "AnnaLeeSmith" yields "ALS".
                String fisrtSpell = pinyin.replaceAll("[^A-Z]", "");
                contactBean.setFisrtSpell(fisrtSpell);
                contactBean.setPinyin(pinyin);

                _contacs.add(contactBean);

                // The same one-time partial publish as in the call-log task, here after 101 phone
                // rows.
                if (!hadPublishData && _contacs.size() > 100) {
                    hadPublishData = true;
                    partialContacs = new ArrayList<ContactBean>(_contacs);
                    publishProgress(1);
                }
            }

            return null;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            setContactLoaded(false);
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * android.os.AsyncTask#onProgressUpdate(java.lang.Object[])
         */
        @Override
        protected void onProgressUpdate(Integer... values) {

            // The partial list is sent when nothing is shown yet or when it is longer than the
            // current one. Observers get the copy taken when it was published.
            if (contacs.isEmpty() || contacs.size() < partialContacs.size()) {
                Global.getInstance()
                    .notifyContactsObservers(
                        partialContacs, false, true);
            }
        }

    }

    /**
     * Starts a fresh contact load once the contact observer's 5-second delay passes without being
     * removed.
     */
    protected Runnable queryContactRun = new Runnable() {
        @Override
        public void run() {
            new AsynLoadcontactTask().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, 1);
        }
    };
}
