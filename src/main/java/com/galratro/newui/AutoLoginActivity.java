/*
 * Shows the most recently used saved account and signs in with it after a four-second countdown,
 * unless the user taps enter first or switches account. initVariable reads the saved accounts,
 * fills the label according to the account's tag, and starts the countdown. The timer's finish and
 * the enter button both call autoLogin, which the islogined flag limits to one request at a time.
 * A successful login and ban check hand the response to UnionSDK.sLoginInnerCallback and close the
 * screen; a failed login deletes the saved entries and opens a login screen.
 */
package com.galratro.newui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galratro.core.UnionSDK;
import com.galratro.core.common.bean.SdkInfoV2;
import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.db.UserDao;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.manager.SdkActivityStackManager;
import com.galratro.core.res.UIManager;
import com.galratro.core.server.account.AccountManager;
import com.galratro.core.server.login.LoginManager;
import com.galratro.core.server.login.LoginResponse;
import com.galratro.core.toploadingview.TopLoadingView;
import com.galratro.core.utils.UiUtil;
import com.galratro.core.utils.ValidatorUtil;
import com.galratro.invoke.InvokeUi;
import com.galratro.newui.base.BaseFragmentActivity;

import java.util.List;

/**
 * 自动登录界面，倒计时结束后使用最近的账号登录
 */

public class AutoLoginActivity extends BaseFragmentActivity {

