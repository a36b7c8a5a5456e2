/*
 * Real-name certification fragment that picks one of two layouts from the host activity's intent.
 * A non-empty "id_card" extra selects a tip layout showing the stored name and ID; otherwise a
 * form with name and ID-number inputs is used. Views absent from the chosen layout come back null
 * from findViewById, so initData and initListener check them before use. rnCertification validates
 * the form and calls AccountManager.identityBind with the current user's token and union id, then
 * finishes the host activity on success.
 */
package com.galratro.newui.floatview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.res.UIManager;
import com.galratro.core.server.account.AccountManager;
import com.galratro.core.usercenter.UserManager;
import com.galratro.core.utils.UiUtil;
import com.galratro.core.utils.ValidatorUtil;
import com.galratro.newui.base.BaseFragment;

/**
 * 功    能：实名认证
 */
public class RnCertificationFragment extends BaseFragment {
    /**
     * 上下文
     */
    protected Context mContext;
    private AccountManager mAccountManager;
    private EditText etx_name, etx_number;
    private TextView tv_name, tv_id_card;
    private Button zk_real_name_btn_save;
    private View view;
    /**
     * These defaults are replaced by getStringExtra, which can return null.
     */
    private String id_card = "";
    private String user_name = "";
    private String real_name = "";
    private boolean is_from_pay;
    private ViewGroup mContainer;
    private  ImageView  closeView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept as the parent for the tip layout's inflation.
        mContainer = container;
        Intent intent = ((Activity) mContext).getIntent();
        id_card = intent.getStringExtra("id_card");
        // TextUtils.isEmpty treats null and "" alike, so both select the input form.
        if (!TextUtils.isEmpty(id_card)) {
            view = inflater.inflate(UIManager.getLayout(mContext, "zk_res_dialog_certification_tip"), mContainer, false);
        } else {
            view = inflater.inflate(UIManager.getLayout(mContext, "zk_fragment_real_name"), container, false);
        }
        return view;
    }


    @Override
    protected void initView() {
        closeView = view.findViewById(UIManager.getID(mContext, "zk_res2_iv_close"));
        tv_name = view.findViewById(UIManager.getID(mContext, "zk_real_name_number"));
        tv_id_card = view.findViewById(UIManager.getID(mContext, "zk_real_name_id_card"));
        etx_name = view.findViewById(UIManager.getID(mContext, "zk_float_btn_account_real_name_name"));
        etx_number = view.findViewById(UIManager.getID(mContext, "zk_float_btn_account_real_name_number"));
        zk_real_name_btn_save = view.findViewById(UIManager.getID(mContext, "zk_real_name_btn_save"));

        // The close button is only hidden when the chosen layout has one.
        if(null != closeView){
            closeView.setVisibility(View.GONE);
        }//隐藏关闭按钮

        initData();
    }

    @Override
    protected void initVariable() {

    }

    private void initData() {
        mAccountManager = new AccountManager();

        Intent intent = ((Activity) mContext).getIntent();
        is_from_pay = intent.getBooleanExtra("is_from_pay", false);
        real_name = intent.getStringExtra("real_name");
        // Only the tip layout (already certified) has these two views.
        if (tv_name != null && tv_id_card != null) {
            tv_name.setText(real_name);
            tv_id_card.setText(id_card);
        }
    }

    @Override
    protected void initListener() {
        // Only the form layout has the save button, so the tip layout gets no listener.
        if (zk_real_name_btn_save != null) {
            zk_real_name_btn_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rnCertification();
                }
            });
        }
    }

    public void rnCertification() {
        // Only reachable from the save button, so these fields come from the form layout.
        final String name = etx_name.getText().toString();
        String number = etx_number.getText().toString();

        // Checks run in order: name empty, ID empty, then ID format. The name is not trimmed, so "
        // " passes.
        if (TextUtils.isEmpty(name)) {
            UiUtil.showShortToast(mContext, "姓名不能为空");
            return;
        }

        if (TextUtils.isEmpty(number)) {
            UiUtil.showShortToast(mContext, "身份证不能为空");
            return;
        }

        if (!ValidatorUtil.isIDCard(number)) {
            UiUtil.showShortToast(mContext, "身份证格式不正确");
            return;
        }

        // Arguments go in the order token, name, ID number, union user id.
        mAccountManager.identityBind(UserManager.getInstance().getUserInfo().getAccess_token(),
                name, number,
                UserManager.getInstance().getUserInfo().getUnion_user_id(),
                new UnionCallBack() {
                    @Override
                    public void onSuccess(Object result) {
                        // The toast is shown on the UI thread, then the host activity is closed.
                        UiUtil.showShortToastOnUiThread(mContext, "认证成功");
                        ((Activity) mContext).finish();
                    }

                    @Override
                    public void onFailure(String msg) {
                        // A long toast so the server's failure message stays readable.
                        UiUtil.showLongToastOnUiThread(mContext, msg);
                    }
                });
    }
}
