/*
 * Shows a quick-registration screen: when it opens, it fetches a suggested account and password
 * from the server. Once the user ticks the agreement box and taps the enter button, it runs a
 * storage-permission step and then registers. The flow is a chain of callbacks: getPermission
 * leads to register, which calls the account register call, then login, then a ban check, each
 * onSuccess starting the next step. Only after the ban check succeeds does it finish the top
 * stacked activity, report the login to the SDK-wide inner login callback and, if write permission
 * is held, save the credentials as a PNG on external storage. A timestamp kept in preferences
 * limits the explanatory permission dialog to once per 48 hours.
 */
package com.galratro.newui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.galratro.core.UnionSDK;
import com.galratro.core.common.bean.SdkInfo;
import com.galratro.core.common.bean.SdkInfoV2;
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
import java.util.List;

/**
 * @Title: RegisterActivity
 * @Description: 账号注册
 */
public class RegisterActivity extends BaseActivity {
    /**
     * The row wrapping the check box; its click listener toggles the box, so the whole row acts as
     * the touch target.
     */
    private LinearLayout mCheckboxLl;
    private CheckBox mProtocolCheckBox;
    private TextView mProtocolTip;
    private ImageView mBack;
    private TextView mAccountTxt;
    private TextView mPasswordTxt;
    private Button mEnterGame;

