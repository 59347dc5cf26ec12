/*
 * Opens a URL in an embedded WebView with a progress bar and a title taken from the caller or,
 * failing that, from the page. gotoActivity checks the context and URL and passes both as extras.
 * onCreate installs the WebView clients in loadHtml before getBundle loads the URL, so the first
 * page already reports its progress and title. Back and the View-based finish step back through
 * the WebView history and close the screen only when there is no history left.
 */
package com.belredor.smart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.belredor.smart.R;
import com.belredor.smart.util.LogUtil;
import com.belredor.smart.util.ToastUtil;

public class WebActivity extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;

    private String title;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initView();
        loadHtml();
        getBundle();
    }

    public static void gotoActivity(Context context, String url) {
        // A null title makes onReceivedTitle use the page's own title.
        gotoActivity(context, null, url);
    }

    /**
     * context：上下文，必传。
     * title: 页面标题。为空，则使用html内容里的title。
     * url: 网页地址，必传。
     */
    public static void gotoActivity(Context context, String title, String url) {
        if (context == null) {
            LogUtil.i("context == null");
            ToastUtil.show("参数有误，无法加载！");
            return;
        }

        // An empty or null URL is refused with a toast; the title may be empty.
        if (TextUtils.isEmpty(url)) {
            ToastUtil.show("网址有误，无法加载！");
            return;
        }

        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    private void getBundle() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The extras are expected to exist, since gotoActivity always adds both keys; title can
        // still be null after this.
        title = bundle.getString("title", null);
        url = bundle.getString("url", null);
        LogUtil.i("WebActivity收到 title:" + title + " url:" + url);
        if (!TextUtils.isEmpty(title)) {
            setWebTitle(title);
        }
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    private void setWebTitle(String title) {
        // Titles over 8 characters are cut to 6 plus an ellipsis: a 10-character title becomes its
        // first 6 characters followed by ..., while an 8-character title is kept whole.
        if (title.length() > 8) {
            title = title.substring(0, 6) + "...";
        }
        setTitle(title);
    }

    private void initView() {
        setTitle("");
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
    }

    private void loadHtml() {
        webView.getSettings().setJavaScriptEnabled(true);
        // Pages are always loaded from the network rather than the cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView itself load every link, which keeps navigation
                // inside this screen.
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides only at 100 and shows again when a new load reports less.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String titleHtml) {
                LogUtil.i("****** title:" + titleHtml);
                // 如果传参设置过了标题，则不需要再设置标题。
                if (!TextUtils.isEmpty(title)) {
                    return;
                }
                // With no title passed, an empty page title falls back to the app name.
                if (!TextUtils.isEmpty(titleHtml)) {
                    setWebTitle(titleHtml);
                } else {
                    setTitle(getString(R.string.app_name));
                }
            }
        });

    }

    @Override
    public void finish(View view) {
        webViewGoBack();
    }

    @Override
    public void onBackPressed() {
        webViewGoBack();
    }

    private void webViewGoBack() {
        // With no history left, the activity finishes, so Back on the first page closes the
        // screen.
        if (webView.canGoBack()) {
            webView.goBack();// 返回上一页面
        } else {
            finish();
        }
    }
}
