/*
 * Walks the user-centre account pages against the ServerRule server, with player1 logged in by
 * UcSession. It covers password change, password recovery through a phone-bound SMS code,
 * real-name certification from a page and from a tip dialog, and phone binding from the game and
 * from the user centre. CommonFragmentContainerActivity picks its page from the "type" extra; type
 * builds those intents and page runs them through setup. Most flows first trigger a local
 * validation toast, then submit valid input and check the server's record; the password flows also
 * check the copy stored by UserDao.
 */
package com.galratro.newui.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;

import com.galratro.core.UnionSDK;
import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.db.UserDao;
import com.galratro.core.server.account.AccountManager;
import com.galratro.core.utils.PreferenceUtil;
import com.galratro.invoke.InvokeUi;
import com.galratro.testing.Await;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Password change and recovery, real-name certification and phone binding against the stand-in server. */
public class AccountPagesTest extends UcSession {
    /**
     * An identity number the form accepts; the same digits with a different last character are
     * rejected in certificationPageSendsTheIdentityAndShowsItOnceDone.
     */
    private static final String ID_CARD = "11010519491231002X";

    private static CommonFragmentContainerActivity page(Intent intent) {
        return Robolectric.buildActivity(CommonFragmentContainerActivity.class, intent).setup().get();
    }

    private static Intent type(String type) {
        // The "type" values are the page titles that CommonFragmentContainerActivity switches on,
        // so they must match its strings exactly.
        return new Intent(RuntimeEnvironment.getApplication(), CommonFragmentContainerActivity.class).putExtra("type", type);
    }

    @Test
    public void changePasswordUpdatesServerAndStoredAccount() {
        // user_name is only shown in the header line; the old password typed below must match the
        // one UcSession registered.
        CommonFragmentContainerActivity reset = page(type("修改密码").putExtra("user_name", "player1"));
        View root = reset.getWindow().getDecorView();
        assertEquals("您的账号：player1", text(root, "zk_float_btn_account_reset_pass_user_name"));
        type(root, "zk_float_btn_account_reset_pass_old_pass", "secret123");
        type(root, "zk_float_btn_account_reset_pass_new_pass", "newpass1");
        type(root, "zk_float_btn_account_reset_pass_new_pass_two", "newpass2");
        find(root, "zk_reset_pwd_btn_submit").performClick();
        // Mismatched new passwords are expected to be rejected locally with a toast, before any
        // request is sent.
        assertEquals("输入的两次密码不一致", ShadowToast.getTextOfLatestToast());

        type(root, "zk_float_btn_account_reset_pass_new_pass_two", "newpass1");
        find(root, "zk_reset_pwd_btn_submit").performClick();
        // Finishing the page marks success; both the server and the local UserDao record must then
        // hold the new password.
        Await.until("the page to close", reset::isFinishing);
        assertEquals("newpass1", server.server().passwordOf("player1"));
        assertEquals("newpass1", UserDao.getInstance(reset).findPassword("player1"));
    }

    @Test
    public void findPasswordSendsACodeToTheBoundPhoneThenSetsTheNewPassword() {
        AccountManager accountManager = new AccountManager();
        // Recovery needs a bound phone, so the phone is bound first, using the code the server
        // records for that number.
        call(cb -> accountManager.requestVerifyCode("13800000001", "phone_bind", cb));
        UserInfo userInfo = new UserInfo();
        userInfo.setTelNum("13800000001");
        userInfo.setVerifyCode(server.server().smsCode("13800000001"));
        userInfo.setToken(user.getAccess_token());
        userInfo.setUid(user.getUnion_user_id());
        call(cb -> accountManager.bindTel(userInfo, cb));

        FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class,
                new Intent(game, FindPwdActivity.class).putExtra("phone", "13800000001")).setup().get();
        View root = find.getWindow().getDecorView();
        find(root, "zk_find_btn_submit").performClick();
        // Submitting before a code is requested is expected to give only a toast.
        assertEquals("请先获取验证码～", ShadowToast.getTextOfLatestToast());

