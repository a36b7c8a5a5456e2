/*
 * Shows a quick-login screen that lists the accounts saved in UserDao, preselects the most recent
 * one and logs in with its stored credentials once the agreement checkbox is ticked. onCreate
 * builds the views, then loads and sorts the saved users, then wires the click handlers. The
 * account and password fields hold the currently chosen entry, and both the popup selection and
 * login() read or replace them. A successful login must also pass the ban check before the result
 * goes to UnionSDK.sLoginInnerCallback and the screen closes. A failed login deletes the saved
 * entry and moves to a full login screen.
 */
package com.galratro.newui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.galratro.core.UnionSDK;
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
import com.galratro.core.utils.ValidatorUtil;
import com.galratro.newui.adapter.ListPopupWindowAccountAdapter;
import com.galratro.newui.base.BaseActivity;
import com.galratro.newui.protocol.ProtocolManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Activity that owns the saved-account popup and the one-tap login flow; most views are found
 * through UIManager by resource name rather than through generated R ids.
 */
public class AutoLoginSelectAccountActivity extends BaseActivity {
    private Spinner mAccountSpinner;
    private CheckBox mProtocolCheckBox;
    private TextView mProtocolTip;
    private RelativeLayout mAccount_rl;
    private ImageView mAccount_icon;
    private ImageView mAccountTypeIcon;
    private TextView mTxtAccount;
    private Button mEnterGameBtn;
    private TextView mOtherLoginTxt;
    private ImageView ivService;
    private AccountManager mAccountManager;
    private ListPopupWindowAccountAdapter spinnerAccountAdapter;
    private ListPopupWindow listPopupWindow;
    private UnionCallBack<LoginResponse> mUnionCallBack;

    /**
     * Icons loaded once in initView: the user icon marks plain accounts, the phone icon marks
     * entries whose text contains "手机登录", and the up icon is shown while the popup is open.
     */
    private Drawable mAccountIcon, mAccountIconUp;
    private Drawable mPhoneIcon;

    /**
     * Stored text and password of the selected saved account, starting empty so a screen with no
     * saved users still passes defined strings to validation.
     */
    private String account = "";
    private String password = "";

    private Context mContext;

