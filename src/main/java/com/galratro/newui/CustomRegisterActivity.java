/*
 * Drives the account-registration screen: onCreate runs initView, initVariable and initListener
 * inside one try, so a failed view or resource lookup shows a toast and closes the screen.
 * Pressing the enter button checks the protocol box, then register() validates the inputs and
 * chains three asynchronous calls: AccountManager.register, AccountManager.login and
 * LoginManager.checkLoginBan, each started only from the previous one's success. The outcome of
 * the login and ban check goes to UnionSDK.sLoginInnerCallback when it is set. The activity also
 * holds helpers that render the credentials as a PNG, prefill generated credentials, and ask for
 * storage permission at most once per 48 hours.
 */
package com.galratro.newui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.galratro.core.UnionSDK;
import com.galratro.core.common.bean.SdkInfo;
import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.db.UserDao;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.manager.SdkActivityStackManager;
import com.galratro.core.permission.ZKPermissionManager;
import com.galratro.core.res.UIManager;
import com.galratro.core.server.account.AccountManager;
import com.galratro.core.server.login.LoginManager;
import com.galratro.core.server.login.LoginResponse;
import com.galratro.core.utils.LogUtil;
import com.galratro.core.utils.PreferenceUtil;
import com.galratro.core.utils.UiUtil;
import com.galratro.newui.base.BaseActivity;
import com.galratro.newui.protocol.ProtocolManager;
import com.zkyouxi.media.ZKMeidaManager;
import com.zkyouxi.permission.AbsPermissionListener;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

/**
 * Registration screen: takes the account, the password twice, requires the protocol
 * checkbox, then registers and logs in with the same UserInfo. The hardware back key is ignored,
 * so the top-bar back arrow is the only way back.
 */
public class CustomRegisterActivity extends BaseActivity {

