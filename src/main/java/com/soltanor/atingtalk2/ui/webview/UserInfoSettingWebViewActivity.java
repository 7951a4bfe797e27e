/*
 * Shows the user-info editing page: it loads the authenticated changeUserInfoUI request URL under
 * a fixed title, and Back never steps through page history.
 */
package com.soltanor.atingtalk2.ui.webview;

import com.soltanor.atingtalk2.webapi.Request;

public class UserInfoSettingWebViewActivity extends BaseWebViewActivity {

    @Override
    public boolean isCanGoBack() {
        return false;
    }

    @Override
    public String getUrl() {
        return new Request(this, "changeUserInfoUI").getUrlWithAuth();
    }
    @Override
    public String getWebViewTitle() {
        return "编辑资料";
    }
}
