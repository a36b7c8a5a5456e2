/*
 * Robolectric tests of the game's login call and the screens that the main login screen leads to.
 * Before each test a plain Activity, acting as the game, logs out, runs UnionSDK init through
 * UcSession against the ServerRule server and calls login. The login callback stores the user and
 * collects every failure in a list, so comparing that list to an empty one proves nothing failed.
 * Tests open screens from the intents each one starts, act on views found by resource name and
 * wait for network results with Await.until; logout in teardown keeps a login from reaching the
 * next test.
 */
package com.galratro.newui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galratro.core.UnionSDK;
import com.galratro.core.common.bean.PayInfo;
import com.galratro.core.common.bean.UnionUserInfo;
import com.galratro.core.db.UserDao;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.manager.SdkServiceInfoManager;
import com.galratro.core.res.UIManager;
import com.galratro.core.usercenter.UserManager;
import com.galratro.invoke.InvokeUi;
import com.galratro.newui.floatview.UcSession;
import com.galratro.newui.pay.PayActivity;
import com.galratro.newui.webview.CommonWebviewActivity;
import com.galratro.testing.Await;
import com.galratro.testing.ServerRule;
import com.galratro.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The game's login call, the main login screen and what it opens: account, phone code, TapTap, WeChat, customer service. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    /**
     * The number used for code login; tests check its last four digits in the code tip and a
     * masked form that keeps the first three and last four digits.
     */
    private static final String PHONE = "13800138000";

    @Rule
    public ServerRule server = new ServerRule();

    private Activity game;
    private UnionUserInfo user;
    /**
     * Every failure message is kept, so a list printed as "[]" proves that no failure happened.
     */
    private final List<String> failures = new ArrayList<>();

    /** The game inits the SDK (config from the server) and calls login: the login screen opens. */
    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnionSDK.getInstance().logout(game);
        // Init runs before login so that the server's config, such as the customer service
        // contacts, is in place when the screens open.
        UcSession.<JSONObject>call(cb -> UnionSDK.getInstance().init(game, cb));
        gameLogsIn();
    }

    @After
    public void forgetTheLogin() {
        UnionSDK.getInstance().logout(game);
    }

    private void gameLogsIn() {
        UnionSDK.getInstance().login(game, new UnionCallBack<UnionUserInfo>() {
            @Override
            public void onSuccess(UnionUserInfo userInfo) {
                user = userInfo;
            }

            @Override
            public void onFailure(String msg) {
                failures.add(msg);
            }
        });
    }

    private static View view(Activity activity, String id) {
        return activity.findViewById(UIManager.getID(activity, id));
    }

    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void accountLoginHandsTheUserToTheGame() {
        server.server().addAccount("player1", "secret123");
        LoginActivity login = open(game, LoginActivity.class);
        view(login, "zk_newui_main_ll_login_account").performClick();
        // The main login screen finishes as soon as it starts the account screen.
        assertTrue(login.isFinishing());
        AccountLoginActivity account = open(login, AccountLoginActivity.class);
        ((EditText) view(account, "zk_newui_account_edt")).setText("player1");
        ((EditText) view(account, "zk_newui_password_edt")).setText("secret123");
        ((CheckBox) view(account, "zk_newui_protocol_checkbox")).setChecked(true);
        view(account, "zk_newui_login_btn").performClick();

        // Waits for either outcome, so a failure ends the wait early and shows up in the next
        // assert.
        Await.until("the game gets the user", () -> user != null || !failures.isEmpty());
        assertEquals("[]", failures.toString());
        assertEquals("player1", user.getUnion_user_account());
        assertFalse(user.getAccess_token().isEmpty());
        // The SDK must keep the very same user object it gave the game and mark itself as logged
        // in.
        assertSame(user, UserManager.getInstance().getUserInfo());
        assertTrue(UnionSDK.getInstance().logined);
        assertEquals("player1", UserDao.getInstance(game).findPassword("cur"));
        // The new login must be first in the time-ordered history.
        assertEquals("player1", UserDao.getInstance(game).findAllByTimeOrder().get(0).getUserAccount());
        assertTrue(account.isFinishing());
    }

    @Test
    public void phoneCodeLoginReachesTheGameAndTheNextLoginUsesTheStoredToken() {
        LoginActivity login = open(game, LoginActivity.class);
        view(login, "zk_newui_main_ll_login_phone").performClick();
        assertTrue(login.isFinishing());
        PhoneLoginAcivity phone = open(login, PhoneLoginAcivity.class);

        ((EditText) view(phone, "zk_newui_phone_number_edt")).setText(PHONE);
        view(phone, "zk_newui_get_phone_code_btn").performClick();
        // Asking for a code before ticking the privacy box must be refused with a toast.
        assertEquals("请先阅读并同意隐私协议", ShadowToast.getTextOfLatestToast());
        view(phone, "zk_newui_checkbox_ll").performClick();
        view(phone, "zk_newui_get_phone_code_btn").performClick();
        // Waits until the server has issued a code for the number, then checks that the code entry
        // part is shown.
        Await.until("the SMS code", () -> server.server().smsCode(PHONE) != null);
        assertEquals(View.VISIBLE, view(phone, "zk_newui_get_phone_code_fragment").getVisibility());
        assertTrue(((TextView) view(phone, "zk_newui_phone_code_tip")).getText().toString().endsWith("8000"));

        EditText code = (EditText) view(phone, "zk_newui_phone_code_edt");
        code.setText("000000"); // the server's codes run from 100000
        view(phone, "zk_newui_phone_code_login_btn").performClick();
        // A wrong code reaches the failure list and also shows a toast.
        Await.until("the wrong code refused", () -> !failures.isEmpty());
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        code.setText(server.server().smsCode(PHONE));
        view(phone, "zk_newui_phone_code_login_btn").performClick();
        Await.until("the game gets the user", () -> user != null);
        assertEquals(PHONE, user.getUnion_user_account());
        assertTrue(phone.isFinishing());
        // Phone logins are stored in the history under a fixed prefix followed by the number.
        assertEquals("手机登录:" + PHONE, UserDao.getInstance(game).findPassword("cur"));

        // the next start: auto login sends the number with the login token stored for it
        String id = user.getUnion_user_id();
        user = null;
        // Logging out and calling login again acts as the next start; the stored phone entry makes
        // login open auto login.
        UnionSDK.getInstance().logout(game);
        gameLogsIn();
        AutoLoginActivity auto = open(game, AutoLoginActivity.class);
        // The number is shown masked, so 13800138000 becomes 138****8000.
        assertEquals("138****8000", ((TextView) view(auto, "zk_newui_txt_account")).getText().toString());
        view(auto, "zk_newui_enter_game_btn").performClick();
        Await.until("the game gets the user again", () -> user != null);
        // The same union user id shows that the stored token signed in the same user.
        assertEquals(id, user.getUnion_user_id());
    }

    @Test
    public void tapTapLoginReachesTheGameWhichPaysAndTheNextStartSignsInTheSameUser() {
        LoginActivity login = open(game, LoginActivity.class);
        // The TapTap button logs the user in without opening another screen first.
        view(login, "zk_newui_phone_auto_login").performClick();
        Await.until("the game gets the user", () -> user != null);
        assertTrue(login.isFinishing());
        String account = UserDao.getInstance(game).findPassword("cur");
        // The current account is the TapTap prefix with something after it, and that entry heads
        // the history.
        assertTrue(account, account.startsWith("Taptap登录:") && account.length() > "Taptap登录:".length());
        assertEquals(account, UserDao.getInstance(game).findAllByTimeOrder().get(0).getUserAccount());
        String id = user.getUnion_user_id();
        assertFalse(id.isEmpty());
        assertFalse(user.getAccess_token().isEmpty());

        PayInfo payInfo = new PayInfo();
        payInfo.setProduct_name("60 宝石");
        payInfo.setAmount(600);
        UnionSDK.getInstance().pay(game, payInfo);
        Intent[] started = new Intent[1];
        // The pay intent appears later, and getNextStartedActivity removes what it returns, so the
        // wait stores the intent in the array as it arrives for the assert below.
        Await.until("the pay screen", () -> (started[0] = shadowOf(game).getNextStartedActivity()) != null);
        assertEquals(PayActivity.class.getName(), started[0].getComponent().getClassName());

        // the next start: auto login of the stored TapTap entry signs the same TapTap user in
        user = null;
        UnionSDK.getInstance().logout(game);
        gameLogsIn();
        AutoLoginActivity auto = open(game, AutoLoginActivity.class);
        // Unlike the phone case, auto login here signs in without a button click.
        Await.until("the game gets the user again", () -> user != null);
        assertEquals(id, user.getUnion_user_id());
        assertTrue(auto.isFinishing());
    }

    @Test
    public void weChatLoginAndShareNeedTheWeChatClient() {
        LoginActivity login = open(game, LoginActivity.class);
        View weChat = view(login, "zk_newui_phone_auto_login_wx");
        // The WeChat button is visible even when the client is not installed.
        assertEquals(View.VISIBLE, weChat.getVisibility());
        weChat.performClick();
        // Waits on the toast count so that each half of the test sees its own toast: one after the
        // login click and two after the share.
        Await.until("the toast", () -> ShadowToast.shownToastCount() == 1);
        assertEquals("您还未安装微信客户端～", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        // Sharing goes through InvokeUi and must be refused the same way, starting nothing.
        new InvokeUi().invokeWechatShare(game, "标题", "https://example.com/", "描述", "txt", "");
        Await.until("the toast", () -> ShadowToast.shownToastCount() == 2);
        assertEquals("您还未安装微信客户端～", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
        assertNull(user);
    }

    /** WeChat's client answers the login request by opening the app's WXEntryActivity. */
    private void weChatAnswers(int errCode, String code) {
        // Fills a SendAuth response with the given error code and code and a fixed state, then
        // writes it into the bundle that WeChat's message channel sends.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "zk_sdk_wechat";
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = game.getPackageName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // The send starts an activity in the target package; Robolectric records that intent, and
        // the next line builds WXEntryActivity from it so that it handles the response.
        MMessageActV2.send(game, args);
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(game).getNextStartedActivity()).setup();
    }

    @Test
    public void weChatAnswerLogsTheWeChatUserInAndTheHistoryShowsTheNickname() {
        LoginActivity login = open(game, LoginActivity.class);
        view(login, "zk_newui_phone_auto_login_wx").performClick();
        // A cancelled answer only shows a toast, and the login screen stays open.
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        Await.until("the toast", () -> "微信登录已取消".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(user);

        // A successful answer with a code logs the WeChat user in and closes the login screen.
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "wx-code-1");
        Await.until("the game gets the user", () -> user != null || !failures.isEmpty());
        assertEquals("[]", failures.toString());
        assertFalse(user.getUnion_user_id().isEmpty());
        assertFalse(user.getAccess_token().isEmpty());
        assertTrue(login.isFinishing());

        AutoLoginSelectAccountActivity history = Robolectric.buildActivity(AutoLoginSelectAccountActivity.class).setup().get();
        view(history, "zk_newui_account_rl").performClick();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View row = list.getAdapter().getView(0, null, list);
        // The history's first row shows the WeChat entry by a nickname prefix.
        assertTrue(((TextView) row.findViewById(UIManager.getID(history, "zk_newui_txt_spinner"))).getText().toString().startsWith("微信用户"));
    }

    @Test
    public void customerServiceShowsAndCopiesTheContactsAndOpensOnlineService() {
        LoginActivity login = open(game, LoginActivity.class);
        view(login, "zk_newui_main_tv_customer_service").performClick();
        CustomerServerActivity service = open(login, CustomerServerActivity.class);
        // The contacts come from the init config that the server returned during setup.
        assertEquals("400-000-0000", ((TextView) view(service, "zk_newui_tel_phone_txt")).getText().toString());
        assertEquals("10000", ((TextView) view(service, "zk_newui_qq_txt")).getText().toString());

        ClipboardManager clipboard = (ClipboardManager) service.getSystemService(Context.CLIPBOARD_SERVICE);
        // Each copy button puts its contact on the clipboard and replaces the previous one; the
        // toast is awaited after both clicks.
        view(service, "zk_newui_tel_customer_server").performClick();
        assertEquals("400-000-0000", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        view(service, "zk_newui_qq_customer_server").performClick();
        assertEquals("10000", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Await.until("the toast", () -> "复制成功".equals(ShadowToast.getTextOfLatestToast()));

        view(service, "zk_newui_online_customer_server").performClick();
        Intent web = shadowOf(service).getNextStartedActivity();
        assertEquals(CommonWebviewActivity.class.getName(), web.getComponent().getClassName());
        // Online service opens the web view with the address from the config.
        assertEquals("http://127.0.0.1:18866/h5/kf", web.getStringExtra("type_url"));

        // Back starts the main login screen again and finishes this one.
        view(service, "zk_newui_total_bar_back").performClick();
        open(service, LoginActivity.class);
        assertTrue(service.isFinishing());

        // before the init config has come: the online service opens the page without an address
        SdkServiceInfoManager.getInstance().setFeedbackInfo(null);
        CustomerServerActivity early = Robolectric.buildActivity(CustomerServerActivity.class).setup().get();
        view(early, "zk_newui_online_customer_server").performClick();
        web = shadowOf(early).getNextStartedActivity();
        assertEquals(CommonWebviewActivity.class.getName(), web.getComponent().getClassName());
        assertNull(web.getStringExtra("type_url"));
    }
}
