/*
 * Shows the contact list with an alphabet index bar beside it and keeps the two in step. The
 * layout is inflated once in onCreate and returned again by each onCreateView, so it outlives view
 * recreation. Contacts reach the adapter two ways: from ContactService through the binding made in
 * onStart, and from the observer registered with Global in onStart; onStop undoes both. Touching a
 * letter on the bar jumps the list to the first contact with that initial, and scrolling the list
 * highlights the initial of the first visible contact. onVisible shows a showcase hint pointing at
 * the bar.
 */
package com.soltanor.atingtalk2.ui;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltanor.atingtalk2.R;
import com.soltanor.atingtalk2.global.Global;
import com.soltanor.atingtalk2.observers.BaseObservable;
import com.soltanor.atingtalk2.observers.ContactListObservers;
import com.soltanor.atingtalk2.service.ContactBean;
import com.soltanor.atingtalk2.service.ContactService;
import com.soltanor.atingtalk2.service.IContactService;
import com.soltanor.atingtalk2.ui.adapter.ContactsBaseAdapter;
import com.soltanor.atingtalk2.utils.ShowCaseViewUtils;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"InflateParams", "DefaultLocale"})
public class ContactsFragment extends Fragment implements View.OnClickListener, OnFragmentVisible {

	private View contactsView;
	private ListView m_contactslist;
	private AlphabetScrollBar m_asb;
	private ContactsBaseAdapter m_contactsAdapter;
	private TextView m_letterNotice;
	private ContactListObservers contactListObservers;
	Handler mainHandler;
	@Override
	public void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);
		mainHandler = new Handler();
		// Inflated with no parent so the same view can later be attached to whichever container
		// onCreateView receives.
		contactsView = getActivity().getLayoutInflater().inflate(R.layout.contactsfragment, null);
		m_contactsAdapter = new ContactsBaseAdapter(getActivity());



		m_asb = (AlphabetScrollBar) contactsView.findViewById(R.id.alphabetscrollbar);
		m_asb.setOnTouchBarListener(new ScrollBarListener());
		m_letterNotice = (TextView) contactsView.findViewById(R.id.pb_letter_notice);
		// The bar shows and hides this bubble itself while a finger is on it.
		m_asb.setTextView(m_letterNotice);

		m_contactslist = (ListView) contactsView.findViewById(R.id.pb_listvew);
		m_contactslist.setAdapter(m_contactsAdapter);

		m_contactslist.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 得到第几个联系人
				ContactBean acb = (ContactBean) m_contactsAdapter.getItem(firstVisibleItem);
				try{
					// Upper-cased to match the bar's letters. A null contact or a null or empty
					// spelling throws inside the try, and the catch then highlights "#".
					String firstAlhpa = acb.getFisrtSpell().substring(0, 1).toUpperCase();
					m_asb.setHeightLight(firstAlhpa);
				}catch(Exception e){
					m_asb.setHeightLight("#");
				}
			}
		});
		contactListObservers = new ContactListObservers() {

			@Override
			public void update(BaseObservable observable,
							   final ArrayList<ContactBean> data) {
				// Each list the observer receives replaces the adapter's data.
				m_contactsAdapter.assignment(data);
			}
		};
		m_contactsAdapter.bindSelfListView(m_contactslist);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Because the view is reused, it must be detached from any previous parent before it is
		// returned. Otherwise adding it to the new container fails because it already has a
		// parent. Only this view is taken out of that old parent.
		ViewGroup p = (ViewGroup) contactsView.getParent();
		if (p != null) {
			p.removeViewInLayout(contactsView);
		}
		return contactsView;
	}

	@Override
	public void onClick(View view) {

	}

	@Override
	public void onStart() {
		super.onStart();
		// The observer and the service binding made here are both released in onStop, so each
		// start/stop pair leaves nothing registered.
		Global.getInstance().addContactsObserver(contactListObservers);
		Intent service = new Intent(getActivity(),ContactService.class);
		// BIND_AUTO_CREATE starts the service if needed; the list itself arrives later in
		// sc.onServiceConnected.
		getActivity().bindService(service,sc, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onStop() {
		super.onStop();
		Global.getInstance().removeContactsObserver(contactListObservers);
		getActivity().unbindService(sc);
	}

	private class ScrollBarListener implements AlphabetScrollBar.OnTouchBarListener{

		@Override
		public void onTouch(String letterName) {
			// Searches the list the adapter currently shows, so a letter with no match there
			// leaves the list where it is.
			int idx = searchByFirstAlpha(m_contactsAdapter.getShowList(),letterName);
			if (idx != -1){
				m_contactslist.setSelection(idx);
			}
		}


	}
	// Linear scan that returns the index of the first contact whose spelling starts with the
	// letter, ignoring case, or -1 if none does. A contact with an empty, null or failing spelling
	// counts as "#": for the spellings ["", "anna"], "#" gives 0 and "A" gives 1. A spelling that
	// starts with a digit matches neither "#" nor any letter.
	public int searchByFirstAlpha(List<ContactBean> mPersons,String letter){
		for (int i =0; i<mPersons.size(); i++){
			String firstAlpha = "#";
			try {
				if (mPersons.get(i).getFisrtSpell().length() > 0) {
					firstAlpha = mPersons.get(i).getFisrtSpell().substring(0, 1);
				}
			}catch (Exception ex){

			}
			if(firstAlpha.compareToIgnoreCase(letter) == 0){
				return i;
			}
		}
		return -1;
	}
	ServiceConnection sc = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {


		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Turns the raw binder into the AIDL interface. getContactList is a cross-process
			// call; a RemoteException from it is only logged, and the list stays as it was.
			IContactService iContactService = IContactService.Stub.asInterface(service);
			try {
				m_contactsAdapter.assignment((ArrayList<ContactBean>) iContactService.getContactList());
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}
	};

	@Override
	public void onVisible() {
		showCaseViewFindContact();
	}
	// Any failure while building the hint is logged and swallowed, so it never interrupts the
	// fragment.
	private void showCaseViewFindContact() {
		try {

			ShowcaseView.Builder builder = ShowCaseViewUtils.getInitShowCaseInsideBuilder(getActivity(), R.string.desc_find_contact_title);
			final Target target = new ViewTarget(m_asb);
			builder.setContentTitle(getString(R.string.desc_find_contact_title))
					.setContentText(R.string.desc_find_contact_detail).setTarget(target).build();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
