/*
 * Checks which login activity each entry point asks the game activity to start, given the stored
 * accounts, the logged-in flag, the auto-login preference and the init config's "disable_func".
 * UnionSDK, SdkInfoV2 and the UserDao storage are shared between tests, so setUp logs out and sets
 * the flag to "0", and the teardown logs out, clears sLoginInnerCallback and resets the flag.
 * ServerRule supplies the server whose init config one test changes.
 */
package com.galratro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.galratro.core.common.bean.SdkInfoV2;
import com.galratro.core.db.UserDao;
import com.galratro.core.utils.PreferenceUtil;
import com.galratro.invoke.InvokeUi;
import com.galratro.newui.AutoLoginActivity;
import com.galratro.newui.AutoLoginSelectAccountActivity;
import com.galratro.newui.LoginActivity;
import com.galratro.newui.LoginNoVisitorActivity;
import com.galratro.newui.floatview.UcSession;
import com.galratro.testing.ServerRule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Which login screen UnionSDK.login / InvokeUi opens for the stored accounts and login state. */
@RunWith(RobolectricTestRunner.class)
public class LoginEntryTest {
    @Rule
    public ServerRule server = new ServerRule();

    private Activity game;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnionSDK.getInstance().logout(game);
        // With "0", and no stored account, the plain LoginActivity opens.
        SdkInfoV2.getInstance().setDisableFunc("0");
    }

    @After
    public void forgetTheLogin() {
        // The application context is used so the logout does not depend on this test's activity.
        UnionSDK.getInstance().logout(RuntimeEnvironment.getApplication());
        UnionSDK.sLoginInnerCallback = null;
        SdkInfoV2.getInstance().setDisableFunc(null);
    }

    private Intent next() {
        // Each call removes the intent it returns, so every assertNext checks exactly one start.
        return shadowOf(game).getNextStartedActivity();
    }

    private void assertNext(Class<?> screen) {
        assertEquals(screen.getName(), next().getComponent().getClassName());
    }

    @Test
    public void withoutAStoredAccountALoginScreenOpens() {
        InvokeUi ui = new InvokeUi();
        ui.invokeMain(game, null);
        assertNext(LoginActivity.class);

        // the init config's disable flag, as the game's init call loads it
        server.server().setInitConfig("disable_func", "1");
        // The init call is what loads the changed "disable_func"; setting it on the server alone
        // does not change the next screen.
        UcSession.<JSONObject>call(cb -> UnionSDK.getInstance().init(game, cb));
        ui.invokeMain(game, null);
        assertNext(LoginNoVisitorActivity.class);
        // The static entry chooses the same screen and also sets FLAG_ACTIVITY_NEW_TASK on the
        // intent.
        InvokeUi.invokeNewLoginActivity(game, null);
        Intent intent = next();
        assertEquals(LoginNoVisitorActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // any stored account brings the visitor entry back ("历史登录")
        UserDao.getInstance(game).add("player1", "secret1");
        ui.invokeMain(game, null);
        assertNext(LoginActivity.class);
        InvokeUi.invokeNewLoginActivity(game, null);
        // With an account stored, both entry points go back to LoginActivity even though the flag
        // is still "1".
        assertNext(LoginActivity.class);
    }

    @Test
    public void theCurrentAccountLogsInAutomaticallyOrOpensTheHistory() {
        // A "cur" row naming a stored account makes login start AutoLoginActivity.
        UserDao.getInstance(game).add("player1", "secret1");
        UserDao.getInstance(game).update("cur", "player1");
        UnionSDK.getInstance().login(game, null);
        assertNext(AutoLoginActivity.class);

        // Once the session counts as logged in, login opens account selection instead of logging
        // in again.
        UnionSDK.getInstance().logined = true;
        UnionSDK.getInstance().login(game, null);
        assertNext(AutoLoginSelectAccountActivity.class);

        UnionSDK.getInstance().logined = false;
        // With auto login switched off, login opens account selection too, and invokeHistoryUI
        // always opens it in this state.
        PreferenceUtil.putBoolean(game, "is_auto_login", false);
        UnionSDK.getInstance().login(game, null);
        assertNext(AutoLoginSelectAccountActivity.class);
        InvokeUi.invokeHistoryUI(game);
        assertNext(AutoLoginSelectAccountActivity.class);
    }
}
