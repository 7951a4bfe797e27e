/*
 * Side menu fragment showing the user's photo, signature, name, balance and current country code,
 * with entries for changing country, feedback, profile, recharge, update check, help, share and
 * free credit. User info comes from UserInfoController: the cached value is shown on start, then
 * an observer is attached and a server sync started, and the observer is removed on stop. The
 * country code label follows CountryCodeUtils.observable from view creation until onDestroyView.
 * When the host calls onVisible, a showcase hint points at the user name.
 */
package com.soltanor.atingtalk2.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltanor.atingtalk2.R;
import com.soltanor.atingtalk2.controller.UserInfoController;
import com.soltanor.atingtalk2.observers.BaseObservable;
import com.soltanor.atingtalk2.observers.BaseObserver;
import com.soltanor.atingtalk2.prefs.AtingTalkPrefManager;
import com.soltanor.atingtalk2.shop.ShopDialogActivity;
import com.soltanor.atingtalk2.utils.ContactUtils;
import com.soltanor.atingtalk2.utils.CountryCodeUtils;
import com.soltanor.atingtalk2.utils.ShowCaseViewUtils;
import com.soltanor.atingtalk2.webapi.Request;
import com.soltanor.atingtalk2.webapi.result.UserInfo;
import com.soltanor.csip.utils.PreferencesProviderWrapper;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.syrerix.debuglog.DebugLog;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.Observer;

public class SlideMenuFragment extends Fragment implements OnFragmentVisible {
    private ImageView userPhoto;
    private TextView userSign;
    private TextView userName;
    private TextView balance;
    private TextView countryCodeValue;
    private AtingTalkPrefManager pref;
    private View btnShare;
    private UserInfo userInfo;
    private View layout;
    /**
     * Set when the user cancels the progress dialog; the update callback checks it to stay silent.
     */
    private boolean cancelCheckUpdate = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        pref = new AtingTalkPrefManager(getActivity());
        layout = inflater.inflate(R.layout.slide_menu_layout, null);
        userPhoto = (ImageView) layout.findViewById(R.id.user_photo);
        userSign = (TextView) layout.findViewById(R.id.user_sign);
        userName = (TextView) layout.findViewById(R.id.user_name);
        btnShare = layout.findViewById(R.id.show_share);
        balance = (TextView) layout.findViewById(R.id.menu_balance);
        countryCodeValue = (TextView)layout.findViewById(R.id.menu_cc);

        // Paired with the removal in onDestroyView, so the label is only updated while the view
        // exists.
        CountryCodeUtils.observable.addObserver(countryCodeValueObserver);

