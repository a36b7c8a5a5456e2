/*
 * Shows the username-and-password sign-in screen, choosing between a layout with a register link
 * and one without it from the SDK's disable-function flag. onCreate builds the screen in the fixed
 * order initView, initVariable, initListener, and any exception in those steps shows a toast and
 * closes the activity. Tapping login first tests two fixed debug credential pairs, then requires
 * the protocol checkbox, and only then calls login. login sends the credentials through
 * AccountManager, runs a ban check on success, and passes the result to the shared
 * UnionSDK.sLoginInnerCallback.
 */
package com.galratro.newui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galratro.core.UnionSDK;
import com.galratro.core.common.bean.DeviceInfo;
import com.galratro.core.common.bean.SdkInfo;
import com.galratro.core.common.bean.SdkInfoV2;
import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.db.UserDao;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.res.UIManager;
import com.galratro.core.server.account.AccountManager;
import com.galratro.core.server.login.LoginManager;
import com.galratro.core.server.login.LoginResponse;
import com.galratro.core.utils.LogUtil;
import com.galratro.core.utils.UiUtil;
import com.galratro.newui.base.BaseActivity;
import com.galratro.newui.protocol.ProtocolManager;
import com.zkyouxi.media.ZKMeidaManager;
import com.zkyouxi.media.bean.MediaPayInfo;

import java.util.List;

/**
 * 账号密码登录界面
 */
public class AccountLoginActivity extends BaseActivity {
    private Button mLoginBtn;
    private EditText mAccountEdt;
    private EditText mPasswordEdt;
    /**
     * Created in initVariable; login calls it, so initVariable must run before the login button
     * can work.
     */
    private AccountManager mAccountManager;
    private ImageView mBack;
    private TextView mTotalBarTxt;
    private CheckBox mProtocolCheckBox;
    private TextView mProtocolTip;
    private CheckBox mPasswordChk;
    private LinearLayout mCheckboxLl;
    private TextView mAccountRegister;

