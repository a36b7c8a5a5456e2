package com.galratro.newui.base;

import android.app.Activity;
import android.os.Bundle;

import com.galratro.core.manager.SdkActivityStackManager;
import com.galratro.core.permission.ZKPermissionManager;

/**
 * Base of the SDK's screens: each is pushed onto SdkActivityStackManager, so "the top" of that
 * stack is the screen in front. Subclasses set their content and call the three hooks themselves.
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkActivityStackManager.getInstance().pushActivity(this);
    }

    protected abstract void initView();

    protected abstract void initVariable();

    protected abstract void initListener();

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ZKPermissionManager.getSingleInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