    /**
     * Created in initVariable and used both to fetch the suggested credentials and to register and
     * log in, so it must exist before any click can reach register.
     */
    private AccountManager mAccountManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置透明窗口背景
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        // An exception thrown while inflating or wiring the views ends here: the user gets a toast
        // and the activity closes instead of crashing.
        try {
            // 初始化view
            initView();
            // 初始化控件
            initVariable();
            // 初始化点击事件
            initListener();
        } catch (Exception e) {
            e.printStackTrace();
            UiUtil.showShortToastOnUiThread(this, "资源加载出现问题，请退出重试");
            finish();
        }
    }

    @Override
    protected void initView() {
        // Layout and ids are resolved by name at runtime through UIManager; the views are used
        // without null checks, so a missing resource shows up as an exception in the onCreate try
        // block.
        setContentView(UIManager.getLayout(this, "zk_newui_register_activity"));
        mProtocolTip = findViewById(UIManager.getID(this, "zk_newui_protocol_tip"));
        mProtocolCheckBox = findViewById(UIManager.getID(this, "zk_newui_protocol_checkbox"));
        mBack = findViewById(UIManager.getID(this, "zk_newui_total_bar_back"));
        mAccountTxt = findViewById(UIManager.getID(this, "zk_newui_account_txt"));
        mPasswordTxt = findViewById(UIManager.getID(this, "zk_newui_password_txt"));
        mEnterGame = findViewById(UIManager.getID(this, "zk_newui_enter_game_btn"));
        mCheckboxLl = findViewById(UIManager.getID(this, "zk_newui_checkbox_ll"));

    }

    @Override
    protected void initVariable() {
        // LinkMovementMethod lets the clickable spans built by ProtocolManager receive taps, and
        // the transparent highlight hides the tap background on those links.
        mProtocolTip.setMovementMethod(LinkMovementMethod.getInstance());
        mProtocolTip.setText(ProtocolManager.makeProtocolString(this, getColor(UIManager.getColor(this, "zk_primary_link"))));
        mProtocolTip.setHighlightColor(getResources().getColor(android.R.color.transparent));
        mAccountManager = new AccountManager();
        // Starts the asynchronous fetch of suggested credentials; the two text views stay empty
        // until it answers.
        getRegisterInfo();
    }

    @Override
    protected void initListener() {
        mCheckboxLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mProtocolCheckBox.isChecked()) {
                    mProtocolCheckBox.setChecked(true);
                } else {
                    mProtocolCheckBox.setChecked(false);
                }
            }
        });

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();

                // The saved users are read on each tap, so the destination reflects the current
                // local store.
                List<UserInfo> allUserInfoList = UserDao.getInstance(RegisterActivity.this).findAllByTimeOrder();
                // 游客功能被禁用且本地无账号时，返回无游客登录页面
                if("1".equals(SdkInfoV2.getInstance().getDisableFunc()) && allUserInfoList.isEmpty()){
                    intent.setClass(RegisterActivity.this, LoginNoVisitorActivity.class);
                }else{
                    intent.setClass(RegisterActivity.this, LoginActivity.class);
                }
                RegisterActivity.this.startActivity(intent);
                // Finishing keeps this screen from staying in the back stack under the login page
                // it just opened.
                finish();
            }
        });

        mEnterGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration cannot start until the agreement is ticked; otherwise getPermission
                // runs, and register is called from its listener.
                if (!mProtocolCheckBox.isChecked()) {
                    UiUtil.showShortToastOnUiThread(RegisterActivity.this, "请先阅读并同意隐私协议");
                } else {
                    getPermission();
                }
            }
        });
    }

    /**
     * Draws the credentials into an image named after the account at the root of external storage
     * and asks the media scanner to index it. Returns false when storage is not mounted, no bitmap
     * exists, or writing throws; otherwise it returns the compress result. It is called only after
     * a successful ban check and only when write permission is held.
     */
    private Boolean saveAccountToCamera(String account, String password) {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return false;
        }
        // Appending the directory to "" turns the File into its path string.
        String path = "" + Environment.getExternalStorageDirectory();
        // Example: account "abc" gives <external root>/abc.png; opening a FileOutputStream on an
        // existing file of that name truncates and overwrites it.
        File file = new File(path, account + ".png");

        File destDir = new File(path);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        // Inflated without a parent, so the view has no size until layoutView measures and lays it
        // out.
        View view = View.inflate(this, UIManager.getLayout(this, "zk_new_main_account_common_input"), null);
        EditText edt_pwd = view.findViewById(UIManager.getID(this, "zk_new_main_edt_pwd"));
        EditText edt_account = view.findViewById(UIManager.getID(this, "zk_new_main_edt_account"));

        TextView tv_account_login = view.findViewById(UIManager.getID(this, "zk_new_main_tv_account_login"));
        tv_account_login.setText(SdkInfo.getAppName(this));
        edt_account.setText("账号:" + account);
        edt_pwd.setText("密码:" + password);

        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        layoutView(view, 600, 500);

        final int measuredWidth = view.getMeasuredWidth();
        final int measuredHeight = view.getMeasuredHeight();
        // When measuring gives positive sizes, a new ARGB_8888 bitmap of that size replaces the
        // drawing-cache bitmap and the view is drawn onto it; with layoutView's 600 by 500 that is
        // a 600x500 image.
        if (measuredWidth > 0 && measuredHeight > 0) {
            bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
        }
        if (bitmap == null) {
            return false;
        }
        // Try-with-resources closes the stream if compress or flush throws. The toast and scan
        // broadcast are sent whenever compress returns without throwing, whatever its boolean
        // result.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // 调用Bitmap对象的compress()方法, 把bitmap转换成文件
            boolean compressResult = bitmap.compress(Bitmap.CompressFormat.PNG, 90,
                    fos);
            // 把文件流关闭掉
            fos.flush();
            fos.close();

            UiUtil.showShortToastOnUiThread(RegisterActivity.this, "账号密码已保存在相册～");
            // ACTION_MEDIA_SCANNER_SCAN_FILE asks the media scanner to index the new file so it
            // appears in the gallery.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(file)));

            return compressResult;
        } catch (Exception e) {
            LogUtil.d(e.toString());
            e.printStackTrace();
            return false;
        }

    }

    /**
     * 专门放置创建出来的view的layout方法
     *
     * @param v
     * @param width  view的宽
     * @param height view的高
     */
    private void layoutView(View v, int width, int height) {
        // The view is laid out at the target size, then measured with EXACTLY specs so the
        // measured size equals width and height, then laid out again at the measured size so its
        // children get positions. Example: 600 and 500 give a measured 600x500.
        v.layout(0, 0, width, height);
        //整个View的大小,参数是左上角和右下角的坐标
        v.measure(View.MeasureSpec.makeMeasureSpec(width,
                View.MeasureSpec.EXACTLY), View.MeasureSpec
                .makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }

    /**
     * The credentials are read from the text views at call time. The progress dialog shown here is
     * hidden on every failure branch and after a successful ban check.
     */
    private void register() {
        final UserInfo userInfo = new UserInfo();
        final String accout = mAccountTxt.getText().toString();
        final String password = mPasswordTxt.getText().toString();
        userInfo.setUserAccount(accout);
        userInfo.setPassword(password);

        UiUtil.showProgressDialog(RegisterActivity.this);
        mAccountManager.register(userInfo, new UnionCallBack() {
            @Override
            public void onSuccess(Object data) {
                // Marks the user as newly registered before login; the flag is reset to false if
                // the ban check fails.
                userInfo.setRegister(true);
                ZKMeidaManager.getSingleInstance().register(new String[]{"quick", userInfo.getUserAccount()});
                // Logs in with the same UserInfo that was just registered, so the account and
                // password match what the server accepted.
                mAccountManager.login(RegisterActivity.this, userInfo, 1, new UnionCallBack<LoginResponse>() {
                    @Override
                    public void onSuccess(final LoginResponse loginResponse) {
                        // The login token from the response is checked for a ban; only this
                        // check's onSuccess finishes the login flow.
                        LoginManager.getInstance().checkLoginBan(RegisterActivity.this, loginResponse.getLogin_token(), new UnionCallBack() {
                            @Override
                            public void onSuccess(Object data) {
                                // 关闭栈顶页面
                                WeakReference<Activity> weakReference = SdkActivityStackManager.getInstance().popActivity();
                                if (weakReference != null && weakReference.get() != null) {
                                    weakReference.get().finish();
                                }
                                UiUtil.showShortToastOnUiThread(RegisterActivity.this, "快速注册登录成功～");
                                UiUtil.hideProgressDialogOnUiThread(RegisterActivity.this);
                                // 回传登录回调
                                if (UnionSDK.sLoginInnerCallback != null) {
                                    UnionSDK.sLoginInnerCallback.onSuccess(loginResponse);
                                }
                                // 注册成功，保存账号密码到sd卡图片
                                if (ActivityCompat.checkSelfPermission(RegisterActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                    saveAccountToCamera(accout, password);
                                }
                            }

                            @Override
                            public void onFailure(String msg) {
                                userInfo.setRegister(false);
                                UiUtil.hideProgressDialogOnUiThread(RegisterActivity.this);
                                UiUtil.showShortToastOnUiThread(RegisterActivity.this, msg);
                                // 回传登录回调
                                if (UnionSDK.sLoginInnerCallback != null) {
                                    UnionSDK.sLoginInnerCallback.onFailure(msg);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(String msg) {
                        UiUtil.hideProgressDialogOnUiThread(RegisterActivity.this);
                        UiUtil.showShortToastOnUiThread(RegisterActivity.this, msg);
                        if (UnionSDK.sLoginInnerCallback != null) {
                            UnionSDK.sLoginInnerCallback.onFailure(msg);
                        }
                    }
                });
            }

            // A failed registration only hides the dialog and shows the message; unlike the login
            // and ban failures, it does not notify the inner login callback.
            @Override
            public void onFailure(String msg) {
                UiUtil.hideProgressDialogOnUiThread(RegisterActivity.this);
                UiUtil.showShortToastOnUiThread(RegisterActivity.this, msg);
            }
        });
    }

    private void getRegisterInfo() {
        UiUtil.showProgressDialog(RegisterActivity.this);
        mAccountManager.getRegisterInfo(new UnionCallBack<UserInfo>() {
            @Override
            public void onSuccess(final UserInfo userInfo) {
                UiUtil.hideProgressDialog(RegisterActivity.this);
                // The setText calls and the failure toast are posted with runOnUiThread, so they
                // run on the main thread whichever thread delivers the callback.
                RegisterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAccountTxt.setText(userInfo.getUserAccount());
                        mPasswordTxt.setText(userInfo.getPassword());
                    }
                });
            }

            @Override
            public void onFailure(final String msg) {
                UiUtil.hideProgressDialog(RegisterActivity.this);
                RegisterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UiUtil.showShortToast(RegisterActivity.this, msg);
                    }
                });
            }
        });
    }

    /**
     * The empty override consumes the back key, so the screen can be left only through the back
     * button in the top bar.
     */
    @Override
    public void onBackPressed() {
        // 注册页面返回键不做处理
    }

    /**
     * @Title: getPermission
     * @Description: 获取权限
     */
    private void getPermission() {
        //注册回调
        ZKPermissionManager.getSingleInstance().createPermission("init_with_imei", this, new AbsPermissionListener() {
            @Override
            public void onGrantedPermission(int i, String s) {
                LogUtil.d("===register", "onGrantedPermission");
            }

            @Override
            public void onDeniedPermission(int i, String s) {
                LogUtil.d("===register", "onDeniedPermission");
            }

            // register is called from afterRequestProcess, not from the grant or deny callbacks,
            // so registration follows the permission step whether permission was granted or
            // denied.
            @Override
            public void afterRequestProcess(int i) {
                LogUtil.d("===register", "afterRequestProcess");
                register();
            }
        });

        // Three paths: if write permission is already held, a request is made with an empty
        // permission; if it is missing and 48 hours have passed or the stored time is 0, the time
        // is recorded and the dialog is shown; otherwise the same empty request is made. Example:
        // a dialog shown 10 hours ago leads to the empty request.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            //判断是否距离上次获取权限超过48小时
            boolean limitPassed = isGetPermission(this);
            long permissionLimitTime = PreferenceUtil.getLong(this, "permissionLimitTime");
            if (limitPassed || permissionLimitTime == 0) {
                //记录本次弹窗时间
                PreferenceUtil.putLong(this, "permissionLimitTime", System.currentTimeMillis());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        permissionDialog(RegisterActivity.this);
                    }
                });
            } else {
                LogUtil.d("===LogicAction", "没有过48小时或已经获取到权限了");
                // Passes an empty string instead of permission names, the same call the dialog's
                // cancel button makes.
                ZKPermissionManager.getSingleInstance().getPermissiom("init_with_imei").requestPermissions(2019, "");
            }
        } else {
            LogUtil.d("===LogicAction", "没有过48小时或已经获取到权限了");
            ZKPermissionManager.getSingleInstance().getPermissiom("init_with_imei").requestPermissions(2019, "");
        }
    }

    /**
     * @param context
     * @Title: permissionDialog
     * @Description: 权限提示弹窗
     */
    private void permissionDialog(Context context) {
        // The dialog is shown before its window gets the custom view, and it cannot be cancelled,
        // so it closes only through one of the two buttons; each of them makes a request on the
        // same "init_with_imei" entry.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View permissionView = inflater.inflate(UIManager.getLayout(context, "zk_permission_dialog"), null);
        Button btnSure = permissionView.findViewById(UIManager.getID(context, "zk_dialog_btn_sure"));
        Button btnCancel = permissionView.findViewById(UIManager.getID(context, "zk_dialog_btn_cancel"));
        final Dialog dialog = builder.create();
        dialog.show();
        dialog.getWindow().setContentView(permissionView);
        dialog.setCancelable(false);
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this button asks for both write and read external-storage permissions.
                ZKPermissionManager.getSingleInstance().getPermissiom("init_with_imei").requestPermissions(2019, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZKPermissionManager.getSingleInstance().getPermissiom("init_with_imei").requestPermissions(2019, "");
                dialog.dismiss();
                dialog.dismiss();
            }
        });

    }

    /**
     * @param context
     * @return
     * @Title: isGetPermission
     * @Description: 判断是否超过48小时
     */
    private boolean isGetPermission(Context context) {
        // Returns true when at least 48 hours have passed since the stored time. Example: a stored
        // value of 0 makes the difference equal to the current epoch time, far above the limit, so
        // it returns true.
        boolean limitPassed = false;
        long permissionLimitTime = PreferenceUtil.getLong(context, "permissionLimitTime");
        long currentTimeMillis = System.currentTimeMillis();
        LogUtil.d("===LogicAction", "isGetPermission:time=" + permissionLimitTime + "time" + "currentTimeMillis=" + currentTimeMillis);
        // The first factor is cast to long, so the product 172,800,000 is computed as a long.
        long limitMillis = (long) 2 * 24 * 60 * 60 * 1000;
        if ((currentTimeMillis - permissionLimitTime) >= limitMillis) {
            limitPassed = true;
        }
        return limitPassed;
    }
}
