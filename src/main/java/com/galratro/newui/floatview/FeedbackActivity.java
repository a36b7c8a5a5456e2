/*
 * Shows support contacts, which are QQ numbers, phone numbers and service hours, taken from the
 * feedback info held by SdkServiceInfoManager. It also lets the user open the FAQ or VIP web
 * pages, dial a listed number, or start a QQ chat. onCreate runs initView, initVariable and
 * initListener in that order: initVariable writes into the views initView looked up, and
 * initListener attaches handlers to them. The tel and QQ click handlers read the text currently
 * shown in their views, so whatever initVariable wrote, or the layout default, is what gets dialed
 * or chatted. Any exception thrown during setup shows a toast and closes the activity.
 */
package com.galratro.newui.floatview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galratro.core.common.bean.FeedbackInfo;
import com.galratro.core.manager.SdkServiceInfoManager;
import com.galratro.core.res.UIManager;
import com.galratro.core.utils.UiUtil;
import com.galratro.invoke.InvokeUi;
import com.galratro.newui.base.BaseActivity;

import java.util.List;

/**
 * 功    能：意见反馈界面
 */
public class FeedbackActivity extends BaseActivity {
    /**
     * Views are resolved by resource name in initView; each stays null if its ID is not present in
     * the layout.
     */
    private ImageView btn_back;
    private RelativeLayout zk_feedback_rl_faq;
    private RelativeLayout zk_feedback_rl_vip_intro;
    /**
     * The second tel and QQ views are only filled and made visible when the list has exactly two
     * entries.
     */
    private TextView zk_feedback_tv_tel_1;
    private TextView zk_feedback_tv_tel_2;
    private TextView zk_feedback_tv_qq_1;
    private TextView zk_feedback_tv_qq_2;
    private TextView zk_feedback_tv_time;
    private TextView mTvUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            initView();
            initVariable();
            initListener();
        } catch (Exception e) {
            e.printStackTrace();
            UiUtil.showShortToastOnUiThread(FeedbackActivity.this, "资源加载出现问题，请退出重试");
            finish();
        }
    }

    @Override
    protected void initView() {
        try {
            // Layout and IDs are looked up by name through UIManager at runtime rather than
            // through R constants.
            setContentView(UIManager.getLayout(FeedbackActivity.this, "zk_activity_feedback"));
            btn_back = findViewById(UIManager.getID(FeedbackActivity.this, "zk_float_btn_account_back"));
            zk_feedback_rl_faq = findViewById(UIManager.getID(FeedbackActivity.this, "zk_feedback_rl_faq"));
            zk_feedback_rl_vip_intro = findViewById(UIManager.getID(FeedbackActivity.this, "zk_feedback_rl_vip_intro"));
            zk_feedback_tv_tel_1 = findViewById(UIManager.getID(FeedbackActivity.this, "zk_feedback_tv_tel_1"));
            zk_feedback_tv_tel_2 = findViewById(UIManager.getID(FeedbackActivity.this, "zk_feedback_tv_tel_2"));
            zk_feedback_tv_qq_1 = findViewById(UIManager.getID(FeedbackActivity.this, "zk_feedback_tv_qq_1"));
            zk_feedback_tv_qq_2 = findViewById(UIManager.getID(FeedbackActivity.this, "zk_feedback_tv_qq_2"));
            zk_feedback_tv_time = findViewById(UIManager.getID(FeedbackActivity.this, "zk_feedback_tv_time"));
        } catch (Exception e) {
            // On failure the activity is finished, but onCreate still goes on to initVariable and
            // initListener; any exception they throw is caught by onCreate's handler.
            UiUtil.showShortToastOnUiThread(FeedbackActivity.this, "尊敬的用户，资源加载出现了异常，请重启再试试");
            finish();
        }
    }

    @Override
    protected void initVariable() {
        FeedbackInfo feedbackInfo = SdkServiceInfoManager.getInstance().getFeedbackInfo();
        // Without feedback info the views keep their layout text, and initListener still attaches
        // the handlers.
        if (feedbackInfo == null) {
            return;
        }

        List<String> qq = feedbackInfo.getQq();
        if (qq != null) {
            int qq_size = qq.size();
            // Size 1 fills only the first view; size 2 fills both and reveals the second. Any
            // other size, such as 0 or 3, leaves both views as the layout defined them. For
            // example, ["111","222"] sets "111" and "222" and shows the second view.
            if (qq_size == 1) {
                zk_feedback_tv_qq_1.setText(qq.get(0));
            } else if (qq_size == 2) {
                zk_feedback_tv_qq_1.setText(qq.get(0));
                zk_feedback_tv_qq_2.setText(qq.get(1));
                zk_feedback_tv_qq_2.setVisibility(View.VISIBLE);
            }
        }

        List<String> tel = feedbackInfo.getTel();
        if (tel != null) {
            int tel_size = tel.size();
            if (tel_size == 1) {
                zk_feedback_tv_tel_1.setText(tel.get(0));
            } else if (tel_size == 2) {
                zk_feedback_tv_tel_1.setText(tel.get(0));
                zk_feedback_tv_tel_2.setText(tel.get(1));
                zk_feedback_tv_tel_2.setVisibility(View.VISIBLE);
            }
        }

        // The service-hours text is only replaced when the range is non-null and non-empty.
        if (!TextUtils.isEmpty(feedbackInfo.getTime_range())) {
            zk_feedback_tv_time.setText(feedbackInfo.getTime_range());
        }
    }

    @Override
    protected void initListener() {
        // If any clickable view is missing, no listeners are attached at all. zk_feedback_tv_time
        // is not checked because it gets no listener.
        if (btn_back == null || zk_feedback_rl_faq == null || zk_feedback_rl_vip_intro == null || zk_feedback_tv_tel_1 == null || zk_feedback_tv_tel_2 == null || zk_feedback_tv_qq_1 == null || zk_feedback_tv_qq_2 == null) {
            return;
        }

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackActivity.this.finish();
            }
        });
        zk_feedback_rl_faq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InvokeUi invokeUi = new InvokeUi();
                // The web page to open is selected by this title string.
                invokeUi.invokeCommonWebview(FeedbackActivity.this, "常见问题");
            }
        });
        zk_feedback_rl_vip_intro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InvokeUi invokeUi = new InvokeUi();
                invokeUi.invokeCommonWebview(FeedbackActivity.this, "VIP 服务");
            }
        });
        zk_feedback_tv_tel_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number dialed is read from the view at click time, not kept from
                // initVariable.
                openTel(zk_feedback_tv_tel_1.getText().toString());
            }
        });
        zk_feedback_tv_tel_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTel(zk_feedback_tv_tel_2.getText().toString());
            }
        });
        zk_feedback_tv_qq_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openQQ(zk_feedback_tv_qq_1.getText().toString());
            }
        });
        zk_feedback_tv_qq_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openQQ(zk_feedback_tv_qq_2.getText().toString());
            }
        });
    }

    /**
     * 跳转到手机的QQ，如果手机没有安装QQ，会弹出Toast，提醒安装QQ
     */
    private void openQQ(String qqUin) {
        try {
            // The QQ number is placed in the uin parameter of the mqqwpa scheme URI. If no
            // installed app handles that scheme, startActivity throws, and the catch below shows
            // the install hint.
            String schemeMobileQQIMUrl = "mqqwpa://im/chat?chat_type=crm&uin=" + qqUin + "&version=1&src_type=web&web_src=http::" + "//wpa.b.qq.com";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(schemeMobileQQIMUrl));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            UiUtil.showLongToastOnUiThread(FeedbackActivity.this, "请确认已安装QQ 或 升级到最新版本的QQ");
        }
    }

    /**
     * 跳转到拨号界面
     */
    private void openTel(String phoneNum) {
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call,
        // so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // startActivity throws when no app handles ACTION_DIAL, and the catch turns that into
            // a toast.
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            UiUtil.showLongToastOnUiThread(FeedbackActivity.this, "未找到拨号应用");
        }
    }
}