    private CheckBox passwordChk;
    private LinearLayout mCheckboxLl;
    /**
     * Saved users, newest first, reordered in place so the selected entry sits at index 0; popup
     * positions index straight into this list.
     */
    private List<UserInfo> userInfos;
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty BitmapDrawable draws nothing, so the window gets no visible background behind
        // the layout.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        // Set before initView, because every lookup there resolves ids through mContext.
        mContext = this;
        try {
            // The order matters: initVariable uses the views, icons and adapter that initView
            // creates, and initListener needs the popup and checkbox row. Any exception on the way
            // shows a toast and closes the screen.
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
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initVariable() {
        // LinkMovementMethod lets the clickable spans in the agreement text respond to taps, and
        // the transparent highlight stops a tapped link from getting a coloured background.
        mProtocolTip.setMovementMethod(LinkMovementMethod.getInstance());
        mProtocolTip.setText(ProtocolManager.makeProtocolString(mContext, getColor(UIManager.getColor(this, "zk_primary_link"))));
        mProtocolTip.setHighlightColor(getResources().getColor(android.R.color.transparent));
        mAccountManager = new AccountManager();
        userInfos = UserDao.getInstance(mContext).findAllByTimeOrder();
        LogUtil.d("===AutoLoginSelectAccountActivity", "重新创建"+userInfos.size());
        //将当前账号放在第一位
        {
            // Sorting by descending time puts the newest entry first; times 200 and 100 give the
            // order 200, 100.
            Collections.sort(userInfos, new Comparator<UserInfo>() {
                @Override
                public int compare(UserInfo o1, UserInfo o2) {
                    return Long.compare(o2.getTime(), o1.getTime());
                }
            });
        }
        spinnerAccountAdapter.setUserInfos(userInfos);
        // With no stored users, the header stays blank and account/password stay empty.
        if(userInfos.size() == 0){
            return;
        }
        // A phone entry shows only the masked number after the first colon, while a plain account
        // shows its full text. Either way the full stored string goes into account.
        String userAccount = userInfos.get(0).getUserAccount();
        if (userAccount.contains("手机登录")) {
            mAccountTypeIcon.setImageDrawable(mPhoneIcon);
            mTxtAccount.setText(ValidatorUtil.ellipsesTel(userAccount.split(":")[1]));
        } else {
            mAccountTypeIcon.setImageDrawable(mAccountIcon);
            mTxtAccount.setText(userAccount);
        }

        account = userAccount;
        password = userInfos.get(0).getPassword();
    }

    @Override
    protected void initView() {
        // Builds the layout and a modal popup under the account row: offset 2 pixels down, sized
        // to its content and backed by the select box drawable.
        setContentView(UIManager.getLayout(this, "zk_newui_auto_login_select_account"));
        mProtocolCheckBox = findViewById(UIManager.getID(mContext, "zk_newui_protocol_checkbox"));
        mProtocolTip = findViewById(UIManager.getID(mContext, "zk_newui_protocol_tip"));
        mAccount_icon = findViewById(UIManager.getID(mContext, "zk_newui_account_icon"));
        mAccount_rl = findViewById(UIManager.getID(mContext, "zk_newui_account_rl"));
        mAccountTypeIcon = findViewById(UIManager.getID(mContext, "zk_newui_account_type_icon"));
        mTxtAccount = findViewById(UIManager.getID(mContext, "zk_newui_txt_account"));
        mEnterGameBtn = findViewById(UIManager.getID(mContext, "zk_newui_enter_game_btn"));
        mOtherLoginTxt = findViewById(UIManager.getID(mContext, "zk_newui_other_login_txt"));
        mPhoneIcon = mContext.getResources().getDrawable(UIManager.getDrawable(mContext, "zk_newui_phone_svg"));
        mAccountIcon = mContext.getResources().getDrawable(UIManager.getDrawable(mContext, "zk_newui_user_svg"));
        mAccountIconUp = mContext.getResources().getDrawable(UIManager.getDrawable(mContext, "zk_newui_up_svg"));

        spinnerAccountAdapter = new ListPopupWindowAccountAdapter(mContext);

        listPopupWindow = new ListPopupWindow(mContext);
        listPopupWindow.setAdapter(spinnerAccountAdapter);
        listPopupWindow.setBackgroundDrawable(getResources().getDrawable(UIManager.getDrawable(mContext, "zk_newui_select_box_bg")));
        listPopupWindow.setAnchorView(mAccount_rl);  //以mAccount_rl为基准
        listPopupWindow.setVerticalOffset(2);
        listPopupWindow.setWidth(ListPopupWindow.WRAP_CONTENT);
        listPopupWindow.setHeight(ListPopupWindow.WRAP_CONTENT);
        // Modal mode makes the popup take the touches, so a tap outside closes it instead of
        // reaching the buttons below.
        listPopupWindow.setModal(true);

        mCheckboxLl = findViewById(UIManager.getID(this, "zk_newui_checkbox_ll"));

    }

    @Override
    protected void initListener() {
        mAccount_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the list flips the arrow to the up icon, and the dismiss listener below
                // switches it back to the down icon.
                listPopupWindow.show();
                mAccount_icon.setImageDrawable(mAccountIconUp);
            }
        });

        listPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mAccount_icon.setImageDrawable(getResources().getDrawable(UIManager.getDrawable(mContext, "zk_newui_down_svg")));
            }
        });

        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Applies the same phone or plain display rule as initVariable, then copies the
                // entry's text and password into the selection fields.
                String userAccount = userInfos.get(position).getUserAccount();
                if (userAccount.contains("手机登录")) {
                    mAccountTypeIcon.setImageDrawable(mPhoneIcon);
                    mTxtAccount.setText(ValidatorUtil.ellipsesTel(userAccount.split(":")[1]));
                } else {
                    mTxtAccount.setText(userAccount);
                    mAccountTypeIcon.setImageDrawable(mAccountIcon);
                }
                // Dismissing the popup afterwards runs the dismiss listener, which sets the down
                // icon again.
                mAccount_icon.setImageDrawable(getResources().getDrawable(UIManager.getDrawable(mContext, "zk_newui_arrow_down")));

                account = userAccount;
                password = userInfos.get(position).getPassword();

                //把当前用户调到位置0
                userInfos.add(0, userInfos.remove(position));
                spinnerAccountAdapter.notifyDataSetChanged();
                listPopupWindow.dismiss();
            }
        });

        //进入游戏
        mEnterGameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mProtocolCheckBox.isChecked()) {
                    //已同意协议，直接登录
                    login();
                } else {
                    UiUtil.showLongToastOnUiThread(mContext, "请先同意隐私权限");
                }
            }
        });

        //其他登录方式
        mOtherLoginTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The no-visitor login screen is chosen only when getDisableFunc() returns "1" and
                // no saved user exists; in every other case LoginActivity opens, and this screen
                // then closes.
                if ("1".equals(SdkInfoV2.getInstance().getDisableFunc()) && userInfos.isEmpty()) {
                    intent.setClass(AutoLoginSelectAccountActivity.this, LoginNoVisitorActivity.class);
                } else {
                    intent.setClass(AutoLoginSelectAccountActivity.this, LoginActivity.class);
                }
                mContext.startActivity(intent);
                finish();
            }
        });

        // Tapping anywhere on the agreement row flips the checkbox, so the row acts like a larger
        // hit area for it.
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

    }

    /**
     * Builds a UserInfo from the selection, using the stored password as both password and login
     * token, and validates it before any network call.
     */
    private void login() {
        LogUtil.d("===login", "account:" + account);

        UserInfo userInfo = new UserInfo();
        // For phone accounts, the bare number is sent. The field keeps the stored entry, which a
        // retry logs in again and loginError() deletes.
        String loginAccount = account;
        // For a phone entry, the text after the first colon becomes both the phone number and the
        // account sent to the server.
        if (account.contains("手机登录")) {
            userInfo.setTelNum(account.split(":")[1]);
            userInfo.setLoginToken(password);
            loginAccount = account.split(":")[1];
            userInfo.setUserAccount(loginAccount);
            userInfo.setPassword(password);
            LogUtil.d("===login手机", "account:" + loginAccount);
        } else {
            userInfo.setUserAccount(account);
            userInfo.setLoginToken(password);
            userInfo.setPassword(password);
        }

        if (UiUtil.validateInput(AutoLoginSelectAccountActivity.this, loginAccount, password)) {
            {
                //进行loading
                UiUtil.showProgressDialog(this);
                // The progress dialog stays up until one of the two callbacks hides it.
                mAccountManager.login(this, userInfo, 1, new UnionCallBack<LoginResponse>() {
                    @Override
                    public void onSuccess(final LoginResponse loginResponse) {
                        UiUtil.hideProgressDialog(mContext);
                        // The login token from the response goes through the ban check. Only a
                        // pass forwards the response to the SDK callback and closes this screen. A
                        // ban failure forwards the message and leaves the screen open.
                        LoginManager.getInstance().checkLoginBan(AutoLoginSelectAccountActivity.this, loginResponse.getLogin_token(), new UnionCallBack() {
                            @Override
                            public void onSuccess(Object o) {
                                if (UnionSDK.sLoginInnerCallback != null)
                                    UnionSDK.sLoginInnerCallback.onSuccess(loginResponse);
                                finish();
                            }

                            @Override
                            public void onFailure(String msg) {
                                if (UnionSDK.sLoginInnerCallback != null)
                                    UnionSDK.sLoginInnerCallback.onFailure(msg);
                            }
                        });

                    }

                    @Override
                    public void onFailure(String message) {
                        // Cleanup runs before the dialog is hidden and the server message is
                        // shown.
                        loginError();
                        UiUtil.hideProgressDialog(mContext);
                        UiUtil.showShortToastOnUiThread(mContext, message);
                    }
                });
            }


        }
    }

    private void loginError() {
        // The work is posted to the UI thread because it starts an activity and finishes this one
        // from a network callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Deletes the entry under its full stored text and also the "cur" entry, then
                // reads the remaining users again so the routing rule matches the link for other
                // login methods.
                UserDao.getInstance(AutoLoginSelectAccountActivity.this).delete(account);
                UserDao.getInstance(AutoLoginSelectAccountActivity.this).delete("cur");
                Intent intent = new Intent();
                List<UserInfo> users = UserDao.getInstance(AutoLoginSelectAccountActivity.this).findAllByTimeOrder();
                if ("1".equals(SdkInfoV2.getInstance().getDisableFunc()) && users.isEmpty()) {
                    intent.setClass(AutoLoginSelectAccountActivity.this, LoginNoVisitorActivity.class);
                } else {
                    intent.setClass(AutoLoginSelectAccountActivity.this, LoginActivity.class);
                }
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Replaces only the selected account text; password keeps the value of the previously chosen
     * entry.
     */
    public void setAccount(String account) {
        this.account = account;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d(requestCode+ "-----" + resultCode + "-----" + data);
    }


}
