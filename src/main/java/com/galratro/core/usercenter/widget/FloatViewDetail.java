/*
 * Dialog fragment whose view is built in onCreateView from resources looked up by name, with four
 * buttons that open a page or dismiss. onStart then consumes any pending target. setBaseInfo has
 * to be called before the panel is shown to affect that showing. The target is cleared on first
 * use, so later starts do not open the page again.
 */
package com.galratro.core.usercenter.widget;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.galratro.core.common.bean.UnionUserInfo;
import com.galratro.core.res.UIManager;
import com.galratro.core.usercenter.UserManager;
import com.galratro.newui.dialog.BaseDialogFragment;
import com.galratro.newui.floatview.CommonFragmentContainerActivity;
import com.galratro.newui.floatview.FeedbackActivity;
import com.galratro.newui.floatview.WelfareActivity;
import com.galratro.newui.webview.CommonWebviewActivity;

/**
 * 用户中心面板: shows the account and opens the account centre, welfare and customer service.
 * A target from setBaseInfo (a notification link) opens its page right away: "person" → account
 * centre, "red_package"/"red-packet" → welfare, another http link → that page; else the panel stays.
 * Opening a page closes the panel.
 */
public class FloatViewDetail extends BaseDialogFragment {
    private String account;
    private String userId;
    private String target;

    /**
     * Any of the three may be null or empty; an empty account makes onCreateView fall back to
     * UserManager's user.
     */
    public void setBaseInfo(String account, String userId, String target) {
        this.account = account;
        this.userId = userId;
        this.target = target;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(UIManager.getLayout(mContext, "zk_float_view_detail"), container, false);
        rootView = view;
        TextView tvAccount = view.findViewById(UIManager.getID(mContext, "zk_float_detail_account"));
        TextView tvUid = view.findViewById(UIManager.getID(mContext, "zk_float_detail_uid"));
        // The panel is kept and shown again: without an account from setBaseInfo it shows the
        // player logged in now.
        String shownAccount = account;
        String shownId = userId;
        UnionUserInfo userInfo = UserManager.getInstance().getUserInfo();
        // The logged-in user replaces both values only when no account was given. For example,
        // setBaseInfo(null, "7", null) with a user logged in shows that user's account and id, not
        // 7.
        if (TextUtils.isEmpty(shownAccount) && userInfo != null) {
            shownAccount = userInfo.getUnion_user_account();
            shownId = userInfo.getUnion_user_id();
        }
        tvAccount.setText(TextUtils.isEmpty(shownAccount) ? "未登录" : "账号：" + shownAccount);
        // An empty id leaves this line blank rather than showing a bare label.
        tvUid.setText(TextUtils.isEmpty(shownId) ? "" : "ID：" + shownId);
        width = 300;
        height = 220;

        view.findViewById(UIManager.getID(mContext, "zk_float_detail_user_center")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(userCenterIntent());
            }
        });
        view.findViewById(UIManager.getID(mContext, "zk_float_detail_welfare")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(new Intent(mContext, WelfareActivity.class));
            }
        });
        view.findViewById(UIManager.getID(mContext, "zk_float_detail_service")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(new Intent(mContext, FeedbackActivity.class));
            }
        });
        view.findViewById(UIManager.getID(mContext, "zk_float_detail_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The target is read and then cleared before dispatch, so each target opens at most once,
        // even when the dialog starts again.
        String link = target;
        target = null;
        if (TextUtils.isEmpty(link)) {
            return;
        }
        // Checks run in this order and use contains. A link holding both "person" and
        // "red_package" opens the account centre, and so does an http link that contains "person".
        if (link.contains("person")) {
            open(userCenterIntent());
        } else if (link.contains("red_package") || link.contains("red-packet")) {
            open(new Intent(mContext, WelfareActivity.class));
        } else if (link.startsWith("http")) {
            Intent intent = new Intent(mContext, CommonWebviewActivity.class);
            intent.putExtra("type_url", link);
            open(intent);
        }
    }

    private Intent userCenterIntent() {
        Intent intent = new Intent(mContext, CommonFragmentContainerActivity.class);
        intent.putExtra("type", "用户中心");
        return intent;
    }

    /**
     * Every page opens through here, so the panel is dismissed right after the page is started.
     */
    private void open(Intent intent) {
        mContext.startActivity(intent);
        dismiss();
    }
}
