/*
 * Shows a page in a WebView with JavaScript and DOM storage on and forwards location events from
 * EventBus into that page. The activity registers with EventBus in onCreate and unregisters in
 * onDestroy, so events reach it only while it is alive. Each location event becomes a call to the
 * page's setLocation function.
 */
package com.dorrazo.name.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.location.BDLocation;
import com.dorrazo.name.JsCall;
import com.dorrazo.name.R;
import com.dorrazo.name.WebLocationBean;
import com.dorrazo.name.bean.message.MessageEvent;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 显示 title 标题、加载 url 的网页，页面可经 jsCall 调用 {@link JsCall}
 */
public class WebViewActivity extends Activity {
    private WebView mWebView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitle(getIntent().getStringExtra("title"));
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
        mWebView = findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.addJavascriptInterface(new JsCall(this, this), "jsCall");
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an outside browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra("url"));
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering before destroy stops a late event from calling loadUrl on a destroyed
        // WebView.
        EventBus.getDefault().unregister(this);
        mWebView.destroy();
    }

    /**
     * MAIN delivers on the UI thread, where WebView calls have to be made.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.getMessageType() == MessageEvent.MessageType.LOCATION) {
            BDLocation location = (BDLocation) event.getMessageData();
            if (location != null) {
                WebLocationBean bean = new WebLocationBean();
                bean.setLat(location.getLatitude());
                bean.setLng(location.getLongitude());
                // Gson serialises the bean to JSON, and that JSON is inlined as an object literal,
                // so setLocation receives an object, not a string.
                mWebView.loadUrl("javascript:setLocation(" + new Gson().toJson(bean, WebLocationBean.class) + ")");
            }
        }
    }
}
