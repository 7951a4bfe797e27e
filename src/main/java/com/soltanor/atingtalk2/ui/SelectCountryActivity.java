/*
 * Shows a country picker list: a recent-countries section first, then every entry of the country
 * code list grouped under first-letter headers. Tapping a country stores it as recent, sends the
 * country string to the static observable, drops all its observers and closes the screen. The
 * alphabet bar scrolls to the first header that starts with the touched letter, and a showcase
 * hint for that bar is posted once onCreate has finished. Callers start it through jump with an
 * optional bundle that can hold a title and the can_back flag.
 */
package com.soltanor.atingtalk2.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soltanor.atingtalk2.R;
import com.soltanor.atingtalk2.observers.BaseObservable;
import com.soltanor.atingtalk2.prefs.AtingTalkPrefManager;
import com.soltanor.atingtalk2.utils.CountryCodeUtils;
import com.soltanor.atingtalk2.utils.ShowCaseViewUtils;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import java.util.ArrayList;
import java.util.List;

public class SelectCountryActivity extends SwipeBackActivity {
    final public static String TITLE = "title";
    final public static String CAN_BACK = "can_back";
    private ListView listView;
    private CountryCodeUtils ccu;
    private AtingTalkPrefManager pref;
    /**
     * Defaults to true; when false the back button is hidden and the system back press is ignored.
     */
    private boolean canBack = true;
    /**
     * Static, so every instance shares it: a subscriber registers before launching the screen, and
     * the observers are cleared after a pick and again in onDestroy, so each registration serves
     * one pick at most.
     */
    public static BaseObservable observable = new BaseObservable();
	/**
	 * Intent extra key under which jump stores the caller's option bundle.
	 */
	final public static String OPTION_DATA = "data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle data = getIntent().getBundleExtra(OPTION_DATA);
        if(data != null) {
            // getBoolean returns false for a missing key, so a bundle without CAN_BACK locks the
            // screen; only a missing bundle keeps the default true.
            canBack = data.getBoolean(CAN_BACK);
        }

        ccu = new CountryCodeUtils(this);
        pref = new AtingTalkPrefManager(this);

        // A missing bundle or missing title falls back to the default prompt string.
        String title = data != null ? data.getString(TITLE) : null;
        TextView nav_title = (TextView) this.findViewById(R.id.nav_title);
        if(title == null) {
            nav_title.setText(R.string.pls_select_country_dial);
        }else{
            nav_title.setText(title);
        }

