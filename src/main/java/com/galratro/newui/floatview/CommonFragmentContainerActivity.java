/*
 * Picks the page from the "type" extra and calls the three hooks from onCreate. Any exception from
 * them closes the activity with a toast. The bind-phone types open the tip and add no fragment. An
 * unknown type finishes at once.
 */
package com.galratro.newui.floatview;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galratro.core.common.bean.UnionUserInfo;
import com.galratro.core.usercenter.UserManager;
import com.galratro.core.utils.UiUtil;
import com.galratro.invoke.InvokeUi;
import com.galratro.newui.base.BaseFragmentActivity;

/**
 * Hosts the user-centre pages, picked by the "type" extra: "用户中心", "修改密码", "实名认证";
 * "手机绑定" and "换绑手机" show the bind-phone tip as opened from the user centre. The fragments
 * read their other extras from this activity's intent.
 */
public class CommonFragmentContainerActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception from the hooks, such as a missing layout resource, ends in a toast and
        // finish().
        try {
            initView();
            initVariable();
            initListener();
        } catch (Exception e) {
            e.printStackTrace();
            UiUtil.showShortToastOnUiThread(this, "资源加载出现问题，请退出重试");
            finish();
        }
    }

    @Override
    protected void initView() {
        String type = getIntent().getStringExtra("type");
        Fragment fragment;
        if ("用户中心".equals(type)) {
            fragment = new UserCenterFragment();
        } else if ("修改密码".equals(type)) {
            fragment = new ResetPassFragment();
        } else if ("实名认证".equals(type)) {
            fragment = new RnCertificationFragment();
        } else if ("手机绑定".equals(type) || "换绑手机".equals(type)) {
            // Returns before any fragment is committed, so this activity shows no page of its own
            // for these two types.
            UnionUserInfo userInfo = UserManager.getInstance().getUserInfo();
            new InvokeUi().invokeBindPhoneOnly(this, userInfo.getAccess_token(), userInfo.getUnion_user_id());
            return;
        } else {
            // A missing or unknown type closes the activity at once.
            finish();
            return;
        }
        // Replaces into android.R.id.content, the window's root content view, so no setContentView
        // call is needed.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    protected void initVariable() {
    }

    @Override
    protected void initListener() {
    }
}