    private ImageView ivService;
    private UnionCallBack<LoginResponse> mUnionCallBack;
    /**
     * account and password hold the last text read from the two inputs; showApkInfo, mediaReports
     * and login each re-read them before use, so they never carry stale values into a check.
     */
    private String account;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A BitmapDrawable with no bitmap draws nothing, so the window shows no background of its
        // own behind the layout.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        // initVariable and initListener use the views that initView looks up, so the order is
        // fixed; a failure in any step, such as a view missing from the chosen layout, is caught
        // here and ends the screen.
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
        // Only a flag value of exactly "0" selects the layout with the register entry; any other
        // value, including null, selects the plain layout.
        if ("0".equals(SdkInfoV2.getInstance().getDisableFunc())) {
            setContentView(UIManager.getLayout(this, "zk_newui_account_login_contain_register_activity"));
        } else {
            setContentView(UIManager.getLayout(this, "zk_newui_account_login_activity"));
        }
        mLoginBtn = findViewById(UIManager.getID(this, "zk_newui_login_btn"));
        mAccountEdt = findViewById(UIManager.getID(this, "zk_newui_account_edt"));
        mPasswordEdt = findViewById(UIManager.getID(this, "zk_newui_password_edt"));
        mBack = findViewById(UIManager.getID(this, "zk_newui_total_bar_back"));
        mTotalBarTxt = findViewById(UIManager.getID(this, "zk_newui_total_bar_txt"));
        mProtocolCheckBox = findViewById(UIManager.getID(this, "zk_newui_protocol_checkbox"));
        mProtocolTip = findViewById(UIManager.getID(this, "zk_newui_protocol_tip"));
        mPasswordChk = findViewById(UIManager.getID(this, "zk_newui_iv_eye"));
        mCheckboxLl = findViewById(UIManager.getID(this, "zk_newui_checkbox_ll"));
        mAccountRegister = findViewById(UIManager.getID(this, "zk_newui_register_account_tv"));
        // Visibility is only changed for flag "0"; for any other value the register link keeps
        // whatever visibility the layout gives it.
        if ("0".equals(SdkInfoV2.getInstance().getDisableFunc())) {
            mAccountRegister.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void initVariable() {
        mTotalBarTxt.setText("账号密码登录");
        // The movement method is what lets the link spans in the protocol text respond to taps.
        mProtocolTip.setMovementMethod(LinkMovementMethod.getInstance());
        mProtocolTip.setText(ProtocolManager.makeProtocolString(this, getColor(UIManager.getColor(this, "zk_primary_link"))));
        // A transparent highlight stops a tapped link from being shaded.
        mProtocolTip.setHighlightColor(getResources().getColor(android.R.color.transparent));
        mAccountManager = new AccountManager();
    }

    @Override
    protected void initListener() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Back goes to the no-visitor screen only when the flag is "1" and no saved
                // account exists; every other case goes to the main login screen.
                List<UserInfo> list = UserDao.getInstance(AccountLoginActivity.this).findAllByTimeOrder();
                if ("1".equals(SdkInfoV2.getInstance().getDisableFunc()) && list.isEmpty()) {
                    intent.setClass(AccountLoginActivity.this, LoginNoVisitorActivity.class);
                } else {
                    intent.setClass(AccountLoginActivity.this, LoginActivity.class);
                }
                startActivity(intent);
                // Finishing keeps this screen off the back stack, so the target screen does not
                // return here.
                finish();
            }
        });
        mPasswordEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // The password starts masked, with the cursor at the end of any existing text.
        mPasswordEdt.setSelection(mPasswordEdt.getText().length());
        mPasswordChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UiUtil.setPasswordVisibility(isChecked, mPasswordEdt);
            }
        });
        mAccountEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Spaces and newlines are removed as they are typed or pasted; for example "ab c"
                // becomes "abc". setText fires this listener again, but the cleaned text contains
                // neither character, so the second pass changes nothing and the loop stops.
                if (s.toString().contains(" ") || s.toString().contains("\n")) {
                    String replace = s.toString().replaceAll(" ", "").replace("\n", "");
                    mAccountEdt.setText(replace);
                    // Moves the cursor to the end of the cleaned text so typing continues after
                    // it.
                    mAccountEdt.setSelection(replace.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The debug checks run before the protocol check, so they work even with the box
                // unticked; mediaReports is only evaluated when showApkInfo returns false.
                if (showApkInfo() || mediaReports()) {
                    // 调试用的特殊账号，不继续登录
                    return;
                }
                if (!mProtocolCheckBox.isChecked()) {
                    UiUtil.showShortToastOnUiThread(AccountLoginActivity.this, "请先阅读并同意隐私协议");
                    return;
                }
                login();
            }
        });

        mCheckboxLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the whole row flips the checkbox, giving a larger touch area than the
                // box alone.
                if (mProtocolCheckBox.isChecked()) {
                    mProtocolCheckBox.setChecked(false);
                } else {
                    mProtocolCheckBox.setChecked(true);
                }
            }
        });

        mAccountRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AccountLoginActivity.this, CustomRegisterActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }

    /**
     * 调试账号：弹窗显示应用与设备信息
     */
    private boolean showApkInfo() {
        // Both fields must equal the same fixed debug string; on a match a dialog lists the app
        // ID, SDK version, app version code, OS version and IMEI, and returning true tells the
        // click handler to stop.
        account = mAccountEdt.getText().toString();
        password = mPasswordEdt.getText().toString();
        if (account.equals("######000000") && password.equals("######000000")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("AppId = " + SdkInfo.getInstance().getAppId() + "\n" +
                    "SdkVersion = " + SdkInfo.getInstance().getSdkVersion() + "\n" +
                    "application_version = " + DeviceInfo.getInstance().getVersionCode() + "\n" +
                    "SystemVersion = " + DeviceInfo.getInstance().getSystemVersion() + "\n" +
                    "IMEI = " + DeviceInfo.getInstance().getIMEI());
            builder.setTitle("Debug info");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();//关闭dialog
                }
            });
            builder.show();
            return true;
        }
        return false;
    }


    /**
     * Returns a boxed Boolean that the click handler unboxes in its || test; every path returns a
     * non-null value.
     */
    private Boolean mediaReports() {
        // 调试账号：模拟向第三方媒体上报注册和支付
        account = mAccountEdt.getText().toString();
        password = mPasswordEdt.getText().toString();
        String mediaName = SdkInfo.getInstance().getmSDKTP();
        // The simulated reports run only when the media name is non-empty and both fields equal
        // the second fixed debug string.
        if (mediaName!= null && !TextUtils.isEmpty(mediaName) && account.equals("######000001") && password.equals("######000001")){
            //此处为模拟上报
            ZKMeidaManager.getSingleInstance().register(new String[]{"test","test"});
            UiUtil.showShortToastOnUiThread(this, "注册模拟上报成功==当前媒体:" + mediaName);


            //模拟上报支付回调
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    MediaPayInfo mediaPayInfo = new MediaPayInfo();
                    mediaPayInfo.setOrder_no("temp_" + "123456789");// 订单号
                    mediaPayInfo.setProduct_name("temp_productName");//商品名称
                    mediaPayInfo.setProduct_id("temp_product_id");//商品id
                    mediaPayInfo.setProduct_amount(3000); //商品数量
                    mediaPayInfo.setPay_type(0); //支付类型
                    mediaPayInfo.setTotal_charge(600);//总金额
                    mediaPayInfo.setCurrency_code("CNY");//币种
                    ZKMeidaManager.getSingleInstance().pay(mediaPayInfo);
                    UiUtil.showShortToastOnUiThread(AccountLoginActivity.this, "支付模拟上报成功==当前媒体:" + mediaName);
                }
            }, 30000);

            return true;
        }
        return false;
    }


    /**
     * 登录逻辑部分
     */
    private void login() {
        account = mAccountEdt.getText().toString();
        password = mPasswordEdt.getText().toString();
        // Nothing is sent unless UiUtil.validateInput accepts the account and password pair.
        if (UiUtil.validateInput(this, account, password)) {
            UserInfo userAccountInfo = new UserInfo();
            userAccountInfo.setUserAccount(account);
            userAccountInfo.setPassword(password);
            userAccountInfo.setRegister(true);
            UiUtil.showProgressDialog(AccountLoginActivity.this);
            mAccountManager.login(this, userAccountInfo, 1, new UnionCallBack<LoginResponse>() {
                @Override
                public void onSuccess(LoginResponse response) {
                    // A successful login is not reported yet: its login token is first checked for
                    // a ban, and only the ban check's outcome reaches sLoginInnerCallback, either
                    // the original response or the ban message.
                    LoginManager.getInstance().checkLoginBan(AccountLoginActivity.this, response.getLogin_token(), new UnionCallBack() {
                        @Override
                        public void onSuccess(Object o) {
                            // When the shared callback is null, the result is dropped without any
                            // message.
                            if (UnionSDK.sLoginInnerCallback != null) {
                                UnionSDK.sLoginInnerCallback.onSuccess(response);
                            }
                        }

                        @Override
                        public void onFailure(String meg) {
                            if (UnionSDK.sLoginInnerCallback != null) {
                                UnionSDK.sLoginInnerCallback.onFailure(meg);
                            }

                        }
                    });
                }

                @Override
                public void onFailure(String msg) {
                    // A failed login is shown as a toast and forwarded, whereas a failed ban check
                    // is only forwarded.
                    UiUtil.showShortToastOnUiThread(AccountLoginActivity.this, msg);
                    if (UnionSDK.sLoginInnerCallback != null) {
                        UnionSDK.sLoginInnerCallback.onFailure(msg);
                    }
                }
            });
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from launched activities are only logged here.
        LogUtil.d(requestCode + "-----" + resultCode + "-----" + data);
    }
}
