/*
 * Shows the URL passed in the intent inside a WebView, with a title bar and a progress bar.
 * getIntentData reads the url and title extras into fields and initUi looks up the views.
 * initWebView then attaches the two client objects, enables JavaScript, DOM storage and zoom,
 * turns off the cache and loads the URL. The WebViewClient shows and hides the progress bar around
 * each page load and blocks one fixed address. The WebChromeClient shows JS alerts as dialogs,
 * uses the page title when no title extra was given, and updates the progress value. The back key
 * and the title-bar back view step back through the WebView history before closing the activity.
 */
package com.valmero.bitmore;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.wmore.app.R;
import com.valmero.bitmore.activities.BaseActivity;
import com.valmero.bitmore.utils.LogUtil;
import com.valmero.bitmore.utils.StringUtils;

public class MyWebViewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys that callers use to pass the page address and an optional fixed title.
     */
    public static final String PARAM_URL = "url";
    public static final String PARAM_TITLE = "title";
    private WebView webView;
    private ProgressBar progressBar;
    private String mUrl, mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_webview);
    }

    @Override
    protected void initUi() {
        super.initUi();
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        // A title passed as an extra takes priority over the page's own title, and onReceivedTitle
        // checks the same field. It only shows here if getIntentData has already filled mTitle.
        if (StringUtils.isNotEmpty(mTitle)) {
            titleTv.setText(mTitle);
        }
    }

    @Override
    protected void initListener() {
        // Sends the title-bar back view through goBack, so it behaves the same way as the system
        // back key.
        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    @Override
    protected void doConfig() {

    }

    @Override
    protected void initData() {
        super.initData();
        initWebView();
    }


    @Override
    protected void getIntentData() {
        mUrl = getIntent().getStringExtra(PARAM_URL);
        mTitle = getIntent().getStringExtra(PARAM_TITLE);
    }

    /**
     * This field is built when the activity is constructed but refers to progressBar, which is
     * only assigned in initUi. That is safe only because its callbacks run after loadUrl.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("WebViewLog", "拦截url:" + url);
            // This is an exact string match, so variants of the address, such as https or a
            // missing trailing slash, are not blocked.
            if (url.equals("http://www.google.com/")) {
                Toast.makeText(MyWebViewActivity.this, "国内不能访问google,拦截该url", Toast.LENGTH_LONG).show();
                // Returning true cancels the navigation. The super call returns false, which lets
                // the WebView load the URL itself.
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }
    };
    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setMessage(message).setPositiveButton("确定", null);
            builder.setCancelable(false);
            builder.create().show();
            // The script is released at once rather than when the dialog button is pressed.
            // Returning true stops the WebView from showing its own alert.
            result.confirm();
            return true;
        }

        /**
         * 获取网页标题
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The page title is used only when no title extra was supplied.
            if (!StringUtils.isNotEmpty(mTitle)) {
                titleTv.setText(title);
            }

            Log.i("WebViewLog", "网页标题:" + title);
        }

        /**
         * 加载进度回调
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // newProgress runs from 0 to 100 and fills the bar directly.
            progressBar.setProgress(newProgress);
        }
    };

    /**
     * Needs initUi to have run, so the views exist, and getIntentData to have run, so mUrl is set.
     * mUrl is passed to loadUrl without any check.
     */
    private void initWebView() {
        LogUtil.log("murl->",mUrl);
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        WebSettings mWebSettings = webView.getSettings();
        //如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
        mWebSettings.setJavaScriptEnabled(true);
        // With LOAD_NO_CACHE, every load goes to the network, so pages are always fresh but cannot
        // be used offline.
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebSettings.setSupportZoom(true);//支持缩放
        mWebSettings.setBuiltInZoomControls(true);//设置出现缩放工具 是否使用内置缩放机制
        // 开启DOM storage API功能
        mWebSettings.setDomStorageEnabled(true);

        webView.loadUrl(mUrl);
    }


    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack() {
        // Walks back through the pages visited in the WebView, and closes the activity only when
        // there is no history left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {

    }
}
