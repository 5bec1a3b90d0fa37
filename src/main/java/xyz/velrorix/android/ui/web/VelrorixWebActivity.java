package xyz.velrorix.android.ui.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import xyz.velrorix.android.ui.VelroRixBaseActivity;
import xyz.velrorix.android.ui.widget.VelroRixCommonTitleBar;

/**
 * 打开一个网页(用户协议、隐私政策): 标题栏 + WebView
 */
public class VelrorixWebActivity extends VelroRixBaseActivity {

    private static final String KEY_URL = "key_url";

    private WebView webView;

    public static void start(Activity activity, String url) {
        Intent intent = new Intent(activity, VelrorixWebActivity.class);
        intent.putExtra(KEY_URL, url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        VelroRixCommonTitleBar titleBar = new VelroRixCommonTitleBar(this);
        titleBar.setLeftBack(this);
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        String url = getIntent().getStringExtra(KEY_URL);
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
