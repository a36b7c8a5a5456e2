/*
 * Phone-number login screen. The user types a number and must tick the privacy agreement; when
 * both checks pass, a GetPhoneCodeFragment gets the number as an argument and is placed into a
 * container that is then made visible. The close button and the other-login link both return to
 * the login chooser, choosing LoginNoVisitorActivity when the disable flag is "1" and no saved
 * user exists, otherwise LoginActivity, and then finish this screen. Setup follows the same
 * layout, variables, listeners order as the other screens, with a toast and finish on any
 * exception.
 */
package com.galratro.newui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.galratro.core.common.bean.SdkInfoV2;
import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.db.UserDao;
import com.galratro.core.res.UIManager;
import com.galratro.core.utils.UiUtil;
import com.galratro.core.utils.ValidatorUtil;
import com.galratro.newui.base.BaseFragmentActivity;
import com.galratro.newui.fragment.GetPhoneCodeFragment;
import com.galratro.newui.protocol.ProtocolManager;

import java.util.List;

public class PhoneLoginAcivity extends BaseFragmentActivity {

    private ImageView mclose;
    private TextView mTotalBarTxt;
    private GetPhoneCodeFragment mGetPhoneCodeFragment;
    private FrameLayout mFragmentContainer;
    private EditText mInputPhoneNumber;
    private Button mGetPhoneCode;
    private TextView mProtocolTip;
    private CheckBox mProtocolCheckBox;
    private LinearLayout mCheckboxLl;
    private TextView mOtherLoginTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty BitmapDrawable draws nothing, leaving the window background see-through.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        try {
            initView();
            initVariable();
            initListener();
        }catch (Exception e){
            e.printStackTrace();
            UiUtil.showShortToastOnUiThread(this,"资源加载出现问题，请退出重试");
            finish();
        }
    }

    @Override
    protected void initView() {
        // Must come first, since all lookups below and in initVariable need the inflated views.
        setContentView(UIManager.getLayout(this, "zk_newui_phone_login_activity"));
        mProtocolCheckBox = findViewById(UIManager.getID(this, "zk_newui_protocol_checkbox"));
        mProtocolTip = findViewById(UIManager.getID(this, "zk_newui_protocol_tip"));
        mclose = findViewById(UIManager.getID(this, "zk_newui_total_bar_back"));
        mTotalBarTxt = findViewById(UIManager.getID(this, "zk_newui_total_bar_txt"));
        mInputPhoneNumber = findViewById(UIManager.getID(this, "zk_newui_phone_number_edt"));
        mGetPhoneCode = findViewById(UIManager.getID(this, "zk_newui_get_phone_code_btn"));
        mOtherLoginTxt = findViewById(UIManager.getID(this, "zk_newui_other_login_txt"));
        mFragmentContainer = findViewById(UIManager.getID(this, "zk_newui_get_phone_code_fragment"));
        mCheckboxLl = findViewById(UIManager.getID(this, "zk_newui_checkbox_ll"));
    }

    @Override
    protected void initVariable() {
        // One fragment instance is created per activity and reused for every valid request.
        mGetPhoneCodeFragment = new GetPhoneCodeFragment();
        mTotalBarTxt.setText("手机验证码登录");
        // LinkMovementMethod is what lets clickable spans in the protocol text react to taps; the
        // transparent highlight hides the box drawn on a tapped link.
        mProtocolTip.setMovementMethod(LinkMovementMethod.getInstance());
        mProtocolTip.setText(ProtocolManager.makeProtocolString(this, getColor(UIManager.getColor(this, "zk_primary_link"))));
        mProtocolTip.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }

    @Override
    protected void initListener() {
        // Tapping the surrounding row flips the checkbox, so the whole row acts as its toggle.
        mCheckboxLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    if (!mProtocolCheckBox.isChecked()) {
                        mProtocolCheckBox.setChecked(true);
                    } else {
                        mProtocolCheckBox.setChecked(false);
                    }
            }
        });
        mGetPhoneCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String phone = mInputPhoneNumber.getText().toString();
                // Checks run in order and only the first failure shows a toast: an unticked box
                // with a bad number shows only the agreement message.
                if(!mProtocolCheckBox.isChecked()) {
                    UiUtil.showShortToastOnUiThread(PhoneLoginAcivity.this, "请先阅读并同意隐私协议");
                }
                else if (!ValidatorUtil.validatePhoneNum(phone)) {
                    UiUtil.showShortToastOnUiThread(PhoneLoginAcivity.this, "请输入正确的手机号");
                }
                else{
                    mFragmentContainer.setVisibility(View.VISIBLE);
                    Bundle bundle = new Bundle();
                    // The fragment receives the number under the key "phone_number", so it has to
                    // read the same key.
                    bundle.putString("phone_number", phone);
                    mGetPhoneCodeFragment.setArguments(bundle);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    // replace swaps out whatever fragment the container holds; no back-stack entry
                    // is added, so back does not undo it.
                    transaction.replace(UIManager.getID(PhoneLoginAcivity.this, "zk_newui_get_phone_code_fragment"),
                            mGetPhoneCodeFragment);
                    transaction.commit();
                }
            }
        });
        mclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Same routing rule that narrows LoginActivity's layout: flag "1" with zero saved
                // users goes to LoginNoVisitorActivity.
                List<UserInfo> users = UserDao.getInstance(PhoneLoginAcivity.this).findAllByTimeOrder();
                if ("1".equals(SdkInfoV2.getInstance().getDisableFunc()) && users.isEmpty()) {
                    intent.setClass(PhoneLoginAcivity.this, LoginNoVisitorActivity.class);
                }else {
                    intent.setClass(PhoneLoginAcivity.this, LoginActivity.class);
                }
                startActivity(intent);
                PhoneLoginAcivity.this.finish();
            }
        });
        mOtherLoginTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Repeats the close button's routing exactly, so a change to one should be made to
                // both.
                List<UserInfo> users = UserDao.getInstance(PhoneLoginAcivity.this).findAllByTimeOrder();
                if ("1".equals(SdkInfoV2.getInstance().getDisableFunc()) && users.isEmpty()) {
                    intent.setClass(PhoneLoginAcivity.this, LoginNoVisitorActivity.class);
                }else {
                    intent.setClass(PhoneLoginAcivity.this, LoginActivity.class);
                }
                startActivity(intent);
                PhoneLoginAcivity.this.finish();
            }
        });
    }

}
