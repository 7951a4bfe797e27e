/*
 * Builds dark-style ShowcaseView tutorial overlays, each shown only once per mark id. The first
 * builder hides on any touch and lets touches reach the views beneath; the second hides only on a
 * touch inside. clear erases the stored marks so overlays can show again.
 */
package com.soltanor.atingtalk2.utils;

import android.app.Activity;

import com.soltanor.atingtalk2.R;
import com.github.amlcurran.showcaseview.ShowcaseView;

public class ShowCaseViewUtils {

    public static ShowcaseView.Builder getInitShowCaseBuilder(Activity act, int mark) {
        return new ShowcaseView.Builder(act, true)
                .setStyle(R.style.ShowcaseView_Dark)
                .hideOnTouchAnyway()
                .singleShot(mark)
                .doNotBlockTouches();
    }

    public static ShowcaseView.Builder getInitShowCaseInsideBuilder(Activity act, int mark) {
        return new ShowcaseView.Builder(act, true)
                .setStyle(R.style.ShowcaseView_Dark)
                .hideOnTouchInside()
                .singleShot(mark);
    }

    public static void clear(Activity act) {
        ShowcaseView.clearStore(act);
    }

}
