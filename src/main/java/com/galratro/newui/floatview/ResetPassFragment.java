/*
 * Change-password form in a fragment. It shows the account from the host activity's "user_name"
 * extra and checks the old, new and repeated new password. It then sends them, with the current
 * user's token and union id, to AccountManager.resetPassword. mContext is set in onAttach, which
 * the fragment lifecycle calls before onCreateView uses it to resolve the layout. initView reads
 * its views from the view saved in onCreateView, so it must run after that. On success the stored
 * password for the account is updated and the host activity is finished.
 */
package com.galratro.newui.floatview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.db.UserDao;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.res.UIManager;
import com.galratro.core.server.account.AccountManager;
import com.galratro.core.usercenter.UserManager;
import com.galratro.core.utils.UiUtil;
import com.galratro.newui.base.BaseFragment;

public class ResetPassFragment extends BaseFragment {
    /**
     * 上下文
     */
    protected Context mContext;
    private AccountManager mAccountManager;
    private TextView tv_user_name;
    private EditText etx_old_pass, etx_new_pass, etx_new_pass_two;
    private Button zk_reset_pwd_btn_submit;
    /**
     * Root view inflated in onCreateView; every findViewById in initView goes through it.
     */
    private View view;
    private String user_name;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(UIManager.getLayout(mContext, "zk_fragment_reset_pass"), container, false);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach precedes onCreateView, so mContext is ready when the layout is resolved.
        mContext = context;
    }

    @Override
    protected void initView() {
        tv_user_name = view.findViewById(UIManager.getID(mContext, "zk_float_btn_account_reset_pass_user_name"));
        etx_old_pass = view.findViewById(UIManager.getID(mContext, "zk_float_btn_account_reset_pass_old_pass"));
        etx_new_pass = view.findViewById(UIManager.getID(mContext, "zk_float_btn_account_reset_pass_new_pass"));
        etx_new_pass_two = view.findViewById(UIManager.getID(mContext, "zk_float_btn_account_reset_pass_new_pass_two"));
        zk_reset_pwd_btn_submit = view.findViewById(UIManager.getID(mContext, "zk_reset_pwd_btn_submit"));

        initData();
    }

    @Override
    protected void initVariable() {

    }

    private void initData() {
        mAccountManager = new AccountManager();

        // The context is cast to Activity to read the launching intent. A missing extra leaves
        // user_name null, and String.format then shows "null".
        Intent intent = ((Activity) mContext).getIntent();
        user_name = intent.getStringExtra("user_name");
        tv_user_name.setText(String.format("您的账号：%s", user_name));
    }

    @Override
    protected void initListener() {
        zk_reset_pwd_btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });
    }

    public void resetPassword() {
        final String oldPass = etx_old_pass.getText().toString();
        final String newPass = etx_new_pass.getText().toString();
        final String newPassTwo = etx_new_pass_two.getText().toString();

        // Each of the three passwords must pass validation on its own before they are compared;
        // the first failure stops here.
        if (!UiUtil.validatePassword(mContext, oldPass)
                || !UiUtil.validatePassword(mContext, newPass)
                || !UiUtil.validatePassword(mContext, newPassTwo)) {
            return;
        }

        // Exact, case-sensitive comparison of the two new entries.
        if (!newPass.equals(newPassTwo)) {
            UiUtil.showShortToast(mContext, "输入的两次密码不一致");
            return;
        }

        final UserInfo userInfo = new UserInfo();
        userInfo.setUserAccount(user_name);
        userInfo.setPassword(oldPass);
        userInfo.setNewPassword(newPass);
        userInfo.setToken(UserManager.getInstance().getUserInfo().getAccess_token());
        userInfo.setUid(UserManager.getInstance().getUserInfo().getUnion_user_id());
        mAccountManager.resetPassword(userInfo, new UnionCallBack() {
            @Override
            public void onSuccess(Object result) {
                UiUtil.showShortToastOnUiThread(mContext, "修改密码成功");
                UserDao userDao = UserDao.getInstance(mContext);
                // The local record is keyed by the same user_name sent as the account; the host
                // activity is then finished.
                userDao.update(user_name, newPass);
                ((Activity) mContext).finish();
            }

            @Override
            public void onFailure(String msg) {
                UiUtil.showShortToastOnUiThread(mContext, msg);
            }
        });
    }
}
