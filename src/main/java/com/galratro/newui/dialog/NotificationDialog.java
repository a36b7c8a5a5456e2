/*
 * Callers pass text, background and link through the prepareLoad methods and the context and
 * minutes through show(), all before onCreateView reads them. onCreate pushes the dialog onto the
 * SDK stack. onCreateView builds the view, wires a click that reports, closes and follows the
 * link, and starts the optional close timer. followKeyword is shared with ReportTipDialog and maps
 * fixed words to SDK screens.
 */
package com.galratro.newui.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galratro.core.common.bean.UnionUserInfo;
import com.galratro.core.manager.SdkActivityStackManager;
import com.galratro.core.res.UIManager;
import com.galratro.core.usercenter.UserManager;
import com.galratro.core.usercenter.widget.FloatViewDetail;
import com.galratro.core.utils.UiUtil;
import com.galratro.invoke.InvokeUi;

import org.json.JSONObject;

/**
 * 游戏通知弹窗（notice_type 1）：HTML text over the base64 background. A click reports event 2 and
 * follows the link as NotificationTip does; the dialog closes itself after duration minutes.
 */
public class NotificationDialog extends BaseDialogFragment {
    /**
     * The empty-string defaults make an unset text render as nothing and an unset background skip
     * the image.
     */
    private String text = "";
    private String bgUrl = "";
    /**
     * If the link is never set, a click passes "" to followKeyword, which takes its default branch
     * and opens the user center with an empty target.
     */
    private String realUrl = "";
    /**
     * Minutes before the dialog closes itself; 0 or less means it stays until closed.
     */
    private int duration;
    /**
     * Main-looper handler, so the timed close runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void show(Context context, String text, String bgurl, String btnurl, String realUrl, int duration, JSONObject data) {
        setContext(context);
        this.duration = duration;
    }

    public void prepareLoadText(String text) {
        this.text = text;
    }

    public void prepareLoadImage(String bgurl, String btnurl) {
        this.bgUrl = bgurl;
    }

    public void prepareLoadLink(String realUrl) {
        this.realUrl = realUrl;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // NotificationLogic takes the top dialog off this stack and dismisses it before the next notice.
        SdkActivityStackManager.getInstance().pushDialogFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        width = 330;
        height = 200;
        rootView = inflater.inflate(UIManager.getLayout(mContext, "zk_newui_notification_dialog"), container, false);
        TextView textView = rootView.findViewById(UIManager.getID(mContext, "zk_notification_dialog_text"));
        // Html.fromHtml renders markup such as <b> or <br>; plain text shows as is.
        textView.setText(Html.fromHtml(text));
        if (!TextUtils.isEmpty(bgUrl)) {
            ImageView bg = rootView.findViewById(UIManager.getID(mContext, "zk_notification_dialog_bg"));
            // Bad or non-image data gives a null drawable, which leaves the background empty.
            bg.setImageDrawable(UiUtil.base64ToDrawable(bgUrl));
        }
        rootView.findViewById(UIManager.getID(mContext, "zk_notification_dialog_fl")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is reported, then the dialog is dismissed, then the link is followed
                // with mContext, which is still set after the dismiss.
                InvokeUi.reportevent(2);
                dismiss();
                followLink(realUrl);
            }
        });
        rootView.findViewById(UIManager.getID(mContext, "zk_notification_dialog_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The delay is in milliseconds: duration 5 gives 60 * 1000 * 5 = 300000 ms.
        if (duration > 0) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skips a dialog the user already closed. dismissAllowingStateLoss still works
                    // after the activity has saved its state.
                    if (isAdded()) {
                        dismissAllowingStateLoss();
                    }
                }
            }, 60 * 1000L * duration);
        }
        return rootView;
    }

    /**
     * As NotificationTip: http links open in the web dialog, except red packet and person pages,
     * which are followed as keywords.
     */
    private void followLink(String url) {
        if (url.contains("http") && !(url.contains("red_package") || url.contains("red-packet") || url.contains("person"))) {
            ActivityWebTip webTip = new ActivityWebTip();
            webTip.setContext(mContext);
            webTip.setUrl(url);
            // mContext must be an Activity for the cast to the fragment manager.
            webTip.show(((Activity) mContext).getFragmentManager(), "activityWebTip");
            return;
        }
        followKeyword(mContext, url);
    }

    /**
     * The link keywords of NotificationTip and PictureTipActivity, also used by ReportTipDialog:
     * "phone" opens the bind-phone tip, "certify" the certification tip, "password" nothing, and
     * anything else the user center with the link as its target.
     */
    static void followKeyword(Context context, String url) {
        UnionUserInfo info = UserManager.getInstance().getUserInfo();
        // The switch matches whole, exact strings: "Phone" or "phone " takes the default branch.
        switch (url) {
            // Binding uses the current user's access token and union user id.
            case "phone": new InvokeUi().invokeBindPhoneOnly(context, info.getAccess_token(), info.getUnion_user_id()); break;
            case "password": break;
            // Opens the certification tip with empty texts and no dismiss callback.
            case "certify": new InvokeUi().invokeCertifyUI(context, "", "", "", "", null); break;
            default:
                FloatViewDetail userCenter = new FloatViewDetail();
                // The link itself is handed to the user center as its target.
                userCenter.setBaseInfo(info.getUnion_user_account(), info.getUnion_user_id(), url);
                userCenter.setContext(context);
                userCenter.show(((Activity) context).getFragmentManager(), "user_center");
                break;
        }
    }
}
