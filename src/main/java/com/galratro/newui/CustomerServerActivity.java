/*
 * Shows customer-service contacts taken from the feedback info held by SdkServiceInfoManager: the
 * first entry of each of the two contact lists is shown as text, and a copy icon or the
 * online-service icon is hidden when its value is empty. Tapping a contact row copies the text it
 * shows, and the online-service row opens CommonWebviewActivity. What the back arrow does depends
 * on the activityIndex extra, and the hardware back key does nothing.
 */
package com.galratro.newui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galratro.core.common.bean.FeedbackInfo;
import com.galratro.core.common.bean.SdkInfoV2;
import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.db.UserDao;
import com.galratro.core.manager.SdkServiceInfoManager;
import com.galratro.core.res.UIManager;
import com.galratro.core.utils.UiUtil;
import com.galratro.newui.base.BaseActivity;
import com.galratro.newui.webview.CommonWebviewActivity;

import java.util.List;

public class CustomerServerActivity extends BaseActivity {
    /**
     * Read from the "activityIndex" extra with default 0; only 1 and 2 make the back arrow act,
     * and any other value leaves the screen open.
     */
    private int activityIndex;
    private RelativeLayout mCopyQQRl;
    private RelativeLayout mEnterOnlineCustomerRl;
    private RelativeLayout mCopyTelRl;
    /**
     * Null while the service info has not loaded; the contact views then keep their layout
     * defaults.
     */
    private FeedbackInfo feedbackInfo;
    private TextView mTotalBarTxt, mTelPhone, mQQ;
    private ImageView mBack, mCopyQQ, mCopyTel, mEnterOnlineCustomer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty BitmapDrawable draws nothing, so there is no window background behind the
        // layout.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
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
        setContentView(UIManager.getLayout(this, "zk_newui_customer_service_activity"));
        mTotalBarTxt = findViewById(UIManager.getID(this, "zk_newui_total_bar_txt"));
        mBack = findViewById(UIManager.getID(this, "zk_newui_total_bar_back"));
        mCopyQQ = findViewById(UIManager.getID(this, "zk_newui_qq_copy"));
        mCopyTel = findViewById(UIManager.getID(this, "zk_newui_tel_phone_copy"));
        mTelPhone = findViewById(UIManager.getID(this, "zk_newui_tel_phone_txt"));
        mQQ = findViewById(UIManager.getID(this, "zk_newui_qq_txt"));
        mEnterOnlineCustomer = findViewById(UIManager.getID(this, "zk_newui_enter_online_customer"));
        mEnterOnlineCustomerRl = findViewById(UIManager.getID(this, "zk_newui_online_customer_server"));
        mCopyQQRl = findViewById(UIManager.getID(this, "zk_newui_qq_customer_server"));
        mCopyTelRl = findViewById(UIManager.getID(this, "zk_newui_tel_customer_server"));

    }

    @Override
    protected void initVariable() {
        mTotalBarTxt.setText("联系我们");
        activityIndex = getIntent().getIntExtra("activityIndex", 0);
        feedbackInfo = SdkServiceInfoManager.getInstance().getFeedbackInfo();
        if (feedbackInfo != null){
            // Only the icons are hidden for empty values; the rows stay clickable, but their
            // handlers skip empty text, so nothing gets copied.
            if (TextUtils.isEmpty(feedbackInfo.getTel().get(0))){
                mCopyTel.setVisibility(View.INVISIBLE);
            }
            if (TextUtils.isEmpty(feedbackInfo.getQq().get(0))){
                mCopyQQ.setVisibility(View.INVISIBLE);
            }
            // Only index 0 of each list is shown, so each list needs at least one entry.
            mTelPhone.setText(feedbackInfo.getTel().get(0));
            mQQ.setText(feedbackInfo.getQq().get(0));
            if (TextUtils.isEmpty(feedbackInfo.getH5kf_url())) {
                mEnterOnlineCustomer.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void initListener() {

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From a login flow (1): goes to LoginNoVisitorActivity when getDisableFunc
                // returns "1" and no account is stored locally, otherwise to LoginActivity.
                // Example: "1" with one stored account still goes to LoginActivity.
                if (activityIndex == 1) {
                    Intent intent = new Intent();
                    UserDao dao = UserDao.getInstance(CustomerServerActivity.this);
                    List<UserInfo> infoList = dao.findAllByTimeOrder();
                    if ("1".equals(SdkInfoV2.getInstance().getDisableFunc()) && infoList.isEmpty()) {
                        intent.setClass(CustomerServerActivity.this, LoginNoVisitorActivity.class);
                    }else {
                        intent.setClass(CustomerServerActivity.this, LoginActivity.class);
                    }

                    startActivity(intent);
                    finish();
                }else if (activityIndex == 2 ){
                    finish();
                }
            }
        });
        mCopyTelRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies what the view shows rather than the feedback info, so an empty field
                // copies nothing and shows no toast.
                String phoneNumber = mTelPhone.getText().toString();
                if (!TextUtils.isEmpty(phoneNumber)){
                    cope(phoneNumber);
                }
            }
        });
        mCopyQQRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String qq = mQQ.getText().toString();
                if (!TextUtils.isEmpty(qq)){
                    cope(qq);
                }
            }
        });
        // Opens the web view even when no address is available; the toast appears first in every
        // case.
        mEnterOnlineCustomerRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtil.showShortToastOnUiThread(CustomerServerActivity.this, "进入在线客服");
                // The web view reads the page address from "type_url" and the title from
                // "ActivityType". Before the service info has loaded there is no address yet.
                Intent intent = new Intent(CustomerServerActivity.this, CommonWebviewActivity.class);
                intent.putExtra("type_url", feedbackInfo == null ? null : feedbackInfo.getH5kf_url());
                intent.putExtra("ActivityType", "在线客服");
                startActivity(intent);
            }
        });
    }

    /**
     * Puts the text on the primary clipboard as an unlabelled plain-text clip and confirms with a
     * toast; if the clipboard service is null, nothing is copied and no toast appears.
     */
    private void cope(String text) {
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Creates a new text clip to put on the clipboard
        ClipData clip = ClipData.newPlainText(null, text);
        if (cm != null) {
            cm.setPrimaryClip(clip);
            UiUtil.showShortToastOnUiThread(this, "复制成功");
        }
    }

    @Override
    public void onBackPressed() {
        //禁用掉手机返回键

    }
}
