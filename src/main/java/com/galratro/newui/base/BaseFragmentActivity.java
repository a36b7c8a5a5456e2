package com.galratro.newui.base;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the SDK's screens that host androidx fragments. Subclasses set their content and call
 * the three hooks themselves.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    protected abstract void initView();

    protected abstract void initVariable();

    protected abstract void initListener();
}
