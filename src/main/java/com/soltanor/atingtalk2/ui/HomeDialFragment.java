/*
 * Builds the dial screen once in onCreate, wiring every key and button to onClick and every edit
 * of the number box to onNumberChanged. onNumberChanged switches between the call-log list and the
 * T9 list and drives the host MainActivity's tabs and pager lock. The call log is filled from
 * ContactService when the bind made in onStart connects, and afterwards whenever the Global
 * call-log observer registered in onStart fires. onStart and onStop pair registering and binding
 * with their undoing, while onDestroy releases the country-code input box bound in onCreate.
 */
package com.soltanor.atingtalk2.ui;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soltanor.atingtalk2.R;
import com.soltanor.atingtalk2.controller.SipController;
import com.soltanor.atingtalk2.global.Global;
import com.soltanor.atingtalk2.observers.BaseObservable;
import com.soltanor.atingtalk2.observers.NoRepeatCallLogListObservers;
import com.soltanor.atingtalk2.service.CallLogBean;
import com.soltanor.atingtalk2.service.ContactService;
import com.soltanor.atingtalk2.service.IContactService;
import com.soltanor.atingtalk2.ui.adapter.CallLogAdapter;
import com.soltanor.atingtalk2.ui.adapter.T9SearchAdapter;
import com.soltanor.atingtalk2.utils.ContactUtils;
import com.soltanor.atingtalk2.utils.ShowCaseViewUtils;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import java.util.ArrayList;

/**
 * The dial tab: a dial pad and number box. An empty number shows the call log; a typed one shows
 * the T9 results, its country and rate, and hides the tabs and locks the pager.
 */
@SuppressLint("InflateParams")
public class HomeDialFragment extends Fragment implements View.OnClickListener {

	/**
	 * Each character is both a dial-pad view's tag and the text that key appends; onCreate expects
	 * a view tagged with every one of them.
	 */
	private static final String KEYS = "0123456789*#";

	private View homeDialView;
	private View m_inputBoxGroup;
	private View m_dialPad;
	private View m_noResultGroup;
	private EditText m_phoneNumber;
	private ListView m_callLogList;
	private ListView m_t9List;
	private CallLogAdapter m_callLogAdapter;
	private T9SearchAdapter m_t9Adapter;
	private PhoneNumberCountryCodeInputBox m_inputBox;
	private NoRepeatCallLogListObservers callLogObservers;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated once and returned from every onCreateView, as in ContactsFragment.
		homeDialView = getActivity().getLayoutInflater().inflate(R.layout.fragment_home_dial, null);

		m_inputBoxGroup = homeDialView.findViewById(R.id.input_box_group);
		m_noResultGroup = homeDialView.findViewById(R.id.no_result_group);
		m_dialPad = homeDialView.findViewById(R.id.dial_pad);
		m_phoneNumber = (EditText) homeDialView.findViewById(R.id.phone_number);

		m_callLogList = (ListView) homeDialView.findViewById(R.id.calllog_list);
		m_callLogAdapter = new CallLogAdapter(getActivity());
		m_callLogList.setAdapter(m_callLogAdapter);
		m_callLogAdapter.bindSelfListView(m_callLogList);

		m_t9List = (ListView) homeDialView.findViewById(R.id.t9_list);
		m_t9Adapter = new T9SearchAdapter(getActivity());
		m_t9List.setAdapter(m_t9Adapter);
		m_t9Adapter.bindSelfListView(m_t9List);
		m_t9Adapter.setFilterCallback(new T9SearchAdapter.T9SearchFilterCallback() {
			@Override
			public void run(String filterString, int count) {
				// A late answer for an older filter is ignored.
				if (filterString.equals(getNumber())) {
					// A search for "86" that answers after the text became "861" fails the check
					// above and changes nothing.
					m_noResultGroup.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
				}
			}
		});

