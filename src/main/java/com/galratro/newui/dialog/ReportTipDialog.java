/*
 * Callers pass the image, link, redirect type and text through the prepareLoad methods before the
 * view is created. onCreate pushes the dialog onto the SDK stack. A click anywhere on the main
 * area reports event 2, closes the dialog, then opens the link. The close button only dismisses.
 */
package com.galratro.newui.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.galratro.core.manager.SdkActivityStackManager;
import com.galratro.core.res.UIManager;
import com.galratro.core.utils.UiUtil;
import com.galratro.invoke.InvokeUi;

/**
 * 游戏通知弹窗（notice_type 2）：text and the base64 image. A click reports event 2 and follows the
 * link as PictureTipActivity does: in the browser for redirect types 2 and 3, else as a keyword.
 */
public class ReportTipDialog extends BaseDialogFragment {
    private String bgUrl = "";
    private String realUrl = "";
    /**
     * Compared as a string, so only exactly "2" or "3" selects the browser.
     */
    private String redirectType = "";
    private String text = "";

    public void prepareLoad(String bgurl, String btnurl, String realUrl, String redirectType) {
        this.bgUrl = bgurl;
        this.realUrl = realUrl;
        this.redirectType = redirectType;
    }

    public void prepareLoadText(String text) {
        this.text = text;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkActivityStackManager.getInstance().pushDialogFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        width = 330;
        height = 260;
        rootView = inflater.inflate(UIManager.getLayout(mContext, "zk_newui_report_tip_dialog"), container, false);
        TextView textView = rootView.findViewById(UIManager.getID(mContext, "zk_report_tip_text"));
        textView.setText(text);
        // With no image data the image view keeps its layout content; bad data sets a null
        // drawable.
        if (!TextUtils.isEmpty(bgUrl)) {
            ImageView image = rootView.findViewById(UIManager.getID(mContext, "zk_report_tip_image"));
            image.setImageDrawable(UiUtil.base64ToDrawable(bgUrl));
        }
        rootView.findViewById(UIManager.getID(mContext, "zk_report_tip_ll")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InvokeUi.reportevent(2);
                // The dialog is dismissed before openLink, so the browser or SDK screen opens
                // without it on top.
                dismiss();
                openLink();
            }
        });
        rootView.findViewById(UIManager.getID(mContext, "zk_report_tip_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return rootView;
    }

    private void openLink() {
        // With no link the click only reports and closes.
        if (TextUtils.isEmpty(realUrl)) {
            return;
        }
        if ("2".equals(redirectType) || "3".equals(redirectType)) {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(realUrl)));
            return;
        }
        NotificationDialog.followKeyword(mContext, realUrl);
    }
}