        if(canBack == false) {
            // INVISIBLE rather than GONE keeps the button's space in the navigation bar.
            this.findViewById(R.id.nav_back).setVisibility(View.INVISIBLE);
        }else{
            this.findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SelectCountryActivity.this.finish();
                }
            });
        }

        listView =(ListView) findViewById(R.id.listView);

        ArrayList<Data> datalist = new ArrayList<SelectCountryActivity.Data>();
        List<String> recentCountry = getRecentCountry();

        datalist.add(new Data(Data.TYPE_TITLE_1, getString(R.string.interest_cr)));

        // With no recent countries, the section holds the single device country.
        if(recentCountry == null || recentCountry.isEmpty() == true) {
            datalist.add(new Data(Data.TYPE_ITEM_1, ccu.getDeviceCountry()));
        }else {
            // Walks the stored list backwards, so the last stored entry is shown first; stored [A,
            // B, C] is listed as C, B, A.
            for(int i=recentCountry.size()-1;i>=0;i--) {
                final String s = recentCountry.get(i);
                datalist.add(new Data(Data.TYPE_ITEM_1, s));
            }
        }

        datalist.add(new Data(Data.TYPE_TITLE_1, getString(R.string.all_cr)));

        // A header row is added whenever an entry's first character differs from the previous
        // entry's; "Albania", "Algeria", "Belgium" gives A, Albania, Algeria, B, Belgium, so a
        // list not ordered by first letter would repeat headers.
        String lastFirstAlpha = null;
        for(String s: ccu.countryCodeList) {
            String firstAlpha = s.substring(0, 1);
            if(!firstAlpha.equals(lastFirstAlpha)) {
                lastFirstAlpha = firstAlpha;
                datalist.add(new Data(Data.TYPE_TITLE_2, firstAlpha));
            }
            datalist.add(new Data(Data.TYPE_ITEM_1, s));
        }

        Data[] datas = new Data[datalist.size()];
        datalist.toArray(datas);

        ListAdapter adapter = new SelectCountryListAdapter(datas);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Data data = (Data)listView.getItemAtPosition(position);
                // Only country rows react to taps; the two kinds of header row are ignored.
                if(data.type == Data.TYPE_ITEM_1) {
                    final String country = data.data;
                    pref.addRecentCountries(data.data);
                    // The changed flag is set first so that the notification which follows is
                    // delivered to the registered observers.
                    observable.setChanged();
                    observable.notifyObservers(country);
                    // Removing every observer right after notifying makes the subscription
                    // one-shot; the next caller must register again.
                    observable.deleteObservers();
                    SelectCountryActivity.this.finish();
                }
            }
        });

        alphaScrollbar = (AlphabetScrollBar)findViewById(R.id.country_alphabetscrollbar);
        alphaScrollbar.setTextView((TextView)findViewById(R.id.country_letter_notice));
        alphaScrollbar.setOnTouchBarListener(new AlphabetScrollBar.OnTouchBarListener() {
            @Override
            public void onTouch(final String letter) {
                // "#" jumps to the very top, the recent-countries title.
                if(letter.equals("#")) {
                    listView.setSelection(0);
                }else {
                    ListAdapter listAdapter= listView.getAdapter();
                    int count = listAdapter.getCount();
                    int index = -1;
                    // Linear scan for the first letter header starting with the touched letter; a
                    // letter with no header leaves the list where it is.
                    for(int i=0;i<count;i++) {
                        Data item = (Data)listAdapter.getItem(i);
                        if(item.type == Data.TYPE_TITLE_2 && item.data.startsWith(letter)) {
                            index = i;
                            break;
                        }
                    }
                    if(index != -1) {
                        listView.setSelection(index);
                    }
                }
            }
        });

        // Posting to the main thread's queue runs the showcase after onCreate returns rather than
        // during it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                showCaseViewFindCountry();
            }
        });
    }

    private List<String> getRecentCountry() {
        return pref.getRecentCountries();
    }

    @Override
    protected void onDestroy() {
        // Also clears observers when the screen closes without a pick, so nothing stays registered
        // on the static observable.
        observable.deleteObservers();
        super.onDestroy();
    }

    /**
     * The bundle may be null, in which case the default title is used and back stays allowed.
     */
    public static void jump(Context ctx, Bundle data) {
        Intent intent = new Intent(ctx, SelectCountryActivity.class);
        intent.putExtra(OPTION_DATA, data);
        ctx.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // With canBack false the back press is dropped and the screen stays open.
        if(canBack == true) {
            super.onBackPressed();
        }
    }

    /**
     * Adapter over a fixed array; getItemViewType returns the Data type constants 0 to 2 directly,
     * so any new type must stay below getViewTypeCount.
     */
    class SelectCountryListAdapter extends BaseAdapter {
        private Data data[] = null;

        public SelectCountryListAdapter(Data data[]) {
            this.data = data;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            Data item = (Data)getItem(position);
            return item.type;
        }

        @Override
        public int getCount() {
            return data.length;
        }

        @Override
        public Object getItem(int position) {
            return data[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder itemViewHolder = null;
            Title1ViewHolder title1ViewHolder = null;
            Title2ViewHolder title2ViewHolder = null;

            Data item = (Data)getItem(position);
            int type = getItemViewType(position);

            // ListView only hands back a recycled view of the same view type, so the tag cast
            // matches the holder made for that type.
            if(convertView != null){
                switch(type){
                    case Data.TYPE_ITEM_1:
                        itemViewHolder = (ItemViewHolder) convertView.getTag();
                        break;

                    case Data.TYPE_TITLE_1:
                        title1ViewHolder = (Title1ViewHolder) convertView.getTag();
                        break;

                    case Data.TYPE_TITLE_2:
                        title2ViewHolder = (Title2ViewHolder) convertView.getTag();
                        break;
                }
            }else{
                switch(type){
                    case Data.TYPE_ITEM_1:
                        convertView = LayoutInflater.from(SelectCountryActivity.this.getBaseContext()).inflate(android.R.layout.simple_list_item_1, null);
                        TextView view = (TextView)convertView.findViewById(android.R.id.text1);
                        itemViewHolder = new ItemViewHolder();
                        itemViewHolder.text = view;
                        convertView.setTag(itemViewHolder);
                        break;

                    case Data.TYPE_TITLE_1:
                        convertView = LayoutInflater.from(SelectCountryActivity.this.getBaseContext()).inflate(R.layout.item_title1, null);
                        convertView.setOnClickListener(null);
                        TextView view1 = (TextView)convertView.findViewById(R.id.title1);
                        title1ViewHolder = new Title1ViewHolder();
                        title1ViewHolder.text = view1;
                        convertView.setTag(title1ViewHolder);
                        break;

                    case Data.TYPE_TITLE_2:
                        convertView = LayoutInflater.from(SelectCountryActivity.this.getBaseContext()).inflate(R.layout.item_title2, null);
                        convertView.setOnClickListener(null);
                        TextView view2 = (TextView)convertView.findViewById(R.id.title2);
                        title2ViewHolder = new Title2ViewHolder();
                        title2ViewHolder.text = view2;
                        convertView.setTag(title2ViewHolder);
                        break;
                }
            }

            switch(type){
                case Data.TYPE_ITEM_1:
                    itemViewHolder.text.setText(item.data);
                    break;

                case Data.TYPE_TITLE_1:
                    title1ViewHolder.text.setText(item.data);
                    break;

                case Data.TYPE_TITLE_2:
                    title2ViewHolder.text.setText(item.data);
                    break;
            }
            return convertView;
        }
    }

    private AlphabetScrollBar alphaScrollbar;

    class ItemViewHolder{
        TextView text;
    }

    class Title1ViewHolder{
        TextView text;
    }

    class Title2ViewHolder{
        TextView text;
    }

    /**
     * One list row: type is one of the three constants, and data is the country string for items
     * or the section title or letter for headers.
     */
    class Data
    {
        final static int TYPE_ITEM_1 = 0;
        final static int TYPE_TITLE_1 = 1;
        final static int TYPE_TITLE_2 = 2;

        int type = 0;
        String data;

        public Data(int type, String data){
            this.type = type;
            this.data = data;
        }
    }

    /**
     * Any failure while building the hint is only printed; the picker works without it.
     */
    protected void showCaseViewFindCountry() {
        try {
            final View target = alphaScrollbar;
            final ViewTarget viewTarget = new ViewTarget(target);
            final ShowcaseView.Builder showCaseViewBuilder = ShowCaseViewUtils.getInitShowCaseInsideBuilder(this, R.string.desc_find_country_title);
            showCaseViewBuilder.setContentTitle(getString(R.string.desc_find_country_title))
                    .setContentText(getString(R.string.desc_find_country_detail)).setTarget(viewTarget).build();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Layout resource used for this screen's content, which holds the navigation bar, the list and
     * the alphabet bar.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.listview_with_nav_layout;
    }
}
