/*
 * Password recovery: the user requests an SMS code for a phone number, then submits the code and a
 * new password through AccountManager. A phone number passed in the "phone" intent extra takes
 * precedence over the field, which then shows a masked form and cannot take focus.
 * requestVerifyCode starts a 60-second countdown on the code button and sets the flag that findPwd
 * requires before it submits; a failed code request cancels the countdown. On success the new
 * password is written to the local UserDao and the screen closes.
 */
package com.galratro.newui.floatview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.db.UserDao;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.res.UIManager;
import com.galratro.core.server.account.AccountManager;
import com.galratro.core.usercenter.UserManager;
import com.galratro.core.utils.UiUtil;
import com.galratro.core.utils.ValidatorUtil;
import com.galratro.newui.base.BaseActivity;

/**
 * 功    能：找回密码
 */
public class FindPwdActivity extends BaseActivity {

    /**
     * Set in initView; the listeners and callbacks use it for toasts and validation.
     */
    protected Context mContext;

    private EditText etx_phone_number;

    private EditText etx_code, zk_find_et_new_pwd;

    private Button zk_find_btn_submit;
    private Button btn_code;

    private ImageView btn_back;

    private AccountManager mAccountManager;

    /**
     * Raw number from the intent; the field only shows a masked version, so requests must use this
     * value.
     */
    private String phone;
    //是否点击了获取验证码按钮
    private boolean isVerifyCodeBtnClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which happens inside initView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        try {
            initView();
            initVariable();
            initListener();
        } catch (Exception e) {
            e.printStackTrace();
            UiUtil.showShortToastOnUiThread(FindPwdActivity.this, "资源加载出现问题，请退出重试");
            finish();
        }
    }

    @Override
    protected void initView() {
        setContentView(UIManager.getLayout(FindPwdActivity.this, "zk_activity_find_pwd"));
        mContext = FindPwdActivity.this;
        btn_code = findViewById(UIManager.getID(FindPwdActivity.this, "zk_find_et_get_code"));
        etx_phone_number = findViewById(UIManager.getID(mContext, "zk_find_et_tel_number"));
        zk_find_et_new_pwd = findViewById(UIManager.getID(mContext, "zk_find_et_new_pwd"));
        etx_code = findViewById(UIManager.getID(mContext, "zk_find_et_tel_code"));
        zk_find_btn_submit = findViewById(UIManager.getID(mContext, "zk_find_btn_submit"));
        btn_back = findViewById(UIManager.getID(FindPwdActivity.this, "zk_float_btn_account_back"));
        // Runs after the views are found, because it writes into etx_phone_number.
        initData();
    }

    @Override
    protected void initVariable() {

    }

    private void initData() {
        // Created here, so the click handlers attached later in initListener can use it.
        mAccountManager = new AccountManager();
        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        if (!TextUtils.isEmpty(phone)) {
            etx_phone_number.setText(ValidatorUtil.ellipsesTel(phone));
            // Not focusable, so the user cannot edit the masked number.
            etx_phone_number.setFocusable(false);
        }
    }

    @Override
    protected void initListener() {

        // Only the three buttons are checked; the EditTexts are assumed present.
        if (btn_code == null || zk_find_btn_submit == null || btn_back == null) {
            return;
        }

        btn_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVerifyCode();
            }
        });

        zk_find_btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findPwd();
            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FindPwdActivity.this.finish();
            }
        });
    }

    private void requestVerifyCode() {
        String phoneNumber = etx_phone_number.getText().toString();

        // The field holds the masked text, so the raw extra replaces it whenever one was given.
        if (!TextUtils.isEmpty(phone)) {
            phoneNumber = phone;
        }

        // On validation failure nothing changes: no countdown and no request.
        if (!UiUtil.validateTel(mContext, phoneNumber)) {
            return;
        }

        // 倒计时期间禁止再次点击获取验证码按钮
        btn_code.setClickable(false);
        // The countdown starts before the request is sent. The flag stays true even if the request
        // later fails, so findPwd's check only means a request was attempted.
        countDownTimer.start();
        isVerifyCodeBtnClick = true;
        //请求获取手机验证码
        UserInfo userInfo = new UserInfo();
        userInfo.setTelNum(phoneNumber);
        userInfo.setUnionEvent("forgot_password");

        // On success nothing happens and the countdown keeps running to the end.
        mAccountManager.requestVerifyCode(userInfo, new UnionCallBack() {
            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onFailure(String msg) {
                // The reset touches the button and the timer, so it is posted to the UI thread;
                // runOnUiThread runs it at once if already there.
                FindPwdActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resetGetSMSCode();
                    }
                });
                UiUtil.showShortToastOnUiThread(mContext, msg);
            }
        });
    }

    /**
     * 重置获取短信验证码
     */
    private void resetGetSMSCode() {
        // Cancelling stops further ticks, so onFinish will not later overwrite the reset text.
        countDownTimer.cancel();
        btn_code.setClickable(true);
        btn_code.setText("重新发送");
    }

    /**
     * 60000 ms total with a 1000 ms tick. Each tick shows whole seconds left through integer
     * division, for example 59400 ms gives "59秒后重发".
     */
    CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            btn_code.setText(millisUntilFinished / 1000 + "秒后重发");
        }

        @Override
        public void onFinish() {
            btn_code.setClickable(true);
            btn_code.setText("重新发送");
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops ticks from updating the button after the activity is destroyed.
        countDownTimer.cancel();
    }

    public void findPwd() {
        final String userPhone;

        if (!TextUtils.isEmpty(phone)) {
            userPhone = phone;
        } else {
            userPhone = etx_phone_number.getText().toString();
        }

        final String code = etx_code.getText().toString();
        final String newPassword = zk_find_et_new_pwd.getText().toString();
        // Only fires when both fields are empty. An empty phone with a code such as "1234" passes
        // here and is rejected by validateTel below.
        if (userPhone.isEmpty() && code.isEmpty()) {
            UiUtil.showShortToast(mContext, "请输入手机号～");
            return;
        }
        // Checks run in order: code requested, phone, SMS code, then password. The first failure
        // stops the submit.
        if (!isVerifyCodeBtnClick) {
            UiUtil.showShortToast(mContext, "请先获取验证码～");
            return;
        }
        if (!UiUtil.validateTel(mContext, userPhone)) {
            return;
        }
        if (!UiUtil.validateSmsCode(mContext, code)) {
            return;
        }
        if (!UiUtil.validatePassword(FindPwdActivity.this, newPassword)) {
            return;
        }

        UserInfo userInfo = new UserInfo();
        userInfo.setTelNum(userPhone);
        userInfo.setVerifyCode(code);
        userInfo.setNewPassword(newPassword);
        // The token comes from the currently logged-in user's info.
        userInfo.setToken(UserManager.getInstance().getUserInfo().getAccess_token());
        mAccountManager.findPassword(userInfo, new UnionCallBack() {
            @Override
            public void onSuccess(Object result) {
                UserDao userDao = UserDao.getInstance(mContext);
                // The record returned by findPassword("cur") is updated with the new password
                // before the screen closes.
                userDao.update(userDao.findPassword("cur"), newPassword);
                UiUtil.showShortToastOnUiThread(FindPwdActivity.this, "新密码设置成功");
                FindPwdActivity.this.finish();
            }

            @Override
            public void onFailure(String msg) {
                UiUtil.showShortToastOnUiThread(FindPwdActivity.this, msg);
            }
        });
    }
}