        find(root, "zk_find_et_get_code").performClick();
        // The code request is asynchronous, so the test waits until the server has recorded a
        // code.
        Await.until("the SMS code", () -> server.server().smsCode("13800000001") != null);
        type(root, "zk_find_et_tel_code", server.server().smsCode("13800000001"));
        type(root, "zk_find_et_new_pwd", "found123");
        find(root, "zk_find_btn_submit").performClick();
        Await.until("the page to close", find::isFinishing);
        assertEquals("新密码设置成功", ShadowToast.getTextOfLatestToast());
        // Only the phone was given, yet player1's password changes, which shows that the binding
        // linked the number to that account.
        assertEquals("found123", server.server().passwordOf("player1"));
        assertEquals("found123", UserDao.getInstance(find).findPassword("player1"));
    }

    @Test
    public void certificationPageSendsTheIdentityAndShowsItOnceDone() {
        UnionSDK.getInstance().onCertifyUser(game, user, null, true);
        // onCertifyUser starts the form through an intent; the test takes that intent and runs the
        // activity itself.
        CommonFragmentContainerActivity form = page(shadowOf(game).getNextStartedActivity());
        View root = form.getWindow().getDecorView();
        type(root, "zk_float_btn_account_real_name_name", "张三");
        type(root, "zk_float_btn_account_real_name_number", "110105194912310021");
        find(root, "zk_real_name_btn_save").performClick();
        assertEquals("身份证格式不正确", ShadowToast.getTextOfLatestToast());
        type(root, "zk_float_btn_account_real_name_number", ID_CARD);
        find(root, "zk_real_name_btn_save").performClick();
        Await.until("the page to close", form::isFinishing);
        // The server is expected to record the identity as "name:number".
        assertEquals("张三:" + ID_CARD, server.server().identityOf("player1"));

        // With real_name and id_card extras, the page is expected to show the certified data
        // instead of the form.
        CommonFragmentContainerActivity done = page(type("实名认证").putExtra("real_name", "张三").putExtra("id_card", ID_CARD));
        root = done.getWindow().getDecorView();
        assertEquals("张三", text(root, "zk_real_name_number"));
        assertEquals(ID_CARD, text(root, "zk_real_name_id_card"));
    }

    @Test
    public void certifyTipSendsTheIdentityAndReportsOnDismiss() {
        // A one-element array lets the lambda hand the dialog out to the asserts after call
        // returns.
        DialogFragment[] tip = new DialogFragment[1];
        // Every step runs inside the request, because call blocks until the callback fires, and
        // that happens only after the confirm click.
        UcSession.call(cb -> {
            new InvokeUi().invokeCertifyUI(game, "", "", "", "", cb);
            tip[0] = dialog(game, "certify_id_tip");
            type(tip[0].getView(), "zk_certify_edt_name", "李四");
            type(tip[0].getView(), "zk_certify_edt_id_card", ID_CARD);
            find(tip[0].getView(), "zk_certify_btn_sure").performClick();
        });
        assertFalse(tip[0].isAdded());
        assertEquals("李四:" + ID_CARD, server.server().identityOf("player1"));
    }

    /**
     * Shared by both binding tests: request a code, wait until the code field appears, enter the
     * server's code, confirm, and wait until the tip is dismissed.
     */
    private void bindOn(Activity host, String phone) {
        DialogFragment tip = dialog(host, "bind_phone_tip");
        View root = tip.getView();
        type(root, "zk_newui_phone_number_edt", phone);
        find(root, "zk_newui_get_phone_code_again_txt").performClick();
        Await.until("the code field", () -> find(root, "zk_newui_input_phone_code").getVisibility() == View.VISIBLE);
        type(root, "zk_newui_input_phone_code", server.server().smsCode(phone));
        find(root, "zk_newui_be_sure").performClick();
        Await.until("the tip to close", () -> !tip.isAdded());
        assertEquals(phone, server.server().phoneOf("player1"));
    }

    @Test
    public void bindPhoneThenGoesOnToCertificationAndIsNotAskedAgain() {
        new InvokeUi().invokeBindPhoneUI(game, user.getAccess_token(), user.getUnion_user_id());
        bindOn(game, "13800000002");
        // Binding from the game is expected to set this flag and then open the certification page.
        assertTrue(PreferenceUtil.getBoolean(game, "is_remind_bind_phone"));
        assertEquals("实名认证", shadowOf(game).getNextStartedActivity().getStringExtra("type"));

        new InvokeUi().invokeBindPhoneUI(game, user.getAccess_token(), user.getUnion_user_id());
        // With the flag set, a second call shows no tip and goes straight to certification.
        assertNull(dialog(game, "bind_phone_tip"));
        assertEquals("实名认证", shadowOf(game).getNextStartedActivity().getStringExtra("type"));
    }

    @Test
    public void bindPhoneFromTheUserCentreReturnsToThePanel() {
        CommonFragmentContainerActivity host = page(type("手机绑定"));
        bindOn(host, "13800000003");
        // Binding from the user centre is expected to return to the user_center panel instead of
        // starting another activity.
        DialogFragment panel = dialog(host, "user_center");
        assertTrue(panel.isAdded());
        assertNull(shadowOf(host).getNextStartedActivity());
        panel.dismiss();
        // Dismissing and idling closes the panel before the test ends.
        idle();
    }
}
