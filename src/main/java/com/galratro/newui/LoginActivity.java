/*
 * Builds the SDK login chooser, pushed onto the SDK activity stack so other screens can pop and
 * finish it. The WeChat button is hidden when SdkInfoV2 turns that function off. When the disable
 * flag is "1" and no saved user exists, the quick button is hidden and the remaining row narrowed.
 * Saved users read from UserDao decide whether the quick button leads to history-account selection
 * or to registration. Most buttons start another screen and finish this one, while the one-tap
 * phone and WeChat buttons hand off to InvokeUi and leave this activity open.
 */
package com.galratro.newui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galratro.core.common.bean.SdkInfoV2;
import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.db.UserDao;
import com.galratro.core.manager.SdkActivityStackManager;
import com.galratro.core.res.UIManager;
import com.galratro.core.server.account.AccountManager;
import com.galratro.core.server.login.LoginManager;
import com.galratro.core.utils.LogUtil;
import com.galratro.core.utils.UiUtil;
import com.galratro.invoke.InvokeUi;
import com.galratro.newui.base.BaseFragmentActivity;

import java.util.List;

public class LoginActivity extends BaseFragmentActivity {

    private LinearLayout mLoginQuickLl;
    private LinearLayout mLoginAccountLl;
    private TextView mCustomerServiceTxt;
    private AccountManager mAccountManager;
    private TextView mLoginLuickOrVisitorTxt;
    private ImageView mLoginLuickOrVisitorImg;
    // 登陆界面游客登录按钮和手机号登录按钮之间的layout
    private ViewGroup mLoginHolder;
    // 手机号登录按钮
    private LinearLayout mLoginPhoneRl;
    // 存放闪验登录界面的布局
    private FrameLayout mFragmentFl;
    // 闪验手机登录按钮
    private LinearLayout mFlashPhoneAutoLogin;
    // 闪验微信登录按钮
    private LinearLayout mFlashPhoneAutoLogin_wx;
    private RelativeLayout mLoginNoVisitorRl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty BitmapDrawable draws nothing, so the window background becomes see-through.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        try{
            initView();
            initVariable();
            initListener();
        }catch (Exception e){
            e.printStackTrace();
            UiUtil.showShortToastOnUiThread(this,"资源加载出现问题，请退出重试");
            finish();
        }
        // Runs after the try block on every create, including when setup failed and finish() was
        // already called.
        SdkActivityStackManager.getInstance().pushActivity(this);
    }


    @Override
    protected void initView() {
        LoginManager.setActivityRedPackage(this);
        mAccountManager = new AccountManager();
        // The layout is set inside initView here, so every findViewById below depends on this line
        // coming first.
        setContentView(UIManager.getLayout(this, "zk_newui_login_activity_wx"));
        mLoginQuickLl = findViewById(UIManager.getID(this, "zk_newui_main_ll_login_quick"));
        mLoginAccountLl = findViewById(UIManager.getID(this, "zk_newui_main_ll_login_account"));
        mLoginPhoneRl = findViewById(UIManager.getID(this, "zk_newui_main_ll_login_phone"));
        mCustomerServiceTxt = findViewById(UIManager.getID(this, "zk_newui_main_tv_customer_service"));
        mLoginLuickOrVisitorTxt = findViewById(UIManager.getID(this, "zk_newui_login_quick_or_visitor_txt"));
        mLoginLuickOrVisitorImg = findViewById(UIManager.getID(this, "zk_newui_login_quick_or_visitor_img"));
        mFragmentFl = findViewById(UIManager.getID(this, "zk_newui_fragent_fl"));
        mFlashPhoneAutoLogin = findViewById(UIManager.getID(this, "zk_newui_phone_auto_login"));
        mFlashPhoneAutoLogin_wx = findViewById(UIManager.getID(this, "zk_newui_phone_auto_login_wx"));
        mLoginHolder = findViewById(UIManager.getID(this,"zk_new_ll_account_login"));
        // Only hidden; its click listener is still registered in initListener.
        if (!SdkInfoV2.getInstance().wxLoginFunc()) {
            mFlashPhoneAutoLogin_wx.setVisibility(View.GONE);
        }

        List<UserInfo> users = UserDao.getInstance(this).findAllByTimeOrder();
        // Example: flag "1" and zero saved users hides the quick button and fixes the holder at
        // 220dp wide; with one saved user the flag alone changes nothing. If the holder has no
        // layout params its width is left as is.
        if ("1".equals(SdkInfoV2.getInstance().getDisableFunc()) && users.isEmpty()){
            mLoginQuickLl.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams=mLoginHolder.getLayoutParams();
            if (layoutParams!=null){
                layoutParams.width= UiUtil.dp2px(this,220);
                mLoginHolder.setLayoutParams(layoutParams);
            }

        }
    }


    @Override
    protected void initVariable() {
        // 设置登录有问题；联系客服 这一块
        String text = "登录有问题，联系客服";
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        // Only the text from index 6 to text.length() (10) is colored, which is the last four
        // characters "联系客服". EXCLUSIVE_INCLUSIVE lets text appended at the end take the same
        // color.
        style.setSpan(new ForegroundColorSpan(getColor(UIManager.getColor(LoginActivity.this, "zk_primary_link"))),
                6, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mCustomerServiceTxt.setText(style);

        // Queried again here rather than shared with initView; any saved user switches the label
        // and icon to history login, and the first entry of the time-ordered list is logged.
        List<UserInfo> users = UserDao.getInstance(this).findAllByTimeOrder();
        if(users.size() > 0) {
            LogUtil.d("===LoginActivity", "account:"+users.get(0).getUserAccount());
            mLoginLuickOrVisitorTxt.setText("历史登录");
            mLoginLuickOrVisitorImg.setImageDrawable(getResources().getDrawable(UIManager.getDrawable(LoginActivity.this, "zk_newui_history_login")));
        }

    }

    @Override
    protected void initListener() {
        // Each navigation listener below starts its target screen and then finishes this one, so
        // going back does not return here.
        mCustomerServiceTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // CustomerServerActivity receives activityIndex 1 as an extra.
                intent.putExtra("activityIndex", 1);
                intent.setClass(LoginActivity.this, CustomerServerActivity.class);
                startActivity(intent);
                finish();
            }
        });
        mLoginQuickLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routing compares the label text set in initVariable, not the user list, so the
                // string written there and the one checked here must stay identical.
                String loginType = mLoginLuickOrVisitorTxt.getText().toString();
                if("历史登录".equals(loginType)) {
                    Intent intent = new Intent();
                    intent.setClass(LoginActivity.this, AutoLoginSelectAccountActivity.class);
                    startActivity(intent);
                    finish();
                }
                else {
                    Intent intent = new Intent();
                    intent.setClass(LoginActivity.this, RegisterActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
        mLoginPhoneRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, PhoneLoginAcivity.class);
                startActivity(intent);
                finish();
            }
        });

        mLoginAccountLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, AccountLoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        mFlashPhoneAutoLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One-tap phone login is delegated to InvokeUi; this activity is not finished
                // here.
                new InvokeUi().invokePhoneAuth(LoginActivity.this);//免密一键登录
            }
        });
        mFlashPhoneAutoLogin_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This activity is stored on SdkInfoV2 before the WeChat flow starts, and like the
                // phone path it stays open.
                SdkInfoV2.getInstance().setLoginActivity(LoginActivity.this);
                new InvokeUi().invokeWechat(LoginActivity.this);//微信登录
            }
        });
    }


}
