package com.galratro.ts;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.galratro.core.utils.LogUtil;
import com.galratro.core.webview.BaseWebView;

/**
 * Full-screen H5 game page: loads the "entry_point" url, in the orientation given by
 * "screen_mode" (an ActivityInfo.SCREEN_ORIENTATION_* value).
 */
public class H5TsServerGameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(getIntent().getIntExtra("screen_mode", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
        String entryPoint = getIntent().getStringExtra("entry_point");
        LogUtil.d("===H5TsServerGameActivity", entryPoint);
        BaseWebView webView = new BaseWebView(this);
        setContentView(webView);
        webView.loadUrl(entryPoint);
    }
}
