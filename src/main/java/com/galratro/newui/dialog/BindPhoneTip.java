/*
 * Dialog that binds a phone number to the current account with an SMS code. Typing exactly 11
 * characters enables the code button. requestPhoneCode asks for a "phone_bind" code and, on
 * success, reveals the code field and starts a 60-second countdown that holds the button disabled.
 * The confirm button checks the code and sends the number, the code, and the current user's token
 * and id through AccountManager.bindTel. A successful bind records a preference flag and
 * dismisses, and onDismiss then uses the flag set by setBaseInfo to choose between the user center
 * and certification.
 */
package com.galratro.newui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galratro.core.UnionSDK;
import com.galratro.core.common.bean.UnionUserInfo;
import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.res.UIManager;
import com.galratro.core.server.account.AccountManager;
import com.galratro.core.usercenter.UserManager;
import com.galratro.core.utils.PreferenceUtil;
import com.galratro.core.utils.UiUtil;
import com.galratro.newui.listener.CommonTextWatcher;

/**
* 绑定手机号弹窗
**/

public class BindPhoneTip extends BaseDialogFragment {
    private EditText mEdt_phone;
    private EditText mInputPhoneCode;
    private TextView zk_new_tv_phone_code;
    /**
     * Created in onCreateView and shared by the code request and the bind request.
     */
    private AccountManager mAccountManager;
    /**
     * Stays false unless the three-argument setBaseInfo sets it; it only decides where onDismiss
     * leads.
     */
    private Boolean isUserCenter = false;
    private ImageView mClose;
    private View zk_new_main_v_phone;
    private TextView mBeSure;
    private String accessToken;
    private String uid;
    /**
     * Replaced on each code request and cancelled in onDismiss, so a running countdown stops when
     * the dialog closes.
     */
    private CountDownTimer timer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because the dialog is non-cancelable, back presses and outside taps do not close it.
        // Only the close image or a successful bind does.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        View view = inflater.inflate(UIManager.getLayout(mContext,"zk_newui_account_bind_phone"), container,false);
        rootView = view;
        mAccountManager = new AccountManager();
        mEdt_phone = view.findViewById(UIManager.getID(mContext,"zk_newui_phone_number_edt"));
        mInputPhoneCode = view.findViewById(UIManager.getID(mContext,"zk_newui_input_phone_code"));
        zk_new_tv_phone_code = view.findViewById(UIManager.getID(mContext,"zk_newui_get_phone_code_again_txt"));
        zk_new_main_v_phone = view.findViewById(UIManager.getID(mContext,"zk_new_main_v_phone"));
        mClose = view.findViewById(UIManager.getID(mContext,"zk_newui_iv_bind_phone_close"));
        mBeSure = view.findViewById(UIManager.getID(mContext,"zk_newui_be_sure"));
        // Overrides the base size before onStart applies it, giving a 300 by 240 dp window.
        width = 300;
        height = 240;
        initListener();
        // Stays disabled until the phone field holds exactly 11 characters (set after its click
        // listener, which makes it clickable).
        zk_new_tv_phone_code.setClickable(false);
        return view;
    }

    /**
     * Both overloads store the token and the union id. The two-argument form leaves isUserCenter
     * unchanged, which is false by default.
     */
    public void setBaseInfo(String access_token,String union_id){
        this.accessToken = access_token;
        this.uid = union_id;
    }

    public void setBaseInfo(String access_token,String union_id,Boolean isUserCenter){
        this.accessToken = access_token;
        this.uid = union_id;
        this.isUserCenter = isUserCenter;
    }

    private void initListener() {

        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        zk_new_tv_phone_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPhoneCode();
            }
        });
        mEdt_phone.addTextChangedListener(new CommonTextWatcher(zk_new_main_v_phone){

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // For example, 10 digits leave the button disabled, the 11th digit enables it, and
                // deleting one disables it again.
                if (s.length() == 11){
                    zk_new_tv_phone_code.setClickable(true);
                }else {
                    zk_new_tv_phone_code.setClickable(false);
                }
            }
        });

        mBeSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless UiUtil.validateSmsCode accepts the entered code. The
                // token and uid come from UserManager's current user.
                if (mContext != null){
                    if (UiUtil.validateSmsCode(mContext,mInputPhoneCode.getText().toString())){
                        UserInfo userInfo = new UserInfo();
                        userInfo.setTelNum(mEdt_phone.getText().toString());
                        userInfo.setVerifyCode(mInputPhoneCode.getEditableText().toString());
                        userInfo.setToken(UserManager.getInstance().getUserInfo().getAccess_token());
                        userInfo.setUid(UserManager.getInstance().getUserInfo().getUnion_user_id());
                        mAccountManager.bindTel(userInfo, new UnionCallBack() {
                            @Override
                            public void onSuccess(Object data) {
                                if (mContext != null) {
                                    // The flag is stored under is_remind_bind_phone. dismiss runs
                                    // even when mContext is null, and it triggers the onDismiss
                                    // flow.
                                    PreferenceUtil.putBoolean(mContext, "is_remind_bind_phone", true);
                                    UiUtil.showShortToastOnUiThread(mContext,"绑定手机号码成功");
                                }
                                dismiss();
                            }

                            @Override
                            public void onFailure(String msg) {
                                if (mContext != null) {
                                     UiUtil.showShortToastOnUiThread(mContext,msg);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs after both closing and a successful bind. It stops the code countdown, then either
        // reopens the user-center details or continues certification with the current user.
        super.onDismiss(dialog);
        if (timer != null) {
            timer.cancel();
        }
        if (isUserCenter){
            UnionSDK.getInstance().getmUserCenterAdpater().showFloatWindowDetail();
        }else {
            UnionUserInfo unionUserInfo = UserManager.getInstance().getUserInfo();
            UnionSDK.getInstance().onCertifyUser(mContext, unionUserInfo, null, true);
        }
    }

    /**
     * Each call builds a new 60000 ms timer with 1000 ms ticks. The button is disabled again on
     * every tick and re-enabled, with plain text, when the timer finishes.
     */
    private void requestPhoneCode() {

        // 申明一个倒计时对象
        timer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds come from integer division, e.g. 59400 ms left shows 59.
                zk_new_tv_phone_code.setText("重新获取(" + millisUntilFinished / 1000 + ")");
                zk_new_tv_phone_code.setClickable(false);
            }

            @Override
            public void onFinish() {
                zk_new_tv_phone_code.setClickable(true);
                zk_new_tv_phone_code.setText("重新获取");
            }
        };
        // The timer is built first but only started from the success callback, so a failed request
        // leaves the button usable at once. Both callbacks reach the UI thread through mContext
        // cast to an Activity.
        mAccountManager.requestVerifyCode(mEdt_phone.getText().toString(), "phone_bind",new UnionCallBack() {
            @Override
            public void onSuccess(final Object data) {
                if (mContext != null) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mInputPhoneCode.setVisibility(View.VISIBLE);
                            timer.start();
                        }
                    });
                }
            }

            @Override
            public void onFailure(final String msg) {
                if (mContext != null) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UiUtil.showShortToastOnUiThread(mContext, msg);
                        }
                    });
                }
            }
        });
    }
}
