/*
 * Second step of SMS-code login: shows the masked number from the "phone_number" argument, sends a
 * code as soon as its variables are set up, then logs in with that number and the typed code.
 * initVariable uses the views that initView looked up and starts the first request, so initView
 * has to run before it. The resend button is disabled while a request is pending and while the
 * 60-second CountDownTimer runs, and comes back when the timer's onFinish fires or a request
 * fails. A successful login passes LoginManager's ban check before UnionSDK.sLoginInnerCallback
 * hears of it and the host activity closes.
 */
package com.galratro.newui.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galratro.core.UnionSDK;
import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.res.UIManager;
import com.galratro.core.server.account.AccountManager;
import com.galratro.core.server.login.LoginManager;
import com.galratro.core.server.login.LoginResponse;
import com.galratro.core.utils.UiUtil;
import com.galratro.core.utils.ValidatorUtil;
import com.galratro.newui.base.BaseFragment;

/**
 * 手机验证码登录的第二步：向 "phone_number" 发送验证码，输入验证码后登录。
 */
public class GetPhoneCodeFragment extends BaseFragment {
    /**
     * Read once in initVariable and used both for sending codes and for the login request.
     */
    private String mPhone;
    private TextView mPhoneTip;
    private EditText mCodeEdt;
    private Button mGetCodeAgainBtn;
    private Button mLoginBtn;
    private AccountManager mAccountManager;
    /**
     * Created once in initVariable and started only after a code request succeeds.
     */
    private CountDownTimer mTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is looked up by resource name through UIManager, so a renamed layout fails
        // only at run time.
        return inflater.inflate(UIManager.getLayout(getActivity(), "zk_newui_get_phone_code_layout"), container, false);
    }

    @Override
    protected void initView() {
        View view = getView();
        mPhoneTip = view.findViewById(UIManager.getID(getActivity(), "zk_newui_phone_code_tip"));
        mCodeEdt = view.findViewById(UIManager.getID(getActivity(), "zk_newui_phone_code_edt"));
        mGetCodeAgainBtn = view.findViewById(UIManager.getID(getActivity(), "zk_newui_phone_code_again_btn"));
        mLoginBtn = view.findViewById(UIManager.getID(getActivity(), "zk_newui_phone_code_login_btn"));
    }

    @Override
    protected void initVariable() {
        mAccountManager = new AccountManager();
        // getArguments() must hold "phone_number"; if the fragment has no arguments at all, this
        // line throws.
        mPhone = getArguments().getString("phone_number");
        // Example of the masking: "13812345678" is shown as "138****5678".
        mPhoneTip.setText("验证码将发送至 " + ValidatorUtil.ellipsesTel(mPhone));
        // 60000 ms in all with a 1000 ms tick; the integer division truncates, so 42,700 ms left
        // shows 重新获取(42).
        mTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mGetCodeAgainBtn.setText("重新获取(" + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish() {
                // Only the finished countdown or a failed request re-enables the button, so a code
                // cannot be resent mid-countdown.
                mGetCodeAgainBtn.setEnabled(true);
                mGetCodeAgainBtn.setText("重新获取");
            }
        };
        // The first code goes out as soon as the screen is set up, without a tap.
        requestPhoneCode();
    }

    @Override
    protected void initListener() {
        mGetCodeAgainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPhoneCode();
            }
        });
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void requestPhoneCode() {
        // Kept in a final local so the asynchronous callbacks below can reach the activity.
        final FragmentActivity activity = getActivity();
        // 发送期间及倒计时内不能重复获取
        mGetCodeAgainBtn.setEnabled(false);
        // The "login" argument is passed through to requestVerifyCode as is; success only starts
        // the countdown, so the button stays disabled until onFinish.
        mAccountManager.requestVerifyCode(mPhone, "login", new UnionCallBack() {
            @Override
            public void onSuccess(Object data) {
                mTimer.start();
            }

            @Override
            public void onFailure(String msg) {
                // On failure the button is enabled again at once, so the user can retry without
                // waiting.
                UiUtil.showShortToastOnUiThread(activity, msg);
                mGetCodeAgainBtn.setEnabled(true);
            }
        });
    }

    private void login() {
        final FragmentActivity activity = getActivity();
        String code = mCodeEdt.getText().toString();
        // validateSmsCode decides which codes are accepted; a rejected code sends nothing and
        // shows no progress dialog.
        if (!UiUtil.validateSmsCode(activity, code)) {
            return;
        }
        // The login request carries only the phone number and the typed code.
        UserInfo userInfo = new UserInfo();
        userInfo.setTelNum(mPhone);
        userInfo.setVerifyCode(code);
        UiUtil.showProgressDialog(activity);
        mAccountManager.login(activity, userInfo, 1, new UnionCallBack<LoginResponse>() {
            @Override
            public void onSuccess(final LoginResponse response) {
                // The dialog is hidden first in both branches, so it never stays up after the
                // request ends.
                UiUtil.hideProgressDialog(activity);
                // 与其他登录界面相同：封号检查通过后才把登录结果交给游戏
                LoginManager.getInstance().checkLoginBan(activity, response.getLogin_token(), new UnionCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        if (UnionSDK.sLoginInnerCallback != null) {
                            UnionSDK.sLoginInnerCallback.onSuccess(response);
                        }
                        // The host activity closes only after the ban check passes; a failed check
                        // reports msg to the game and leaves the screen open.
                        activity.finish();
                    }

                    @Override
                    public void onFailure(String msg) {
                        if (UnionSDK.sLoginInnerCallback != null) {
                            UnionSDK.sLoginInnerCallback.onFailure(msg);
                        }
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                // A failed login is toasted here and also reported to the game's login callback,
                // if one is registered.
                UiUtil.hideProgressDialog(activity);
                UiUtil.showShortToastOnUiThread(activity, msg);
                if (UnionSDK.sLoginInnerCallback != null) {
                    UnionSDK.sLoginInnerCallback.onFailure(msg);
                }
            }
        });
    }
}