    private UserDao userDao;
    private TextView mAccountTxt;
    private TextView mCountdownTimeTxt;
    private Button mEnterGameBtn;
    private AccountManager mAccountManager;
    private LinearLayout mSwitchAccountLl;
    private ImageView mAccountTypeImage;
    private TopLoadingView mTopLoadingView;
    private FrameLayout mFragmentFl;
    /**
     * curacc and curpwd copy the first saved account; tagged phone accounts store the number after
     * a colon, and the code takes the second colon-separated part as the number.
     */
    private String curacc;
    private String curpwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        // As in the password screen, any failure while building the views is caught here and
        // closes the screen.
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
        setContentView(UIManager.getLayout(this, "zk_newui_auto_login_activity"));
        mAccountTxt = findViewById(UIManager.getID(this, "zk_newui_txt_account"));
        mEnterGameBtn = findViewById(UIManager.getID(this, "zk_newui_enter_game_btn"));
        mSwitchAccountLl = findViewById(UIManager.getID(this, "zk_newui_switch_account_ll"));
        mCountdownTimeTxt = findViewById(UIManager.getID(this, "zk_newui_countdown_time"));
        mAccountTypeImage = findViewById(UIManager.getID(this, "zk_newui_account_type_icon"));
    }


    @Override
    protected void initVariable() {
        mAccountManager = new AccountManager();
        userDao = UserDao.getInstance(this);
        // Element 0 is used as the latest account; with an empty list nothing is filled in and the
        // countdown never starts.
        List<UserInfo> list = UserDao.getInstance(this).findAllByTimeOrder();
        if (list.size() > 0) {
            curacc = list.get(0).getUserAccount();
            curpwd = list.get(0).getPassword();
            // An account with the third-party login tag skips this screen's flow: InvokeUi handles
            // authentication and the method returns before the countdown starts.
            if (curacc.contains("Taptap登录")) {
                InvokeUi invokeUi = new InvokeUi();
                invokeUi.invokePhoneAuth(this);
                return;
            } else if (curacc.contains("手机登录")) {
                // Phone accounts show the shortened number after the colon together with a phone
                // icon.
                mAccountTxt.setText(ValidatorUtil.ellipsesTel(curacc.split(":")[1]));
                mAccountTypeImage.setImageDrawable(getResources().getDrawable(UIManager.getDrawable(this, "zk_newui_phone_svg")));
            } else {
                // Plain accounts that pass the phone-number check are shortened too; others are
                // shown as stored.
                if (ValidatorUtil.validatePhoneNum(curacc)) {
                    mAccountTxt.setText(ValidatorUtil.ellipsesTel(curacc));
                } else {
                    mAccountTxt.setText(curacc);
                }
            }
            countDownTimer.start();
        }
    }

    @Override
    protected void initListener() {
        mEnterGameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the countdown has already finished, its autoLogin call set islogined, so this
                // tap sends no second request.
                autoLogin();
                countDownTimer.cancel();
            }
        });
        mSwitchAccountLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countDownTimer.cancel();
                Intent intent = new Intent();
                // Switch account goes to the no-visitor screen whenever the flag is "1", whatever
                // accounts are saved, unlike loginError, which also requires an empty list.
                if ("1".equals(SdkInfoV2.getInstance().getDisableFunc())) {
                    intent.setClass(AutoLoginActivity.this, LoginNoVisitorActivity.class);

                } else {
                    intent.setClass(AutoLoginActivity.this, LoginActivity.class);

                }
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * 使用最近一次登录的账号自动登录
     */
    private void autoLogin() {
        // islogined becomes true when a request is sent, so a second tap or the countdown sends no
        // other one; a failed login or ban check clears it for a retry.
        if (!islogined) {
            islogined = true;
            UserInfo userInfo = new UserInfo();
            // Phone accounts send the number after the colon as both phone number and account;
            // other accounts send the stored string. In both cases the saved password is also sent
            // as the login token.
            if (curacc.contains("手机登录")) {
                userInfo.setTelNum(curacc.split(":")[1]);
                userInfo.setLoginToken(curpwd);
                userInfo.setPassword(curpwd);
                userInfo.setUserAccount(curacc.split(":")[1]);
            } else {
                userInfo.setUserAccount(curacc);
                userInfo.setLoginToken(curpwd);
                userInfo.setPassword(curpwd);
            }
            UiUtil.showProgressDialog(this);
            mAccountManager.login(this, userInfo, 1, new UnionCallBack<LoginResponse>() {
                @Override
                public void onSuccess(LoginResponse response) {
                    // The progress dialog is hidden as soon as the login call succeeds, before the
                    // ban check finishes.
                    UiUtil.hideProgressDialog(AutoLoginActivity.this);
                    LoginManager.getInstance().checkLoginBan(AutoLoginActivity.this, response.getLogin_token(), new UnionCallBack() {
                        @Override
                        public void onSuccess(Object o) {
                            if (UnionSDK.sLoginInnerCallback != null) {
                                UnionSDK.sLoginInnerCallback.onSuccess(response);
                            }
                            // Only a passed ban check closes this screen; a ban leaves it open
                            // with islogined cleared, so the enter button can retry.
                            finish();
                        }

                        @Override
                        public void onFailure(String meg) {
                            islogined = false;
                            if (UnionSDK.sLoginInnerCallback != null) {
                                UnionSDK.sLoginInnerCallback.onFailure(meg);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(String msg) {
                    islogined = false;
                    // loginError removes the saved entries and opens another login screen before
                    // the toast is shown.
                    loginError();
                    UiUtil.hideProgressDialog(AutoLoginActivity.this);
                    UiUtil.showShortToastOnUiThread(AutoLoginActivity.this, msg);
                }
            });
        }

    }


    private boolean islogined = false;

    /**
     * 4000 ms in total with 1000 ms ticks; integer division shows whole seconds, so 3999 ms left
     * displays "(3)".
     */
    CountDownTimer countDownTimer = new CountDownTimer(4000, 1000) {
        // 剩余毫秒换算为秒显示
        @Override
        public void onTick(long millisUntilFinished) {
            mCountdownTimeTxt.setText("(" + (millisUntilFinished / 1000) + ")");
        }

        @Override
        public void onFinish() {
            // When time runs out, login proceeds with the saved account without any tap.
            autoLogin();
        }
    };

    // 屏蔽返回键
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a pending onFinish from calling autoLogin after the screen is
        // destroyed.
        countDownTimer.cancel();
    }

    private void loginError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both the "cur" entry and the failed account are deleted before the list is read
                // again, so removing the last account can send the user to the no-visitor screen.
                userDao.delete("cur");
                userDao.delete(curacc);

                Intent intent = new Intent();
                List<UserInfo> list = UserDao.getInstance(AutoLoginActivity.this).findAllByTimeOrder();
                if ("1".equals(SdkInfoV2.getInstance().getDisableFunc()) && list.isEmpty()) {
                    intent.setClass(AutoLoginActivity.this, LoginNoVisitorActivity.class);
                } else {
                    intent.setClass(AutoLoginActivity.this, LoginActivity.class);
                }
                startActivity(intent);
                finish();

            }
        });
    }

    // 退出
    private void exit() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Finishes whichever activity the SDK's stack manager pops, which need not be this
                // one.
                Activity activity = SdkActivityStackManager.getInstance().popActivity().get();
                activity.finish();
            }
        });
    }

}
