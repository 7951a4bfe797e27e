/*
 * The app's main screen: a two-page pager (dial pad and contacts) under a tab strip, with a
 * sliding side menu opened by an arrow button. On first launch it opens the welcome screen and
 * finishes. Otherwise it starts background services. With no stored token, it asks the user to
 * confirm a country and then requests a trial account, retrying every 3 seconds while no response
 * arrives. Once credentials exist, init() registers the user for feedback and configures and
 * starts the SIP service. The helpMode flag links enterHelpMode() to the menu's closed listener,
 * so the dial walkthrough shows after the menu has closed.
 */
package com.soltanor.atingtalk2.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.soltanor.atingtalk2.R;
import com.soltanor.atingtalk2.controller.RateController;
import com.soltanor.atingtalk2.controller.SipController;
import com.soltanor.atingtalk2.controller.UserInfoController;
import com.soltanor.atingtalk2.prefs.AtingTalkPrefManager;
import com.soltanor.atingtalk2.prefs.SipDefaultConfig;
import com.soltanor.atingtalk2.service.ContactService;
import com.soltanor.atingtalk2.utils.CountryCodeUtils;
import com.soltanor.atingtalk2.watcher.SyncServiceContactsWatcher;
import com.soltanor.atingtalk2.webapi.Request;
import com.soltanor.atingtalk2.webapi.result.BaseResult;
import com.soltanor.atingtalk2.webapi.result.TrialResult;
import com.gc.materialdesign.widgets.Dialog;
import com.ikimuhendis.ldrawer.DrawerArrowDrawable;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.syrerix.debuglog.DebugLog;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;
import com.umeng.update.UmengUpdateAgent;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends SlidingFragmentActivity implements
		ViewPager.OnPageChangeListener {

	/**
	 * Holds the two page fragments; showCaseViewT9() and onPageSelected() read them back through
	 * getItem().
	 */
	SectionsPagerAdapter mSectionsPagerAdapter;

	ControlScrollViewPager mViewPager;

	private PagerSlidingTabStrip tabs;

	private ImageButton btnMenu;

	private DrawerArrowDrawable menuDrawable;

	private SlideMenuFragment slideMenuFragment;

	/**
	 * Set by enterHelpMode() and cleared by the menu's closed listener once the dial walkthrough
	 * has been shown.
	 */
	private boolean helpMode = false;

	private FeedbackAgent agent;

	private AtingTalkPrefManager pref;

	private Handler mainHandler;

	/**
	 * Set in onDestroy(); checked before the wait dialog is shown or cancelled, because request
	 * callbacks can arrive after the screen is gone.
	 */
	protected boolean isDestroyed;

	private ProgressDialog trialGetUserWaitDialog;
	
	/**
	 * Kept as a field so a failed request can post the same runnable again and onDestroy() can
	 * remove it.
	 */
	private TrialGetUserRunnable trialGetUserRunnable;

	/**
	 * The offset drives the arrow drawable, from 0 (menu closed) to 1 (menu open).
	 */
	public void updateMenuState(float offset) {
		menuDrawable.setProgress(offset);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Contacts are synced again whenever the activity comes back from the stopped state.
		SyncServiceContactsWatcher.getInstance().sync();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		pref = new AtingTalkPrefManager(this);

		if (pref.isFirstEnter()) {
			pref.setNotFirstEnter();

			Intent intent = new Intent(this, WelcomeActivity.class);

			startActivity(intent);

			// Finishing skips all of the setup below, so this instance never sets a content view.
			this.finish();
		} else {

			setContentView(R.layout.activity_main);

			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.update(this);

			UmengUpdateAgent.silentUpdate(this);

			// 日志加密
			AnalyticsConfig.enableEncrypt(true);

			agent = new FeedbackAgent(this);
			agent.sync();

			mainHandler = new Handler();

			Intent intent = new Intent(getApplicationContext(),
					ContactService.class);

			startService(intent);
			
			RateController.getInstance().init(getApplicationContext());
			
			UserInfoController.getInstance(getApplicationContext());

			// Runs before the token check so that a migrated token counts as an existing account.
			pref.replaceOldToken();

			// No account yet: init() is deferred until the trial request succeeds.
			if (pref.getToken() == null) {
				trialGetUserUI();
			} else {

				// The device id is reported only once. The flag is set only on a 200 reply, so a
				// failed report is retried on the next launch.
				if (!pref.hasUUID()) {
					Request rq = new Request(getApplicationContext(),
							"update-user-info");

					rq.set("User[uuid]", getDeviceId_2());
					rq.send(new Request.RequestCallback() {

						@Override
						public void callback(JSONObject result) {
							if (result != null) {
								BaseResult br = new BaseResult();
								try {
									br.initFromJSONObj(result);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if (br.getRetCode() == 200) {
									pref.hasUUID(true);
								}
							}
						}

					});

				}

				// Runs at once, without waiting for the uuid reply above.
				init();
			}

			// The adapter is created after trialGetUserUI(). This works because the dialog's
			// accept callback, which calls showCaseViewT9(), only runs on a later click.
			mSectionsPagerAdapter = new SectionsPagerAdapter(
					getSupportFragmentManager());

			mViewPager = (ControlScrollViewPager) findViewById(R.id.pager);
			mViewPager.setAdapter(mSectionsPagerAdapter);

			tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
			tabs.setViewPager(mViewPager);
			tabs.setOnPageChangeListener(this);

			setTabsValue();

			// set action bar
			btnMenu = (ImageButton) findViewById(R.id.btn_menu);

			// Forcing left-to-right keeps the arrow pointing the same way in every locale.
			menuDrawable = new DrawerArrowDrawable(this) {
				@Override
				public boolean isLayoutRtl() {
					return false;
				}
			};
			btnMenu.setImageDrawable(menuDrawable);

			btnMenu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getSlidingMenu().toggle();
				}

			});

			// Must come after menuDrawable is created, because the menu's scroll and open
			// listeners draw on it.
			initSlideMenu(savedInstanceState);

		}
	}

	class TrialGetUserRunnable implements Runnable {

		private String countryCode;

		public TrialGetUserRunnable(String countryCode) {
			this.countryCode = countryCode;
		}

		@Override
		public void run() {
			trialGetUser(countryCode);
		}

	}

	/**
	 * Asks for the country, shows a non-cancelable wait dialog, then posts the trial request on
	 * the main handler.
	 */
	private void trialGetUserUI() {

		buildSelectCountryCodeUI(new SelectCountryCodeCallback() {

			@Override
			public void run(String countryCode, String countryCodeAbbr,
					String countryName) {
				showCaseViewT9();
				// Show wait dialog.
				trialGetUserWaitDialog = new ProgressDialog(MainActivity.this);
				trialGetUserWaitDialog
						.setMessage(getString(R.string.init_user));
				trialGetUserWaitDialog.setCancelable(false);
				trialGetUserWaitDialog.setCanceledOnTouchOutside(false);

				// Showing a dialog on a finishing or destroyed activity would fail, so it is
				// skipped then.
				if (!isDestroyed && !isFinishing()) {
					trialGetUserWaitDialog.show();
				}

				trialGetUserRunnable = new TrialGetUserRunnable(countryCode);
				
				mainHandler.post(trialGetUserRunnable);
			}
		});

	}

	public void showCaseViewT9() {
		Fragment frag = mSectionsPagerAdapter.getItem(0);

		if (frag instanceof HomeDialFragment) {
			HomeDialFragment hdfrag = (HomeDialFragment) frag;
			hdfrag.showCaseViewT9();
		}
	}

	/**
	 * The dialog shows the device's country in a spinner that cannot be touched. Tapping the row
	 * closes it and opens the full picker with the same callback. Accepting saves the device's
	 * country code and abbreviation, notifies observers of the shared observable, then calls the
	 * callback.
	 */
	public void buildSelectCountryCodeUI(
			final SelectCountryCodeCallback sccc) {
		final CountryCodeUtils countryCodeUtils = new CountryCodeUtils(this);

		final Dialog d = new Dialog(this,
				getString(R.string.pls_select_country_start), null);

		d.setShowCancel(false);

		d.setCancelable(false);
		d.setCanceledOnTouchOutside(false);

		LinearLayout vg = new LinearLayout(this);
		vg.setOrientation(LinearLayout.HORIZONTAL);

		vg.setClickable(true);
		vg.setFocusable(true);

		vg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				d.dismiss();

				countryCodeUtils.buildSelectCountryCodeUI(sccc, true, false,
						getString(R.string.pls_select_country_start));
			}

		});

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		Spinner sp = new Spinner(this);
		sp.setLayoutParams(params);

		String[] strings = { countryCodeUtils.getDeviceCountry() };

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, strings);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp.setAdapter(adapter);

		// With the spinner inert, taps fall through to the row's click listener, which opens the
		// full picker.
		sp.setClickable(false);
		sp.setLongClickable(false);
		sp.setFocusable(false);
		sp.setFocusableInTouchMode(false);

		vg.addView(sp);

		d.setInnerContentView(vg);

		d.setOnAcceptButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String country = countryCodeUtils.getDeviceCountry();
				String abbr = countryCodeUtils.getDeviceCountryCodeAbbr();
				String code = countryCodeUtils.getDeviceCountryCodeValue();

				pref.setCountryCode(code);
				pref.setCountryAbbr(abbr);

				// notifyObservers() delivers nothing unless setChanged() is called first.
				// Observers such as the phone input box reload the local default country.
				CountryCodeUtils.observable.setChanged();
				CountryCodeUtils.observable.notifyObservers();
				
				if (sccc != null) {
					sccc.run(code, abbr, country);
				}
			}

		});

		d.show();
	}

	/**
	 * Sent without auth because no token exists yet. On success all credentials are stored before
	 * init(), which reads them.
	 */
	private void trialGetUser(String strCountryCode) {
		Request rq = new Request(MainActivity.this, "trial");

		rq.set("access-token", "YOUR_ACCESS_TOKEN");
		rq.set("TrialForm[country_code]", strCountryCode);

		rq.set("TrialForm[uuid]", getDeviceId_2());

		rq.sendWithoutAuth(new Request.RequestCallback() {

			@Override
			public void callback(JSONObject result) {
				// A null result means no response arrived. The branch below then retries.
				if (result != null) {
					
					if (!isFinishing() && !isDestroyed) {
						if (trialGetUserWaitDialog != null) {
							if (trialGetUserWaitDialog.isShowing()) {
								trialGetUserWaitDialog.cancel();
							}
						}
					}
					
					TrialResult tr = new TrialResult();
					try {
						tr.initFromJSONObj(result);

						if (tr.getRetCode() == HttpURLConnection.HTTP_OK) {
							pref.setUsername(tr.getUsername());
							pref.setSipPassword(tr.getSipPassword());
							pref.setSipServer(tr.getSipserver());
							pref.setToken(tr.getToken());
							pref.setSipUsername(tr.getSipUsername());
							pref.hasUUID(true);

							init();
						} else {
							// A reply with a non-200 code is only logged. No retry is scheduled,
							// and the account stays unset until the next launch.
							DebugLog.e("try get account failed " + tr.getMsg());

						}

					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					Toast.makeText(MainActivity.this,
							getString(R.string.connection_not_valid),
							Toast.LENGTH_SHORT).show();
					
					// Reposts the same runnable with the same country code after 3000 ms. This
					// repeats until a response arrives or onDestroy() removes it.
					mainHandler.postDelayed(trialGetUserRunnable, 3000);
				}
			}

		});
	}

	/**
	 * Prefixing "" turns a null value into the string "null", so hashCode() never throws. The
	 * UUID's high 64 bits come from the Android id's hash. Its low 64 bits put the device id's
	 * hash in the upper half, ORed with the SIM serial hash. For example, hashes 1 and 2 give a
	 * low word of 0x0000000100000002. The same three inputs always give the same id.
	 */
	private String getDeviceId_2() {
		final TelephonyManager tm = (TelephonyManager) getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice = "" + tm.getDeviceId();
		final String tmSerial = "" + tm.getSimSerialNumber();
		final String androidId = ""
				+ Settings.Secure.getString(
						getContentResolver(),
						Settings.Secure.ANDROID_ID);

		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String deviceId = deviceUuid.toString();

		return deviceId;
	}
	
	/**
	 * Needs the stored credentials and the feedback agent created in onCreate(). Existing feedback
	 * contact data is kept, and only the "User ID" entry is set. The upload runs on a new thread.
	 * The SIP controller is initialised before its account is set and the service started.
	 */
	protected void init() {

		UserInfo info = agent.getUserInfo();

		if (info == null) {
			info = new UserInfo();
		}

		Map<String, String> contact = info.getContact();
		if (contact == null) {
			contact = new HashMap<String, String>();
		}

		contact.put("User ID", pref.getUsername());

		info.setContact(contact);

		agent.setUserInfo(info);

		new Thread(new Runnable() {

			public void run() {
				agent.updateUserInfo();
			}

		}).start();
		
		UserInfoController.getInstance().syncUserInfoFromServer();

		SipController.getInstance().initController(getApplicationContext());

		// Default SIP settings are applied only the first time, so later user changes are not
		// overwritten.
		if (!pref.isAlreadySetup()) {
			SipDefaultConfig.apply(getApplicationContext());
			pref.setAlreadySetup();
		}

		SipController.getInstance().setSipAccountInfo(pref.getSipUsername(),
				pref.getSipPassword(), pref.getSipServer());

		SipController.getInstance().startSipService(getApplicationContext());
	}

	/**
	 * The top bar is ignored for menu swipes. A new menu fragment is added only on a fresh start;
	 * after recreation the restored one is looked up instead of adding a duplicate.
	 */
	private void initSlideMenu(Bundle savedInstanceState) {
		// add menu
		getSlidingMenu().addIgnoredView(findViewById(R.id.top_content));

		setBehindContentView(R.layout.menu_frame);
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();
			slideMenuFragment = new SlideMenuFragment();
			t.replace(R.id.menu_frame, slideMenuFragment);
			t.commit();
		} else {
			slideMenuFragment = (SlideMenuFragment) this
					.getSupportFragmentManager().findFragmentById(
							R.id.menu_frame);
		}
		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

		sm.setOnScrollListener(new SlidingMenu.OnScrollListerner() {

			@Override
			public void onScroll(float offset) {
				menuDrawable.setProgress(offset);
			}

		});
		sm.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

			@Override
			public void onOpened() {
				menuDrawable.setVerticalMirror(false);
				menuDrawable.setProgress(1f);
				// The menu fragment is refreshed every time the menu finishes opening.
				slideMenuFragment.onVisible();
			}

		});
		sm.setOnClosedListener(new SlidingMenu.OnClosedListener() {

			@Override
			public void onClosed() {
				// Showing the walkthrough only after the menu has closed keeps it from appearing
				// behind the menu.
				if (helpMode) {
					showCaseViewT9();
					helpMode = false;
				}
			}

		});
	}

	/**
	 * Sizes are converted to pixels for this screen. At density 2.0, the 4 dp indicator becomes 8
	 * px and the 1 dp underline 2 px.
	 */
	private void setTabsValue() {

		DisplayMetrics dm = getResources().getDisplayMetrics();

		tabs.setUnderlineHeight((int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));

		// 设置Tab Indicator的高度

		tabs.setIndicatorHeight((int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm));

		// 设置Tab标题文字的大小

		tabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 12, dm));

		// 设置Tab Indicator的颜色

		tabs.setIndicatorColorResource(R.color.aqua_dark);

		// 设置Tab文字的颜色

		tabs.setTextColorResource(R.color.white);

		// 取消点击Tab时的背景色

		tabs.setTabBackground(0);

	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		DebugLog.i("on page selected :" + position);
		// On the first page a swipe anywhere can open the menu. On other pages only an edge swipe
		// can, so horizontal swipes reach the pager.
		switch (position) {
		case 0:
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			break;
		default:
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			break;
		}

		// getItem() returns the cached fragment for this position, so onVisible() reaches the
		// instance on screen.
		Fragment frag = mSectionsPagerAdapter.getItem(position);
		if (frag instanceof OnFragmentVisible) {
			OnFragmentVisible visibleFrag = (OnFragmentVisible) frag;

			visibleFrag.onVisible();
		}

	}

	/**
	 * The menu key toggles the side menu instead of opening an options menu.
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		getSlidingMenu().toggle();
		return true;
	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Cached so each position keeps one fragment instance; instantiateItem() replaces them
		 * with restored ones.
		 */
		private HomeDialFragment homeDialFragment;

		private ContactsFragment contactsFragment;

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			Fragment frag = null;

			switch (position) {
			case 0:
				if (homeDialFragment == null) {
					homeDialFragment = new HomeDialFragment();
				}
				frag = homeDialFragment;
				break;
			case 1:
				if (contactsFragment == null) {
					contactsFragment = new ContactsFragment();
				}
				frag = contactsFragment;
				break;

			}

			return frag;

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After a recreation the pager shows the fragments the FragmentManager restored, not
			// new ones from getItem(), so those are the ones kept here.
			Fragment frag = (Fragment) super.instantiateItem(container, position);
			if (frag instanceof HomeDialFragment) {
				homeDialFragment = (HomeDialFragment) frag;
			} else if (frag instanceof ContactsFragment) {
				contactsFragment = (ContactsFragment) frag;
			}
			return frag;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are upper-cased using the device's default locale rules.
			Locale l = Locale.getDefault();
			String title = null;
			switch (position) {
			case 0:
				title = getString(R.string.title_section1).toUpperCase(l);
				break;
			case 1:
				title = getString(R.string.title_section2).toUpperCase(l);
				break;
			}
			return title;
		}

	}

	public ControlScrollViewPager getViewPager() {
		return mViewPager;
	}

	public void showTabs() {
		btnMenu.setVisibility(View.VISIBLE);
		tabs.setVisibility(View.VISIBLE);
	}

	/**
	 * INVISIBLE keeps the views' space in the layout, so the content below does not shift.
	 */
	public void hideTabs() {
		btnMenu.setVisibility(View.INVISIBLE);
		tabs.setVisibility(View.INVISIBLE);
	}

	/**
	 * While the input box is shown, Back acts as its cancel button. Otherwise it opens the home
	 * screen instead of finishing this activity.
	 */
	@Override
	public void onBackPressed() {

		View inputBoxGroup = findViewById(R.id.input_box_group);
		if (inputBoxGroup.isShown()) {
			inputBoxGroup.findViewById(R.id.btn_cancel)
					.performClick();
		} else {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);

			startActivity(intent);
		}
	}

	/**
	 * showContent() closes the menu; the closed listener then sees helpMode and shows the
	 * walkthrough.
	 */
	public void enterHelpMode() {
		SlidingMenu slideMenu = getSlidingMenu();
		if (slideMenu != null) {
			showContent();
		}
		helpMode = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		isDestroyed = true;
		// A pending trial retry would go on firing for a screen that is gone.
		if (mainHandler != null) {
			mainHandler.removeCallbacks(trialGetUserRunnable);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The pause and resume hooks bracket the analytics session for this screen.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		MobclickAgent.onPause(this);
	}
}