        layout.findViewById(R.id.btn_setting_cc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CountryCodeUtils ccu = new CountryCodeUtils(SlideMenuFragment.this.getActivity());
                // The callback only sends the new code to the server; the label is not set here
                // and changes when CountryCodeUtils.observable notifies.
                ccu.buildSelectCountryCodeUI(new SelectCountryCodeCallback() {
                    @Override
                    public void run(String code, String abbr, String country) {
                        Request rq = new Request(SlideMenuFragment.this.getActivity(), "update-user-info");
                        rq.set("User[country_code]", code);
                        // Sent with no response handler, so success or failure is not reported
                        // here.
                        rq.send(null);
                    }
                });
            }
        });

        (layout.findViewById(R.id.layout_feedback)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ConversationDetailActivity.class);

                // The default feedback conversation's id is handed to the detail screen as
                // "conversation_id".
                FeedbackAgent agent = new FeedbackAgent(getActivity());
                final String conversationId = agent.getDefaultConversation().getId();

				intent.putExtra("conversation_id", conversationId);
				startActivity(intent);
			}

        });


        (layout.findViewById(R.id.user_info)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserInfoSettingActivity.class);
                startActivity(intent);
            }
        });

        (layout.findViewById(R.id.btn_recharge_layout)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShopDialogActivity.jumpTo(getActivity());
            }
        });

        (layout.findViewById(R.id.layout_update)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final ProgressDialog pd = new ProgressDialog(getActivity());
                // Reset on every check so a cancel from an earlier check does not hide this
                // result.
                cancelCheckUpdate = false;
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        cancelCheckUpdate = true;
                    }
                });
                pd.setMessage(getActivity().getString(R.string.checking));
                pd.show();
                // The listener is held statically by UmengUpdateAgent; the callback clears it
                // first so it does not fire again for a later check started elsewhere.
                UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                    @Override
                    public void onUpdateReturned(int updateStatus, UpdateResponse updateResponse) {
                        UmengUpdateAgent.setUpdateListener(null);
                        // A fragment that has left its activity has nowhere to show the result.
                        if(getActivity() == null) {
                            return;
                        }
                        // The dialog is only cancelled while the activity is not finishing.
                        if(getActivity().isFinishing() == false) {
                            if(pd != null && pd.isShowing()) {
                                pd.cancel();
                            }
                        }
                        // The result is dropped after a user cancel, though the dialog is still
                        // closed above.
                        if(cancelCheckUpdate) {
                            return;
                        }
                        final Context mContext = getActivity();
                        // Status 0 opens the update dialog, 1 shows the no-new-version toast, 3
                        // shows the timeout toast; any other status shows nothing.
                        switch(updateStatus) {
                            case 0:
                                UmengUpdateAgent.showUpdateDialog(mContext, updateResponse);
                                break;
                            case 1:
                                Toast.makeText(mContext, mContext.getString(R.string.nonewver), Toast.LENGTH_SHORT).show();
                                break;
                            case 3:
                                Toast.makeText(mContext, mContext.getString(R.string.update_timeout), Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                });
                UmengUpdateAgent.forceUpdate(getActivity());
            }
        });

        layout.findViewById(R.id.layout_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Showcase records are cleared before help mode starts; help mode is only entered
                // when the host is MainActivity.
                ShowCaseViewUtils.clear(getActivity());
                Activity act = getActivity();
                if(act instanceof MainActivity) {
                    ((MainActivity)act).enterHelpMode();
                }
            }
        });

        layout.findViewById(R.id.user_photo).setClickable(false);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareDialogActivity.jumpTo(getActivity());
            }
        });


        layout.findViewById(R.id.btn_get_free_credit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetFreeCreditDialogActivity.jumpTo(getActivity());
            }
        });

        // Fills the label once at creation, before any notification arrives.
        updateCountryCodeView();

        return layout;
    }

    private Observer countryCodeValueObserver = new BaseObserver() {

        @Override
        public void update(BaseObservable observable, Object data) {
            updateCountryCodeView();
        }

    };

    /**
     * Looks up the locally stored abbreviation in the country list; if it is not found (-1) the
     * label keeps its previous text.
     */
    protected void updateCountryCodeView() {
        CountryCodeUtils ccu = new CountryCodeUtils(getActivity());
        int nIdx = ccu.findIndexByAbbr(ccu.getLocalCountryCodeAbbr());
        if(nIdx != -1) {
            countryCodeValue.setText(ccu.countryCodeList[nIdx]);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            PreferencesProviderWrapper providerWrapper = new PreferencesProviderWrapper(getActivity());
            // Once the free-credit preference is true the free-credit entry is hidden; any error
            // here is only printed.
            boolean hasCredit = providerWrapper.getPreferenceBooleanValue(AtingTalkPrefManager.HAS_FB_CREDIT, false);
            if(hasCredit == true) {
                layout.findViewById(R.id.btn_get_free_credit).setVisibility(View.GONE);
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DebugLog.i("user info fragemnt start");
        // The cached info is shown at once; the observer is attached before the sync starts so its
        // result is not missed.
        userInfo = UserInfoController.getInstance().getUserInfo();
        displayUserInfo();
        UserInfoController.getInstance().addObserver(userInfoObserver);
        UserInfoController.getInstance().syncUserInfoFromServer();
    }

    private Observer userInfoObserver = new BaseObserver() {

        @Override
        public void update(BaseObservable observable, Object data) {
            // The notified value is taken as the latest UserInfo and redrawn.
            userInfo = (UserInfo) data;
            displayUserInfo();
        }
    };

    private void displayUserInfo() {
        // Nothing is drawn until some user info exists.
        if (userInfo == null) {
            return;
        }
        // An empty signature leaves the view's existing text in place.
        if (!"".equals(userInfo.getSign())) {
            this.userSign.setText(userInfo.getSign());
        }
        userName.setText(pref.getUsername());
        // Balance shown with three decimals: 1.5 becomes "$1.500".
        balance.setText(String.format("$%.3f", userInfo.getBalnace()));
        DebugLog.i("display user photo:" + userInfo.getPhotoURL());
        ContactUtils.displayContactPhoto(getActivity(), userInfo.getPhotoURL(), userPhoto);
    }

    @Override
    public void onStop() {
        super.onStop();
        DebugLog.i("user info fragemnt stop");
        // Paired with the subscription in onStart, so updates only reach a started fragment.
        UserInfoController.getInstance().deleteObserver(userInfoObserver);
    }

    @Override
    public void onDestroyView() {
        CountryCodeUtils.observable.deleteObserver(countryCodeValueObserver);
        super.onDestroyView();
    }

    /**
     * Any failure while building the hint is only printed.
     */
    protected void showCaseViewFreeCall() {
        try {
            final View target = userName;
            final ViewTarget viewTarget = new ViewTarget(target);
            final ShowcaseView.Builder showCaseViewBuilder = ShowCaseViewUtils.getInitShowCaseInsideBuilder(getActivity(), R.string.desc_free_call_title);
            showCaseViewBuilder.setContentTitle(getString(R.string.desc_free_call_title))
                    .setContentText(getString(R.string.desc_free_call_detail)).setTarget(viewTarget).build();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the host when this menu becomes visible, which triggers the free-call hint.
     */
    @Override
    public void onVisible() {
        showCaseViewFreeCall();
    }
}