		// substring(i, i + 1) yields the one-character tags "0" to "#"; all keys share this
		// fragment as listener, and onClick sends them to its default branch because their ids
		// match no case.
		for (int i = 0; i < KEYS.length(); i++) {
			m_dialPad.findViewWithTag(KEYS.substring(i, i + 1)).setOnClickListener(this);
		}
		int[] ids = { R.id.btn_delete, R.id.btn_call, R.id.btn_cancel, R.id.btn_add_contact,
				R.id.btn_send_sms, R.id.btn_search_web };
		for (int id : ids) {
			homeDialView.findViewById(id).setOnClickListener(this);
		}
		// Long press clears the whole number through setText, so the watcher switches the lists
		// and tabs back just as for a single delete; returning true consumes the press so no click
		// follows.
		homeDialView.findViewById(R.id.btn_delete).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				m_phoneNumber.setText("");
				return true;
			}
		});

		m_inputBox = new PhoneNumberCountryCodeInputBox();
		// The input box gets the number field plus the country-code and rate views;
		// onNumberChanged feeds it each new number.
		m_inputBox.bind(getActivity(), (TextView) homeDialView.findViewById(R.id.text_country_code),
				(TextView) homeDialView.findViewById(R.id.text_rate), m_phoneNumber,
				homeDialView.findViewById(R.id.country_code_group));

		m_phoneNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every change, including setText from the delete, cancel and long-press handlers,
				// reaches onNumberChanged here.
				onNumberChanged(s.toString());
			}
		});

		// Registered in onStart and removed in onStop, so Global updates reach the list only while
		// the fragment is started.
		callLogObservers = new NoRepeatCallLogListObservers() {
			@Override
			public void update(BaseObservable observable, ArrayList<CallLogBean> data) {
				m_callLogAdapter.assignment(data);
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The reused view must leave its old parent before it is returned.
		ViewGroup p = (ViewGroup) homeDialView.getParent();
		if (p != null) {
			// removeAllViewsInLayout empties the whole old parent, not only this view, and skips
			// the layout request that removeAllViews would make.
			p.removeAllViewsInLayout();
		}
		return homeDialView;
	}

	private String getNumber() {
		return m_phoneNumber.getText().toString();
	}

	/**
	 * Empty text, as after cancel, shows the call log, hides the input box, unlocks the pager and
	 * shows the tabs; text such as "86" shows the T9 list, locks the pager, hides the tabs and
	 * starts a search for "86". The cast needs the host to be MainActivity.
	 */
	private void onNumberChanged(String number) {
		m_inputBox.changePhoneNumber(number);
		MainActivity act = (MainActivity) getActivity();
		boolean empty = number.length() == 0;
		m_inputBoxGroup.setVisibility(empty ? View.GONE : View.VISIBLE);
		m_callLogList.setVisibility(empty ? View.VISIBLE : View.GONE);
		m_t9List.setVisibility(empty ? View.GONE : View.VISIBLE);
		// Hidden on every edit; only the filter callback for the current text can show it again.
		m_noResultGroup.setVisibility(View.GONE);
		act.getViewPager().setLock(!empty);
		if (empty) {
			act.showTabs();
		} else {
			act.hideTabs();
			// No search runs for empty text, so the T9 list may keep old rows while hidden.
			m_t9Adapter.t9Search(number);
		}
	}

	@Override
	public void onClick(View v) {
		// Each action works on the text as it was at the click.
		String number = getNumber();
		switch (v.getId()) {
		case R.id.btn_delete:
			// Delete on an empty number does nothing; on "123" it sets "12", which the watcher
			// then handles.
			if (number.length() > 0) {
				m_phoneNumber.setText(number.substring(0, number.length() - 1));
			}
			break;
		case R.id.btn_call:
			// An empty number places no call; otherwise SipController receives the text exactly as
			// typed.
			if (number.length() > 0) {
				SipController.getInstance().call(number);
			}
			break;
		case R.id.btn_cancel:
			m_phoneNumber.setText("");
			break;
		case R.id.btn_add_contact:
			// Unlike call, the add-contact, SMS and web-search actions run even for an empty
			// number.
			ContactUtils.toAddContactUI(getActivity(), number);
			break;
		case R.id.btn_send_sms:
			ContactUtils.toSendSMSUI(getActivity(), number, "");
			break;
		case R.id.btn_search_web:
			ContactUtils.searchInInternet(getActivity(), number);
			break;
		default:
			// A dial key: its tag is the character it types.
			m_phoneNumber.append((String) v.getTag());
			break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with onStop, as in ContactsFragment.
		Global.getInstance().addNoRepeatCallLogObserver(callLogObservers);
		// BIND_AUTO_CREATE creates ContactService if needed; the call log loads when
		// onServiceConnected runs.
		Intent service = new Intent(getActivity(), ContactService.class);
		getActivity().bindService(service, sc, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onStop() {
		super.onStop();
		Global.getInstance().removeNoRepeatCallLogObserver(callLogObservers);
		// The same sc serves every start-stop pair, so each bind here is matched by this unbind.
		getActivity().unbindService(sc);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the bind made in onCreate, once per fragment instance.
		m_inputBox.unbind();
	}

	/**
	 * A field initialiser, so it exists before onStart first binds; a disconnect is ignored and
	 * the list keeps its last data.
	 */
	ServiceConnection sc = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// asInterface wraps the binder in the AIDL interface; the list read is then a remote
			// call, and on RemoteException the adapter keeps its earlier data.
			IContactService iContactService = IContactService.Stub.asInterface(service);
			try {
				m_callLogAdapter.assignment(iContactService.getNoRepeatCallLogBeanList());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Highlights the whole dial pad with the T9 title and detail strings.
	 */
	public void showCaseViewT9() {
		// As in ContactsFragment, a failure building the guide is only printed.
		try {
			ShowCaseViewUtils.getInitShowCaseBuilder(getActivity(), R.string.desc_t9_title)
					.setContentTitle(getString(R.string.desc_t9_title))
					.setContentText(getString(R.string.desc_t9_detail))
					.setTarget(new ViewTarget(m_dialPad)).build();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