    /**
     * Submit button; its click reaches register() only while mProtocolCheckBox is checked.
     */
    private Button mEnterGame;
    private EditText mPasswordEdt, mPasswordAgainEdt;
    private TextView mAccountTxt, mTotalBarTxt;
    private ImageView mBack;
    /**
     * Created in initVariable and used for both the register and the login call, so it must exist
     * before any click can reach register().
     */
    private AccountManager mAccountManager;
    private TextView mProtocolTip;
    private CheckBox mProtocolCheckBox;
    /**
     * Row around the protocol checkbox; a tap anywhere in it flips the checkbox.
     */
    private LinearLayout mCheckboxLl;
    /**
     * Eye toggles; checking one shows the matching password field as plain text, unchecking masks
     * it again.
     */
    private CheckBox mPasswordChk , mPasswordAgainChk ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty BitmapDrawable draws nothing, so the window paints no default background behind
        // the layout.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        // Order matters: initVariable and initListener use the views that initView finds. A view
        // that is not found is null and fails at its first use, and the catch turns that into a
        // toast and finish().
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
        // Every view is looked up through UIManager by a string name, so a renamed layout or id
        // must be changed here too.
        setContentView(UIManager.getLayout(this, "zk_newui_custom_register_activity"));
        mProtocolTip = findViewById(UIManager.getID(this, "zk_newui_protocol_tip"));
        mProtocolCheckBox = findViewById(UIManager.getID(this, "zk_newui_protocol_checkbox"));
        mBack = findViewById(UIManager.getID(this, "zk_newui_total_bar_back"));
        mAccountTxt = findViewById(UIManager.getID(this, "zk_newui_account_txt"));
        mPasswordEdt = findViewById(UIManager.getID(this, "zk_newui_password_edt"));
        mPasswordAgainEdt = findViewById(UIManager.getID(this, "zk_newui_password_edt2"));
        mEnterGame = findViewById(UIManager.getID(this, "zk_newui_enter_game_btn"));
        mCheckboxLl = findViewById(UIManager.getID(this, "zk_newui_checkbox_ll"));
        mTotalBarTxt = findViewById(UIManager.getID(this, "zk_newui_total_bar_txt"));
        mPasswordChk = findViewById(UIManager.getID(this, "zk_newui_iv_eye") );
        mPasswordAgainChk = findViewById(UIManager.getID(this, "zk_newui_iv_eye_2"));
        mTotalBarTxt.setText("注册帐号");
    }

    @Override
    protected void initVariable() {
        // LinkMovementMethod makes the clickable spans in the protocol text respond to taps. The
        // transparent highlight keeps a tapped link from being shaded.
        mProtocolTip.setMovementMethod(LinkMovementMethod.getInstance());
        mProtocolTip.setText(ProtocolManager.makeProtocolString(this, getColor(UIManager.getColor(this, "zk_primary_link"))));
        mProtocolTip.setHighlightColor(this.getResources().getColor(android.R.color.transparent));
        mAccountManager = new AccountManager();

    }

    @Override
    protected void initListener() {
        mCheckboxLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap on the row inverts the current state, so two taps return to where it
                // started.
                if (!mProtocolCheckBox.isChecked()) {
                    mProtocolCheckBox.setChecked(true);
                } else {
                    mProtocolCheckBox.setChecked(false);
                }
            }
        });
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v){
                // Opens AccountLoginActivity and closes this screen; because onBackPressed is
                // empty, this arrow is the only way back.
                Intent intent = new Intent();
                UserDao dao = UserDao.getInstance(CustomRegisterActivity.this);
                dao.findAllByTimeOrder();
                intent.setClass(CustomRegisterActivity.this, AccountLoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        mEnterGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Agreement gate: with the box unchecked only a toast appears and no network call
                // is made.
                if (!mProtocolCheckBox.isChecked()) {
                    UiUtil.showShortToastOnUiThread(CustomRegisterActivity.this, "请先阅读并同意隐私协议");
                } else {
                    register();
                }
            }
        });

        // Both password fields start masked, with the cursor placed after any text they already
        // hold.
        mPasswordEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mPasswordEdt.setSelection(mPasswordEdt.getText().length());
        mPasswordAgainEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mPasswordAgainEdt.setSelection(mPasswordAgainEdt.getText().length());
        mPasswordChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isShow) {
                UiUtil.setPasswordVisibility(isShow, mPasswordEdt);
            }
        });
        mPasswordAgainChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isShow) {
                UiUtil.setPasswordVisibility(isShow, mPasswordAgainEdt);
            }
        });
    }

    @Override
    public void onBackPressed() {
    }

    /**
     * Draws the account and password into a detached copy of an input layout, writes it as a PNG
     * named after the account in the external storage root, and then asks the media scanner to
     * index it. It returns true only when storage is mounted and the compress succeeds; any
     * exception while writing yields false. Example: account abc becomes abc.png in that root.
     */
    private Boolean saveAccountToCamera(String account, String password) {
        Boolean isSaveOK = false;
        String status = android.os.Environment.getExternalStorageState();
        if (status.equals(android.os.Environment.MEDIA_MOUNTED)) {
            String fileSDPath = "" + Environment.getExternalStorageDirectory();
            File file = new File(fileSDPath, account + ".png");
            File path = new File(fileSDPath) ;
            if (!path.exists()){
                path.mkdirs();
            }
            // Inflated with no parent and never attached to a window, so it has no size until
            // layoutView sets one.
            View view = View.inflate(this, UIManager.getLayout(this, "zk_new_main_account_common_input"), null);
            EditText userPass = view.findViewById(UIManager.getID(this, "zk_new_main_edt_pwd"));
            EditText userName = view.findViewById(UIManager.getID(this, "zk_new_main_edt_account"));
            TextView login = view.findViewById(UIManager.getID(this, "zk_new_main_tv_account_login"));
            login.setText(SdkInfo.getAppName(this));
            userName.setText("账号:" + account);
            userPass.setText("密码:" + password);
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            // This cached bitmap is only a fallback; when measuring gives a positive size it is
            // replaced by a new ARGB_8888 bitmap that the view draws into.
            Bitmap bitmap = view.getDrawingCache();
            // Exact 600 x 500 px specs, so the image is normally 600 x 500 unless the root view
            // changes its own measured size.
            layoutView(view, 600, 500);
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            if (width > 0 && height > 0) {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bitmap);
                view.draw(c);
            }
            if (bitmap == null) {
                return false;
            }
            try (FileOutputStream outStream = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value 90 has no effect; the returned flag is the
                // compress result.
                isSaveOK = bitmap.compress(Bitmap.CompressFormat.PNG, 90, outStream);
                outStream.flush();
                outStream.close();
                UiUtil.showShortToastOnUiThread(this, "账号密码已保存在相册～");

                // The scan broadcast makes the new file show up in gallery apps.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(file));
                sendBroadcast(intent);
            } catch (Exception e) {
                LogUtil.d(e.toString());
                e.printStackTrace();
                isSaveOK = false;
            }
        }
        return isSaveOK;
    }

    /**
     * Measures the view with EXACTLY specs of the given size and lays it out at the origin, which
     * a detached view needs before it can be drawn to a Canvas. The first layout gives it bounds
     * before measuring; the last one applies the measured size.
     */
    private void layoutView(View view, int width, int height) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        view.layout(0, 0, width, height);
        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }


    /**
     * Reads the account and both passwords, rejects an empty account or mismatched passwords with
     * a toast, then registers and logs in with the same UserInfo. An empty password passes as long
     * as both fields are empty. Example: account a1 with passwords x and y stops at the mismatch
     * toast before any network call.
     */
    private void register() {
        final UserInfo userInfo = new UserInfo();
        final String account = mAccountTxt.getText().toString();
        String pwd = mPasswordEdt.getText().toString();
        final String aginCheck = mPasswordAgainEdt.getText().toString();

        if ("".equals(account)) {
            UiUtil.showShortToastOnUiThread(this, "帐号不能为空");
            return;
        } else if(!pwd.equals(aginCheck)){
            UiUtil.showShortToastOnUiThread(this, "两次输入的密码不一致");
            return;
        }
        userInfo.setUserAccount(account);
        userInfo.setPassword(pwd);
        // The progress dialog is hidden on register failure, on login failure and after the ban
        // check.
        UiUtil.showProgressDialog(this);
        // Each later step starts only inside the success branch of the one before, so a failure at
        // any step ends the chain there.
        mAccountManager.register(userInfo, new UnionCallBack() {
            @Override
            public void onSuccess(Object data) {
                // Marks the account as newly registered before login; the ban-check failure path
                // sets it back to false.
                userInfo.setRegister(true);
                // Passes "quick" and the new account to ZKMeidaManager.register before the login
                // starts.
                ZKMeidaManager.getSingleInstance().register(new String[]{"quick", userInfo.getUserAccount()});

                mAccountManager.login(CustomRegisterActivity.this, userInfo, 1, new UnionCallBack<LoginResponse>() {
                    @Override
                    public void onSuccess(final LoginResponse loginResponse) {

                        // The login token from this response is the one checkLoginBan checks.
                        LoginManager.getInstance().checkLoginBan(CustomRegisterActivity.this, loginResponse.getLogin_token(), new UnionCallBack() {
                            @Override
                            public void onSuccess(Object data) {
                                // Pops the top entry from the SDK activity stack and finishes it;
                                // the entry may be null or already cleared, hence both checks.
                                WeakReference<Activity> activity = SdkActivityStackManager.getInstance().popActivity();
                                if (activity != null && activity.get() != null) {
                                    activity.get().finish();
                                }
                                // Success order: toast, hide the dialog, then hand the
                                // LoginResponse to the SDK login callback if one is set.
                                UiUtil.showShortToastOnUiThread(CustomRegisterActivity.this, "快速注册登录成功～");
                                UiUtil.hideProgressDialogOnUiThread(CustomRegisterActivity.this);
                                if (UnionSDK.sLoginInnerCallback != null) {
                                    UnionSDK.sLoginInnerCallback.onSuccess(loginResponse);
                                }
                            }

                            @Override
                            public void onFailure(final String msg) {

                                // A ban-check failure clears the registered flag, hides the
                                // dialog, shows the server message and forwards it to the login
                                // callback.
                                userInfo.setRegister(false);
                                UiUtil.hideProgressDialogOnUiThread(CustomRegisterActivity.this);
                                UiUtil.showShortToastOnUiThread(CustomRegisterActivity.this, msg);
                                if (UnionSDK.sLoginInnerCallback != null) {
                                    UnionSDK.sLoginInnerCallback.onFailure(msg);
                                }
                            }
                        });


                    }
                    @Override
                    public void onFailure(final String msg) {
                      // Login failure: the account is already registered, but the user only sees
                      // the message and the login callback gets the failure.
                      UiUtil.hideProgressDialogOnUiThread(CustomRegisterActivity.this);
                      UiUtil.showShortToastOnUiThread(CustomRegisterActivity.this, msg);
                      if (UnionSDK.sLoginInnerCallback != null) {
                          UnionSDK.sLoginInnerCallback.onFailure(msg);
                      }
                    }
                });

            }

            @Override
            public void onFailure(final String msg) {
                // Register failure only hides the dialog and shows the message;
                // sLoginInnerCallback is not called on this path.
                UiUtil.hideProgressDialogOnUiThread(CustomRegisterActivity.this);
                UiUtil.showShortToastOnUiThread(CustomRegisterActivity.this, msg);
            }
        });
    }

    /**
     * Asks AccountManager for a generated account and password and writes them into the account
     * text and the first password field; the second field is left for the user to type. A failure
     * only shows the message.
     */
    private void getRegisterInfo() {
        UiUtil.showProgressDialog(this);
        mAccountManager.getRegisterInfo(new UnionCallBack<UserInfo>() {
            @Override
            public void onSuccess(final UserInfo userInfo) {
                UiUtil.hideProgressDialog(CustomRegisterActivity.this);
                // View updates are posted with runOnUiThread so they run on the UI thread
                // whichever thread delivers the result.
                CustomRegisterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAccountTxt.setText(userInfo.getUserAccount());
                        mPasswordEdt.setText(userInfo.getPassword());
                    }
                });
            }

            @Override
            public void onFailure(final String msg) {
                UiUtil.hideProgressDialog(CustomRegisterActivity.this);
                CustomRegisterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UiUtil.showShortToast(CustomRegisterActivity.this, msg);
                    }
                });
            }
        });
    }

    /**
     * Registers a handler under the key "init_with_imei" whose callbacks only log, then decides
     * whether to show the explanation dialog. The dialog shows only when write-storage access is
     * not granted and either the stored time is 0 or at least 48 hours have passed; otherwise the
     * handler is asked to request with an empty permission string.
     */
    private void getPermission() {
        ZKPermissionManager.getSingleInstance().createPermission("init_with_imei", this, new AbsPermissionListener() {
            @Override
            public void onGrantedPermission(int requestCode, String permissionName) {
                LogUtil.d("===register", "onGrantedPermission");
            }

            @Override
            public void onDeniedPermission(int requestCode, String permissionName) {
                LogUtil.d("===register", "onDeniedPermission");
            }

            @Override
            public void afterRequestProcess(int requestCode) {
                LogUtil.d("===register", "afterRequestProcess");
            }
        });
        // Example: stored time 1,000 ms and current time 172,801,000 ms differ by 172,800,000 ms,
        // exactly 48 hours, so isGetPermission returns true and the dialog can show again.
        long time = PreferenceUtil.getLong(this, "permissionLimitTime");
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && (isGetPermission(this) || time == 0)) {
            // Storing the time before the dialog starts a new 48-hour window whether the user
            // confirms or cancels.
            PreferenceUtil.putLong(this, "permissionLimitTime", System.currentTimeMillis());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    permissionDialog(CustomRegisterActivity.this);
                }
            });
        } else {
            LogUtil.d("===LogicAction", "没有过48小时或已经获取到权限了");
            ZKPermissionManager.getSingleInstance().getPermissiom("init_with_imei").requestPermissions(2019, "");
        }

    }

    /**
     * Shows a custom dialog: the confirm button requests write and read storage under request code
     * 2019, and the cancel button requests under the same code with an empty permission string.
     * Both buttons close the dialog.
     */
    private void permissionDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialog = LayoutInflater.from(context).inflate(UIManager.getLayout(context, "zk_permission_dialog"), null);
        Button sure = dialog.findViewById(UIManager.getID(context, "zk_dialog_btn_sure"));
        Button cancle = dialog.findViewById(UIManager.getID(context, "zk_dialog_btn_cancel"));
        final AlertDialog tipDialog = builder.create();
        tipDialog.show();
        // The custom view is set on the window after show(), once the dialog has built its own
        // content, so that content does not cover it.
        tipDialog.getWindow().setContentView(dialog);
        // Not cancelable, so back or a tap outside does not close it; one of the two buttons has
        // to be pressed.
        tipDialog.setCancelable(false);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZKPermissionManager.getSingleInstance().getPermissiom("init_with_imei").requestPermissions(2019, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                tipDialog.dismiss();
            }
        });

        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZKPermissionManager.getSingleInstance().getPermissiom("init_with_imei").requestPermissions(2019, "");
                tipDialog.dismiss();
                tipDialog.dismiss();
            }
        });
    }

    /**
     * Returns true when at least 172,800,000 ms (48 × 3,600 × 1,000) have passed since the stored
     * request time. With a stored 0, any current clock value passes.
     */
    private boolean isGetPermission(Context context) {
        long time = PreferenceUtil.getLong(context, "permissionLimitTime");
        long currentTimeMillis = System.currentTimeMillis();
        LogUtil.d("===LogicAction", "isGetPermission:time=" + time + "timecurrentTimeMillis=" + currentTimeMillis);
        // 距上次申请已满48小时
        return (currentTimeMillis - time) >= 172800000L;
    }
}
