/*
 * setBaseInfo and setDismissCallback must be called before the dialog is shown, because
 * onCreateView reads their fields. The sure button first checks the name and ID number on the
 * device and then calls identityBind. A successful bind records its result and dismisses the
 * dialog. A failed bind leaves the dialog open with a toast. onDismiss then tells the callback
 * which way the dialog ended.
 */
package com.galratro.newui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galratro.core.common.bean.UnionUserInfo;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.res.UIManager;
import com.galratro.core.server.account.AccountManager;
import com.galratro.core.usercenter.UserManager;
import com.galratro.core.utils.UiUtil;
import com.galratro.core.utils.ValidatorUtil;

/**
 * 实名认证弹窗: name and ID-card number are sent with AccountManager.identityBind for the current
 * user. The dismiss callback hears onSuccess after a certification, onFailure when closed without one.
 */
public class CertifyIDTip extends BaseDialogFragment {
    /**
     * An empty or null title, content, button text or number leaves the layout's own text in
     * place.
     */
    private String certifyTitle;
    private String content;
    private String buttonText;
    private String number;
    private UnionCallBack dismissCallback;
    /**
     * The object the bind's onSuccess receives, passed on to the dismiss callback.
     */
    private Object certifyResult;
    /**
     * Set only in the bind's onSuccess; it decides which branch onDismiss takes.
     */
    private boolean certified = false;

    public void setBaseInfo(String certifyTitle, String content, String buttonText, String number) {
        this.certifyTitle = certifyTitle;
        this.content = content;
        this.buttonText = buttonText;
        this.number = number;
    }

    public void setDismissCallback(UnionCallBack callBack) {
        this.dismissCallback = callBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With the dialog not cancelable, back and outside touches do nothing, so it can only
        // close through the close icon or a successful bind.
        setCancelable(false);
        View view = inflater.inflate(UIManager.getLayout(mContext, "zk_certify_id_tip"), container, false);
        rootView = view;
        TextView title = view.findViewById(UIManager.getID(mContext, "zk_certify_title"));
        final EditText edtName = view.findViewById(UIManager.getID(mContext, "zk_certify_edt_name"));
        final EditText edtNumber = view.findViewById(UIManager.getID(mContext, "zk_certify_edt_id_card"));
        Button btnSure = view.findViewById(UIManager.getID(mContext, "zk_certify_btn_sure"));
        ImageView close = view.findViewById(UIManager.getID(mContext, "zk_certify_iv_close"));
        if (!TextUtils.isEmpty(certifyTitle)) {
            title.setText(certifyTitle);
        }
        if (!TextUtils.isEmpty(content)) {
            TextView contentView = view.findViewById(UIManager.getID(mContext, "zk_certify_content"));
            contentView.setText(content);
            contentView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(buttonText)) {
            btnSure.setText(buttonText);
        }
        if (!TextUtils.isEmpty(number)) {
            // The number is only prefilled; the user can edit it before submitting.
            edtNumber.setText(number);
        }
        width = 300;
        height = 260;

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = edtName.getText().toString();
                String idCard = edtNumber.getText().toString();
                // Only emptiness is checked, so a name of spaces passes.
                if (TextUtils.isEmpty(name)) {
                    UiUtil.showShortToast(mContext, "姓名不能为空");
                    return;
                }
                // isIDCard checks both the format and the check digit, so a well-formed number
                // with a wrong last character is rejected before any request is made.
                if (!ValidatorUtil.isIDCard(idCard)) {
                    UiUtil.showShortToast(mContext, "身份证格式不正确");
                    return;
                }
                // The bind uses the current user's access token and union user id.
                UnionUserInfo user = UserManager.getInstance().getUserInfo();
                new AccountManager().identityBind(user.getAccess_token(), name, idCard, user.getUnion_user_id(),
                        new UnionCallBack() {
                            @Override
                            public void onSuccess(Object result) {
                                // Set before dismiss(), so the onDismiss that dismiss triggers
                                // sees the success and reports it.
                                certified = true;
                                certifyResult = result;
                                UiUtil.showShortToastOnUiThread(mContext, "认证成功");
                                dismiss();
                            }

                            @Override
                            public void onFailure(String msg) {
                                // The dialog stays open so the user can correct the input and try
                                // again.
                                UiUtil.showLongToastOnUiThread(mContext, msg);
                            }
                        });
            }
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Without a callback the dialog closes silently; closing with the icon reports failure.
        if (dismissCallback != null) {
            if (certified) {
                dismissCallback.onSuccess(certifyResult);
            } else {
                dismissCallback.onFailure("未完成实名认证");
            }
        }
    }
}
