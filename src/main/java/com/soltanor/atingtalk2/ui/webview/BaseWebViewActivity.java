/*
 * Hosts one WebView page whose URL, title and Back behavior come from the subclass through getUrl,
 * getWebViewTitle and isCanGoBack. onCreate sets up the layout and enables JavaScript with a small
 * script bridge. It installs a chrome client for progress and file uploads, and a view client that
 * keeps links in the view, cancels loads on certificate errors and serves js and css paths from
 * bundled assets. An upload runs in two steps: openFileChooser stores the page's callback in
 * mUploadMessage and starts a picker, then onActivityResult hands back the picked Uri and clears
 * the field.
 */
package com.soltanor.atingtalk2.ui.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.soltanor.atingtalk2.R;
import com.syrerix.debuglog.DebugLog;

import java.io.IOException;
import java.io.InputStream;

public abstract class BaseWebViewActivity extends Activity {

    private WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_layout);
        // The title-bar back button closes the activity outright, unlike the hardware Back key,
        // which may first step back through page history.
        findViewById(R.id.web_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.web_title)).setText(getWebViewTitle());
        mWebView = (WebView) findViewById(R.id.webView1);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Pages reach AndroidInterface as the JavaScript object named android; only methods marked
        // with JavascriptInterface are callable from script.
        mWebView.addJavascriptInterface(new AndroidInterface(), "android");

        // Older WebView versions pass a single Uri to these hidden openFileChooser callbacks
        mWebView.setWebChromeClient(new WebChromeClient() {

            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType,
                                        String capture) {
                DebugLog.i("> 4.1.1 open file");
                openFileChooser(uploadMsg, acceptType);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType) {
                DebugLog.i("3.0+ open file");
                // Only one upload can be pending: while mUploadMessage holds a callback, further
                // requests are ignored until onActivityResult clears it.
                if (mUploadMessage == null) {
                    mUploadMessage = uploadMsg;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    DebugLog.i("accpet type:" + acceptType);
                    i.setType(acceptType);
                    startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
                }
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                DebugLog.i("< 3.0 open file");
                openFileChooser(uploadMsg, "*/*");
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The WebView is made visible and the progress bar hidden only when loading
                // reaches 100, so the page appears finished rather than partly drawn.
                if (newProgress == 100) {
                    findViewById(R.id.progressBar1).setVisibility(View.GONE);
                    mWebView.setVisibility(View.VISIBLE);
                }

                super.onProgressChanged(view, newProgress);
            }
        });
        mWebView.loadUrl(getUrl());
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading every link in this same WebView keeps navigation inside the activity
                // instead of handing URLs to an outside browser.
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onReceivedSslError(WebView view,
                    SslErrorHandler handler, SslError error) {
                // Cancelling stops the load for any certificate error, so such pages are not
                // shown.
                handler.cancel();
            }
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view,
                    String url) {
                try {
                    DebugLog.i("try intercept url " + url);
                    String match_regexp = ".*((/js/.*$)|(/css/.*$))";

                    if (url.matches(match_regexp)) {
                        // serve js/css from the bundled assets instead of the network
                        String repl_regexp = ".*((?=/js/.*$)|(?=/css/.*$))";
                        String localUrl = url.replaceFirst(repl_regexp, "");
                        if (localUrl.length() > 1)
                            localUrl = localUrl.substring(1);
                        // A missing asset makes open throw IOException, which is caught below so
                        // the request falls through to the network.
                        InputStream in = getAssets().open(localUrl);
                        if (in != null) {
                            DebugLog.i("intercept url success! load local :" + localUrl);
                            return new WebResourceResponse(getMimeType(localUrl), "UTF-8", in);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return super.shouldInterceptRequest(view, url);
			}
		});
	}
    /**
     * Picks the content type by suffix: main.js gives text/javascript, style.css gives text/css,
     * and any other name gives text/html.
     */
    protected String getMimeType(String localUrl) {
        if (localUrl.endsWith(".js"))
            return "text/javascript";
        if (localUrl.endsWith(".css"))
            return "text/css";
        return "text/html";
    }

    /**
     * Subclasses return true to let Back step through page history; false sends Back straight to
     * the default handling.
     */
    public abstract boolean isCanGoBack();
    public abstract String getUrl();
    public abstract String getWebViewTitle();
    class AndroidInterface {
        @JavascriptInterface
        public void call() {
            Toast.makeText(BaseWebViewActivity.this, "hello inject~", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack() && isCanGoBack()) {
            mWebView.goBack();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Request code passed with the picker and checked in onActivityResult to recognize its reply.
     */
    protected static final int FILECHOOSER_RESULTCODE = 123;

    private ValueCallback<Uri> mUploadMessage;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILECHOOSER_RESULTCODE || mUploadMessage == null) {
            return;
        }

        Uri result = null;
        // A cancelled picker still reports null so the page's upload request completes; clearing
        // the field afterward lets a new upload start.
        if (data != null && resultCode == Activity.RESULT_OK) {
            result = data.getData();
        }
        mUploadMessage.onReceiveValue(result);
        mUploadMessage = null;
    }

}
