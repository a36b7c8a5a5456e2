/*
 * A two-step consent dialog that back presses and outside touches cannot cancel. The setters only
 * store texts and the callback, and onCreateView reads them, so they must be set before the view
 * is created. showStep switches the same content view and two buttons between the agreement step
 * and a confirmation step, and isConfirm records which step is on screen. Agreeing stores
 * "isAgree" as true, dismisses, and calls onSuccess(true). Declining and then choosing exit on the
 * confirmation step dismisses, calls onFailure with the exit button text, and finishes the hosting
 * activity.
 */
package com.galratro.newui.protocol;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.res.UIManager;
import com.galratro.core.utils.PreferenceUtil;
import com.galratro.newui.dialog.BaseDialogFragment;

/**
 * 用户协议及隐私政策弹窗：同意后记住 "isAgree" 并回调 onSuccess；不同意时进入二次确认，
 * 可回到协议（查看协议）或退出。
 */
public class ProtocolDialogV2 extends BaseDialogFragment {
    private String main_title;
    private String main_content;
    private String agree_button;
    private String disagree_button;
    private String confirm_content;
    private String review_button;
    private String exit_button;
    private UnionCallBack callBack;
    private TextView mContentTxt;
    private TextView mLinksTxt;
    private Button mNegativeBtn;
    private Button mPositiveBtn;
    /**
     * False on the agreement step, true on the confirmation step; both click handlers branch on
     * it.
     */
    private boolean isConfirm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title bar is removed before the layout is inflated, so only the layout's own title
        // shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        View view = inflater.inflate(UIManager.getLayout(mContext, "zk_newui_protocol_dialog"), container, false);
        rootView = view;
        ((TextView) view.findViewById(UIManager.getID(mContext, "zk_newui_protocol_title"))).setText(main_title);
        mContentTxt = view.findViewById(UIManager.getID(mContext, "zk_newui_protocol_content"));
        mLinksTxt = view.findViewById(UIManager.getID(mContext, "zk_newui_protocol_links"));
        mNegativeBtn = view.findViewById(UIManager.getID(mContext, "zk_newui_protocol_negative_btn"));
        mPositiveBtn = view.findViewById(UIManager.getID(mContext, "zk_newui_protocol_positive_btn"));
        // 协议链接可点击，点击后不留高亮
        mLinksTxt.setMovementMethod(LinkMovementMethod.getInstance());
        // The link colour is resolved by resource name and passed in, so both protocol links are
        // drawn in it.
        mLinksTxt.setText(ProtocolManager.makeProtocolString(mContext, mContext.getColor(UIManager.getColor(mContext, "zk_primary_link"))));
        mLinksTxt.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        // The dialog always opens on the agreement step.
        showStep(false);
        mPositiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the confirmation step the positive button is the review button, which returns
                // to the agreement text instead of agreeing.
                if (isConfirm) {
                    showStep(false);
                } else {
                    // The preference is written before callBack runs, so code that reacts to
                    // onSuccess already reads isAgree as true.
                    PreferenceUtil.putBoolean(mContext, "isAgree", true);
                    dismiss();
                    callBack.onSuccess(true);
                }
            }
        });
        mNegativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isConfirm) {
                    // mContext must be an Activity here, because the cast below finishes it after
                    // the callback has been told.
                    dismiss();
                    callBack.onFailure(exit_button);
                    ((Activity) mContext).finish();
                } else {
                    // The first refusal only moves to the confirmation step and does not call the
                    // callback.
                    showStep(true);
                }
            }
        });
        width = 330;
        height = 300;
        return view;
    }

    // 协议页：同意/不同意；确认页：查看协议/不同意并退出
    private void showStep(boolean confirm) {
        // Every text the buttons and content show is set here, so a setter called after the view
        // is created shows up only on the next step change.
        isConfirm = confirm;
        mContentTxt.setText(confirm ? confirm_content : main_content);
        mLinksTxt.setVisibility(confirm ? View.GONE : View.VISIBLE);
        mPositiveBtn.setText(confirm ? review_button : agree_button);
        mNegativeBtn.setText(confirm ? exit_button : disagree_button);
    }

    public void setMain_title(String main_title) {
        this.main_title = main_title;
    }

    public void setMain_content(String main_content) {
        this.main_content = main_content;
    }

    public void setAgree_button(String agree_button) {
        this.agree_button = agree_button;
    }

    public void setDisagree_button(String disagree_button) {
        this.disagree_button = disagree_button;
    }

    public void setConfirm_content(String confirm_content) {
        this.confirm_content = confirm_content;
    }

    public void setReview_button(String review_button) {
        this.review_button = review_button;
    }

    public void setExit_button(String exit_button) {
        this.exit_button = exit_button;
    }

    public void setCallBack(UnionCallBack callBack) {
        this.callBack = callBack;
    }
}
