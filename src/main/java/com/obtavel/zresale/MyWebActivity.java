/*
 * Shows a web page in a WebView and lets the page send results back to native code through
 * jsBridge. onCreate reads the "URL" and "header" extras, enables JavaScript and DOM storage,
 * registers the bridge and then loads the page. Each bridge method stores its payload in
 * MemoryCache under a fixed key and finishes the activity, so a caller picks the result up from
 * MemoryCache after this screen closes. Back steps through web history before closing.
 */
package com.obtavel.zresale;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtavel.zresale.home.model.ImeiBean;
import com.obtavel.zresale.util.JsonUtils;
import com.obtavel.zresale.util.MemoryCache;

/**
 * 网页容器。extra "URL" 为页面地址，"header" 为标题（没有时用网页标题）。
 * 网页通过 JS 对象 "zresale" 把结果交回原生页面
 */
public class MyWebActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout backLayout;
    private TextView titleView;
    private WebView webView;

    /**
     * 注册到网页的 JS 对象
     */
    public final WebBridge jsBridge = new WebBridge();

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        backLayout = findViewById(R.id.ll_back);
        titleView = findViewById(R.id.tv_title);
        webView = findViewById(R.id.web_view);
        backLayout.setOnClickListener(this);

        // Final so the chrome client below can read it; an empty or missing header lets the page
        // title take over.
        final String header = getIntent().getStringExtra("header");
        titleView.setText(header);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // 页面内跳转留在本 WebView
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (TextUtils.isEmpty(header)) {
                    titleView.setText(title);
                }
            }
        });
        // JavaScript in the page calls the bridge methods on a global object with this name.
        webView.addJavascriptInterface(jsBridge, "zresale");
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_back) {
            // Going through onBackPressed makes the on-screen back area step through web history
            // like the system back key.
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * 网页调用的方法，运行在 JS 线程，结果切回主线程处理
     */
    public class WebBridge {

        /**
         * 选择商品后返回：json 为商品数组（ImeiBean）
         */
        @JavascriptInterface
        public void addGoods(final String json) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The goods list is stored under "Add_Goods_Info" and the page closes right
                    // away, so one selection ends the screen.
                    MemoryCache.put("Add_Goods_Info", JsonUtils.parseArray(json, ImeiBean.class));
                    finish();
                }
            });
        }

        /**
         * 审核完成后返回：result 非空
         */
        @JavascriptInterface
        public void auditDone(final String result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The result string is stored unchanged under "Audit_Result".
                    MemoryCache.put("Audit_Result", result);
                    finish();
                }
            });
        }
    }
}
