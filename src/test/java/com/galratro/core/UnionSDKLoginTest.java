package com.galratro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galratro.core.common.bean.SdkInfoV2;
import com.galratro.core.common.bean.UnionUserInfo;
import com.galratro.core.db.UserDao;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.res.UIManager;
import com.galratro.core.usercenter.UserManager;
import com.galratro.newui.AccountLoginActivity;
import com.galratro.newui.LoginActivity;
import com.galratro.testing.Await;
import com.galratro.testing.ServerRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game's login call through the login screens to the stand-in server and back. */
@RunWith(RobolectricTestRunner.class)
public class UnionSDKLoginTest {
    @Rule
    public ServerRule server = new ServerRule();

    @After
    public void forgetTheLogin() {
        UnionSDK.getInstance().logout(RuntimeEnvironment.getApplication());
        UnionSDK.sLoginInnerCallback = null;
    }

    @Test
    public void accountLoginHandsTheUserToTheGame() {
        server.server().addAccount("player1", "secret123");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        UnionSDK.getInstance().logout(game);
        SdkInfoV2.getInstance().setDisableFunc("0");
        final UnionUserInfo[] got = new UnionUserInfo[1];
        final String[] failure = new String[1];
        UnionSDK.getInstance().login(game, new UnionCallBack<UnionUserInfo>() {
            @Override
            public void onSuccess(UnionUserInfo userInfo) {
                got[0] = userInfo;
            }

            @Override
            public void onFailure(String msg) {
                failure[0] = msg;
            }
        });

        Intent toLogin = shadowOf(game).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        login.findViewById(UIManager.getID(login, "zk_newui_main_ll_login_account")).performClick();
        Intent toAccount = shadowOf(login).getNextStartedActivity();
        assertEquals(AccountLoginActivity.class.getName(), toAccount.getComponent().getClassName());
        assertTrue(login.isFinishing());

        AccountLoginActivity account = Robolectric.buildActivity(AccountLoginActivity.class, toAccount).setup().get();
        ((EditText) account.findViewById(UIManager.getID(account, "zk_newui_account_edt"))).setText("player1");
        ((EditText) account.findViewById(UIManager.getID(account, "zk_newui_password_edt"))).setText("secret123");
        ((CheckBox) account.findViewById(UIManager.getID(account, "zk_newui_protocol_checkbox"))).setChecked(true);
        account.findViewById(UIManager.getID(account, "zk_newui_login_btn")).performClick();

        Await.until("the game's login callback", () -> got[0] != null || failure[0] != null);
        assertNull(failure[0]);
        assertEquals("player1", got[0].getUnion_user_account());
        assertTrue(got[0].getAccess_token() != null && !got[0].getAccess_token().isEmpty());
        assertTrue(UserManager.getInstance().getUserInfo() == got[0]);
        assertTrue(UnionSDK.getInstance().logined);
        UserDao dao = UserDao.getInstance(game);
        assertEquals("player1", dao.findPassword("cur"));
        assertEquals("player1", dao.findAllByTimeOrder().get(0).getUserAccount());
        assertTrue(account.isFinishing());
    }
}
