/*
 * A generic web page screen: the back icon finishes it, "ActivityType" gives the title, and the
 * URL comes from "type_url" or, when that is null or empty, from SdkServiceInfoManager's H5 URL
 * for the same title. When neither gives a URL, the activity shows 页面暂未开放 and closes before it
 * sets the title or loads anything.
 */
package com.galratro.newui.webview;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galratro.core.manager.SdkServiceInfoManager;
import com.galratro.core.res.UIManager;
import com.galratro.core.utils.LogUtil;
import com.galratro.core.utils.UiUtil;
import com.galratro.core.webview.BaseWebView;

/**
 * Web page titled by the "ActivityType" extra. It loads "type_url", or else the H5 page that the
 * init config names for that title.
 */
public class CommonWebviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(UIManager.getLayout(this, "zk_activity_common_webview"));
        TextView title = findViewById(UIManager.getID(this, "zk_common_webview_title"));
        ImageView back = findViewById(UIManager.getID(this, "zk_common_webview_back"));
        BaseWebView webView = findViewById(UIManager.getID(this, "zk_common_webview"));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String activityType = getIntent().getStringExtra("ActivityType");
        String url = getIntent().getStringExtra("type_url");
        // The fallback is keyed by the title string, for example 用户协议 when ProtocolManager opened
        // the page with an empty stored URL.
        if (TextUtils.isEmpty(url)) {
            url = SdkServiceInfoManager.getInstance().getH5Url(activityType);
        }
        LogUtil.d("===CommonWebviewActivity", activityType + " " + url);
        // Checked again because the fallback lookup can also give null or an empty string.
        if (TextUtils.isEmpty(url)) {
            UiUtil.showShortToast(this, "页面暂未开放");
            finish();
            // The return keeps loadUrl from running on an activity that is already finishing.
            return;
        }
        title.setText(activityType);
        webView.loadUrl(url);
    }
}
