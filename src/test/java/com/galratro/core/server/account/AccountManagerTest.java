package com.galratro.core.server.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.db.UserDao;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.server.login.LoginResponse;
import com.galratro.testing.Await;
import com.galratro.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {
    @Rule
    public ServerRule server = new ServerRule();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void refusalsAndNetworkErrorsReachOnFailureOnTheMainThread() {
        server.server().addAccount("player2", "right-pass");
        UserInfo wrong = new UserInfo();
        wrong.setUserAccount("player2");
        wrong.setPassword("wrong-pass");
        Result<LoginResponse> refused = new Result<>();
        new AccountManager().login(activity, wrong, 1, refused);
        assertEquals("账号或密码错误", refused.await());
        assertNull(UserDao.getInstance(activity).findPassword("cur"));

        server.server().stop();
        Result<UserInfo> down = new Result<>();
        new AccountManager().getRegisterInfo(down);
        assertEquals("网络连接失败，请稍后重试", down.await());
    }

    @Test
    public void phoneLoginKeepsItsLoginTokenForTheNextLogin() {
        Result<Object> sent = new Result<>();
        new AccountManager().requestVerifyCode("13800001111", "login", sent);
        assertNull(sent.await());
        UserInfo bySms = new UserInfo();
        bySms.setTelNum("13800001111");
        bySms.setVerifyCode(server.server().smsCode("13800001111"));
        Result<LoginResponse> first = new Result<>();
        new AccountManager().login(activity, bySms, 1, first);
        assertNull(first.await());

        UserDao dao = UserDao.getInstance(activity);
        assertEquals("手机登录:13800001111", dao.findPassword("cur"));
        String token = dao.findPassword("手机登录:13800001111");
        assertEquals(first.value.getLogin_token(), token);

        // Auto login: the number with the stored token logs the same user in; the used code does not.
        UserInfo byToken = new UserInfo();
        byToken.setTelNum("13800001111");
        byToken.setLoginToken(token);
        Result<LoginResponse> again = new Result<>();
        new AccountManager().login(activity, byToken, 1, again);
        assertNull(again.await());
        assertEquals(first.value.getUnion_user_id(), again.value.getUnion_user_id());
        Result<LoginResponse> reused = new Result<>();
        new AccountManager().login(activity, bySms, 1, reused);
        assertEquals("验证码错误", reused.await());
    }

    /** Records one answer and the thread it came on. */
    private static class Result<T> implements UnionCallBack<T> {
        T value;
        String failure;
        boolean done;
        boolean onMain;

        @Override
        public void onSuccess(T t) {
            value = t;
            answered();
        }

        @Override
        public void onFailure(String msg) {
            failure = msg;
            answered();
        }

        private void answered() {
            onMain = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }

        /** The failure message, null on success. */
        String await() {
            Await.until("the answer", () -> done);
            assertTrue("answered on the main thread", onMain);
            return failure;
        }
    }
}
