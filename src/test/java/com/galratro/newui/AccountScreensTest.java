/*
 * Robolectric tests that drive the SDK's account screens the way a game would. A plain Activity
 * plays the game and calls UnionSDK login with a callback that records the user, a success count
 * and the last failure. Each test then opens the screens that login starts and types and clicks
 * through them by resource name. A ServerRule supplies an account server the tests seed, ban, stop
 * and read passwords back from, while UserDao holds the local account history that decides which
 * screen login opens. Setup and teardown both log out, and network results are awaited with
 * Await.until.
 */
package com.galratro.newui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galratro.core.UnionSDK;
import com.galratro.core.common.bean.SdkInfoV2;
import com.galratro.core.common.bean.UnionUserInfo;
import com.galratro.core.db.UserDao;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.res.UIManager;
import com.galratro.core.utils.PreferenceUtil;
import com.galratro.newui.webview.CommonWebviewActivity;
import com.galratro.testing.Await;
import com.galratro.testing.ServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** Registration, auto login, account history and the account-login refusals and debug inputs. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * Provides the account server the screens talk to; tests reach its state through server().
     */
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * The Activity handed to the SDK as the game's screen; the intents it starts show which SDK
     * screen login opened.
     */
    private Activity game;
    /**
     * Set by the login callback on success and null until then; tests use it both to wait for a
     * login and to assert that none happened.
     */
    private UnionUserInfo user;
    /**
     * Counts successful callbacks so a test can prove that a login was delivered exactly once.
     */
    private int logins;
    /**
     * Last failure message from the login callback; tests reset it to null between steps so that
     * Await.until waits for the next one.
     */
    private String failure;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Logging out first leaves the shared UnionSDK instance without a user from an earlier
        // test.
        UnionSDK.getInstance().logout(game);
        // Resets the feature-disable setting on the shared SdkInfoV2 instance, which outlives a
        // single test.
        SdkInfoV2.getInstance().setDisableFunc("0");
    }

    @After
    public void forgetTheLogin() {
        UnionSDK.getInstance().logout(game);
    }

    /** The game asks for a login: the SDK opens the screen that the stored accounts call for. */
    private void gameLogsIn() {
        // The callback fires later, after the screens have done their work, so tests poll user and
        // failure with Await.until instead of reading them right after this call returns.
        UnionSDK.getInstance().login(game, new UnionCallBack<UnionUserInfo>() {
            @Override
            public void onSuccess(UnionUserInfo userInfo) {
                user = userInfo;
                logins++;
            }

            @Override
            public void onFailure(String msg) {
                failure = msg;
            }
        });
    }

    private static View view(Activity activity, String id) {
        return activity.findViewById(UIManager.getID(activity, id));
    }

    private static String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    private static void type(Activity activity, String id, String text) {
        ((EditText) view(activity, id)).setText(text);
    }

    /**
     * Takes the next intent the given activity started, checks that it targets the expected class,
     * and builds that screen from the same intent so its extras reach it; because
     * getNextStartedActivity removes the intent, one started screen can be opened only once.
     */
    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Seeds both sides: the server learns the password, and UserDao stores the pair as a previous
     * login on this device; the history test shows that an entry stored later is listed first.
     */
    private void storeAccount(String account, String password) {
        server.server().addAccount(account, password);
        UserDao.getInstance(game).add(account, password);
    }

    /** The operator bans the account once the server has registered it, before the screen logs it in. */
    private void banOnceRegistered(String account) throws InterruptedException {
        // Polls every 10 ms for up to 1000 rounds, about 10 seconds, until the server knows the
        // account's password, meaning the registration request has arrived; the ban then lands
        // before the screen's follow-up login. If the wait runs out, the account is banned anyway
        // and the test's own later wait decides the outcome.
        for (int i = 0; i < 1000 && server.server().passwordOf(account) == null; i++) {
            Thread.sleep(10);
        }
        server.server().ban(account);
    }

    @Test
    public void quickRegisterAsksForStorageThenRegistersAndLogsIn() {
        // Mounted external storage lets the screen save the account picture that is checked at the
        // end.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        gameLogsIn();
        LoginActivity login = open(game, LoginActivity.class);
        view(login, "zk_newui_main_ll_login_quick").performClick();
        RegisterActivity register = open(login, RegisterActivity.class);
        // The account and password are filled in asynchronously, so the test waits for the account
        // field before reading both fields.
        Await.until("the generated account", () -> !text(register, "zk_newui_account_txt").isEmpty());
        String account = text(register, "zk_newui_account_txt");
        String password = text(register, "zk_newui_password_txt");

        view(register, "zk_newui_enter_game_btn").performClick();
        // Pressing enter before the privacy checkbox is ticked must only show a toast.
        assertEquals("请先阅读并同意隐私协议", ShadowToast.getTextOfLatestToast());
        view(register, "zk_newui_checkbox_ll").performClick();
        view(register, "zk_newui_enter_game_btn").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Showing the storage prompt must record a positive time in permissionLimitTime; the next
        // test relies on this value for its 48-hour window.
        assertTrue(PreferenceUtil.getLong(register, "permissionLimitTime") > 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming the explanation dialog is what makes the screen ask Android for the storage
        // permission.
        dialog.findViewById(UIManager.getID(register, "zk_dialog_btn_sure")).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(register).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // Registration waits for the permission answer, so the server must not know the account
        // yet.
        assertNull("nothing registered before Android answers", server.server().passwordOf(account));

        // Robolectric does not answer a permission request by itself, so the test grants the
        // permissions and then delivers the result by hand with the request's own code.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        register.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Await.until("the game gets the user", () -> user != null || failure != null);
        assertNull(failure);
        assertEquals(account, user.getUnion_user_account());
        assertEquals(password, server.server().passwordOf(account));
        // findPassword("cur") returns the current account name, not a password, as the asserts
        // across these tests show.
        assertEquals(account, UserDao.getInstance(game).findPassword("cur"));
        assertTrue(register.isFinishing());
        // The registration must be reported to the media SDK with the quick type and the new
        // account, logged as "register [quick, account]".
        assertTrue(ShadowLog.getLogsForTag("ZKMeidaManager").stream()
                .anyMatch(l -> l.msg.equals("register [quick, " + account + "]")));
        // The account picture is written as account.png in external storage and must not be empty.
        assertTrue(new File(Environment.getExternalStorageDirectory(), account + ".png").length() > 0);
    }

    @Test
    public void quickRegisterWithin48HoursOfTheLastPromptAsksNothing() {
        gameLogsIn();
        LoginActivity login = open(game, LoginActivity.class);
        view(login, "zk_newui_main_ll_login_quick").performClick();
        RegisterActivity register = open(login, RegisterActivity.class);
        // Setting the last prompt to one hour ago puts it inside the 48-hour window. It is stored
        // after the screen opens but before the click, so the window is checked when the player
        // enters the game, and entering must skip both the dialog and the permission request.
        PreferenceUtil.putLong(register, "permissionLimitTime", System.currentTimeMillis() - 3600_000L);
        Await.until("the generated account", () -> !text(register, "zk_newui_account_txt").isEmpty());
        view(register, "zk_newui_checkbox_ll").performClick();
        view(register, "zk_newui_enter_game_btn").performClick();
        Await.until("the game gets the user", () -> user != null || failure != null);
        assertEquals(text(register, "zk_newui_account_txt"), user.getUnion_user_account());
        assertNull(shadowOf(register).getLastRequestedPermission());
        // No shown dialog may contain the confirm button, which means the explanation dialog never
        // appeared.
        assertTrue(ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d.findViewById(UIManager.getID(register, "zk_dialog_btn_sure")) != null));
    }

    @Test
    public void registrationWhoseAccountIsBannedBeforeItsLoginSaysSo() throws Exception {
        gameLogsIn();
        // Storing the current time as the last prompt keeps the quick registration below from
        // asking for storage.
        PreferenceUtil.putLong(game, "permissionLimitTime", System.currentTimeMillis());
        // The screen is built directly rather than opened from login; the earlier login call still
        // reports its result through the failure field.
        RegisterActivity quick = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        Await.until("the generated account", () -> !text(quick, "zk_newui_account_txt").isEmpty());
        view(quick, "zk_newui_checkbox_ll").performClick();
        view(quick, "zk_newui_enter_game_btn").performClick();
        // The ban must land between the server registering the account and the screen logging it
        // in; the screen must then report the ban through both the game's failure callback and a
        // toast.
        banOnceRegistered(text(quick, "zk_newui_account_txt"));
        Await.until("the ban", () -> failure != null);
        assertEquals("该账号已被封禁", ShadowToast.getTextOfLatestToast());

        // Clears the failure and the toasts so that the custom registration's result cannot be
        // mistaken for the quick one's.
        failure = null;
        ShadowToast.reset();
        CustomRegisterActivity custom = Robolectric.buildActivity(CustomRegisterActivity.class).setup().get();
        view(custom, "zk_newui_checkbox_ll").performClick();
        type(custom, "zk_newui_account_txt", "banned01");
        type(custom, "zk_newui_password_edt", "pass1234");
        type(custom, "zk_newui_password_edt2", "pass1234");
        view(custom, "zk_newui_enter_game_btn").performClick();
        banOnceRegistered("banned01");
        Await.until("the ban", () -> failure != null);
        assertEquals("该账号已被封禁", ShadowToast.getTextOfLatestToast());
        // Neither registration may hand a user to the game.
        assertNull(user);
    }

    @Test
    public void customRegisterChecksItsInputThenRegistersAndLogsIn() {
        gameLogsIn();
        AccountLoginActivity accountLogin = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        // The register link on the account login screen must be visible, since it opens the custom
        // registration screen.
        assertEquals(View.VISIBLE, view(accountLogin, "zk_newui_register_account_tv").getVisibility());
        view(accountLogin, "zk_newui_register_account_tv").performClick();
        CustomRegisterActivity register = open(accountLogin, CustomRegisterActivity.class);
        // The URL is stored after the screen is built, so the link must read it when clicked
        // rather than when the screen starts.
        PreferenceUtil.putString(game, "PRIVACY_PROTOCOL_URL", "http://127.0.0.1:18866/privacy");
        TextView tip = (TextView) view(register, "zk_newui_protocol_tip");
        ClickableSpan[] links = ((Spanned) tip.getText()).getSpans(0, tip.length(), ClickableSpan.class);
        // The protocol tip carries two clickable spans; the second opens the web view screen with
        // the stored URL and a title extra.
        assertEquals(2, links.length);
        links[1].onClick(tip);
        Intent privacy = shadowOf(register).getNextStartedActivity();
        assertEquals(CommonWebviewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18866/privacy", privacy.getStringExtra("type_url"));
        assertEquals("隐私政策", privacy.getStringExtra("ActivityType"));

        view(register, "zk_newui_checkbox_ll").performClick();
        type(register, "zk_newui_password_edt", "pass1234");
        type(register, "zk_newui_password_edt2", "pass1234");
        view(register, "zk_newui_enter_game_btn").performClick();
        // The empty account is refused first, even though the two passwords match.
        assertEquals("帐号不能为空", ShadowToast.getTextOfLatestToast());
        type(register, "zk_newui_account_txt", "taken01");
        // taken01 is added to the server so that, once the local checks pass, the server refuses
        // it.
        server.server().addAccount("taken01", "other");
        // Mismatched passwords must be refused locally, before the taken account ever reaches the
        // server.
        type(register, "zk_newui_password_edt2", "pass12345");
        view(register, "zk_newui_enter_game_btn").performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(register, "zk_newui_password_edt2", "pass1234");
        view(register, "zk_newui_enter_game_btn").performClick();
        // Waits for the server's refusal, then checks that the screen stays open so the player can
        // change the account.
        Await.until("the refusal", () -> "该账号已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());

        // Only the account changes; the matching passwords typed before are reused.
        type(register, "zk_newui_account_txt", "newbie01");
        view(register, "zk_newui_enter_game_btn").performClick();
        Await.until("the game gets the user", () -> user != null || failure != null);
        assertEquals("newbie01", user.getUnion_user_account());
        assertEquals("pass1234", server.server().passwordOf("newbie01"));
        assertTrue(register.isFinishing());
    }

    @Test
    public void autoLoginCountsDownThenLogsInTheLastAccount() throws Exception {
        // Two accounts are stored and cur is set to the later one; with a current account stored,
        // login opens the auto login screen for it.
        storeAccount("older01", "pw-older");
        storeAccount("latest01", "pw-latest");
        UserDao.getInstance(game).update("cur", "latest01");
        gameLogsIn();
        AutoLoginActivity auto = open(game, AutoLoginActivity.class);
        assertEquals("latest01", text(auto, "zk_newui_txt_account"));

        // The countdown starts at 3 and drops by one each second of main-looper time, so one
        // second of idling shows (2) and still no login.
        assertEquals("(3)", text(auto, "zk_newui_countdown_time"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("(2)", text(auto, "zk_newui_countdown_time"));
        assertNull(user);
        // Three more seconds bring the countdown to zero, which starts the login on its own; the
        // later button click must not start a second one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        view(auto, "zk_newui_enter_game_btn").performClick(); // after the countdown's login: no second one
        Await.until("the game gets the user", () -> user != null || failure != null);
        assertEquals("latest01", user.getUnion_user_account());
        assertTrue(auto.isFinishing());
        // Sleeps and drains the looper again so that any second login would have time to call
        // back, then requires exactly one success.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, logins);
    }

    @Test
    public void autoLoginWithAStalePasswordForgetsItAndOffersTheLoginScreen() {
        // Stored only locally, so the server rejects this password.
        UserDao.getInstance(game).add("stale01", "pw-old"); // unknown to the server
        UserDao.getInstance(game).update("cur", "stale01");
        gameLogsIn();
        AutoLoginActivity auto = open(game, AutoLoginActivity.class);
        view(auto, "zk_newui_enter_game_btn").performClick();
        // On the refusal the screen finishes, forgets every stored account including cur, and
        // starts the main login screen instead.
        Await.until("the refusal", () -> auto.isFinishing());
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        // An empty list means the stale entry itself was deleted, not only the cur pointer.
        assertTrue(UserDao.getInstance(game).findAllByTimeOrder().isEmpty());
        assertNull(UserDao.getInstance(game).findPassword("cur"));
        open(auto, LoginActivity.class);
    }

    @Test
    public void historyPicksAnOlderAccountAndLogsItIn() {
        // Built with no stored accounts and no login pending, so entering with the privacy box
        // ticked must refuse an empty account.
        AutoLoginSelectAccountActivity empty = Robolectric.buildActivity(AutoLoginSelectAccountActivity.class).setup().get();
        view(empty, "zk_newui_checkbox_ll").performClick();
        view(empty, "zk_newui_enter_game_btn").performClick();
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());

        storeAccount("first01", "pw-first");
        storeAccount("second01", "pw-second");
        gameLogsIn();
        LoginActivity login = open(game, LoginActivity.class);
        // With stored accounts, the quick button opens the account history instead of quick
        // registration, and the history shows the latest stored account.
        view(login, "zk_newui_main_ll_login_quick").performClick();
        AutoLoginSelectAccountActivity history = open(login, AutoLoginSelectAccountActivity.class);
        assertEquals("second01", text(history, "zk_newui_txt_account"));

        view(history, "zk_newui_account_rl").performClick();
        // Clicking the account row opens a popup list of the stored accounts, which the
        // application shadow returns as its latest popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        assertEquals(2, list.getAdapter().getCount());
        // Picking row 1, the older first01, must show it in the field, close the popup and move it
        // to row 0 of the list.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("first01", text(history, "zk_newui_txt_account"));
        assertFalse(popup.isShowing());
        View firstRow = list.getAdapter().getView(0, null, list);
        assertEquals("the picked account moves to the top", "first01",
                ((TextView) firstRow.findViewById(UIManager.getID(history, "zk_newui_txt_spinner"))).getText().toString());

        view(history, "zk_newui_enter_game_btn").performClick();
        // The privacy checkbox starts unticked on this screen, so entering is refused until it is
        // clicked.
        assertEquals("请先同意隐私权限", ShadowToast.getTextOfLatestToast());
        view(history, "zk_newui_checkbox_ll").performClick();
        view(history, "zk_newui_enter_game_btn").performClick();
        Await.until("the game gets the user", () -> user != null || failure != null);
        assertEquals("first01", user.getUnion_user_account());
        assertEquals("first01", UserDao.getInstance(game).findPassword("cur"));
        assertTrue(history.isFinishing());
    }

    @Test
    public void historyListsTheMostRecentlyUsedAccountFirstWhateverTheGap() {
        storeAccount("today01", "pw-today");
        storeAccount("monthAgo01", "pw-month");
        // Moves monthAgo01's time back 40 days, 3,456,000,000 ms, directly in the account table,
        // so the history must order by time whatever the gap.
        UserDao.getInstance(game).getWritableDatabase().execSQL("UPDATE account SET time = time - ? WHERE account = ?",
                new Object[]{Duration.ofDays(40).toMillis(), "monthAgo01"});
        UserDao.getInstance(game).update("cur", "today01");
        // Turning auto login off makes login open the history screen instead of the auto login
        // countdown.
        PreferenceUtil.putBoolean(game, "is_auto_login", false);
        gameLogsIn();
        AutoLoginSelectAccountActivity history = open(game, AutoLoginSelectAccountActivity.class);
        assertEquals("today01", text(history, "zk_newui_txt_account"));
    }

    @Test
    public void accountLoginRefusesAWrongPasswordABannedAccountAndANetworkError() {
        server.server().addAccount("player9", "right-pw");
        server.server().addAccount("cheater", "pw");
        server.server().ban("cheater");
        gameLogsIn();
        AccountLoginActivity screen = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        ((CheckBox) view(screen, "zk_newui_protocol_checkbox")).setChecked(true);

        type(screen, "zk_newui_account_edt", "player9");
        type(screen, "zk_newui_password_edt", "wrong-pw");
        view(screen, "zk_newui_login_btn").performClick();
        // A wrong password reaches the game as a failure and as a toast with the same text, and
        // must not set a current account.
        Await.until("the refusal", () -> failure != null);
        assertEquals("账号或密码错误", failure);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(UserDao.getInstance(game).findPassword("cur"));

        // failure is cleared before each attempt so that each wait sees only that attempt's
        // message.
        failure = null;
        type(screen, "zk_newui_account_edt", "cheater");
        type(screen, "zk_newui_password_edt", "pw");
        view(screen, "zk_newui_login_btn").performClick();
        Await.until("the ban", () -> failure != null);
        assertEquals("该账号已被封禁", failure);

        failure = null;
        // Stopping the server turns the next attempt, with the banned account still typed, into a
        // connection failure.
        server.server().stop();
        view(screen, "zk_newui_login_btn").performClick();
        Await.until("the network error", () -> failure != null);
        assertEquals("网络连接失败，请稍后重试", failure);
        assertNull(user);
        // None of the refusals may log in or close the screen.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void accountLoginDebugInputsShowInfoAndReportToTheMediaSdk() {
        AccountLoginActivity screen = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        // Typing this same value in both fields makes the login button show an info dialog instead
        // of logging in.
        type(screen, "zk_newui_account_edt", "######000000");
        type(screen, "zk_newui_password_edt", "######000000");
        view(screen, "zk_newui_login_btn").performClick();
        // The dialog's message must start with the app id and SDK version lines and must include
        // an IMEI line.
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = shadowOf(info).getMessage().toString();
        assertTrue(message, message.startsWith("AppId = 1001\nSdkVersion = 1.0.0\n"));
        assertTrue(message, message.contains("IMEI = "));
        assertNotNull(shadowOf(info).getTitle());

        type(screen, "zk_newui_account_edt", "######000001");
        type(screen, "zk_newui_password_edt", "######000001");
        view(screen, "zk_newui_login_btn").performClick();
        // The second debug pair reports a simulated registration to the media SDK at once, logged
        // as "register [test, test]". The simulated payment comes only after a delay, so no pay
        // log exists until 30 seconds of main-looper time have passed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("注册模拟上报成功==当前媒体:standin", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("ZKMeidaManager").stream().anyMatch(l -> l.msg.equals("register [test, test]")));
        assertFalse(ShadowLog.getLogsForTag("ZKMeidaManager").stream().anyMatch(l -> l.msg.startsWith("pay")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(ShadowLog.getLogsForTag("ZKMeidaManager").stream().anyMatch(l -> l.msg.startsWith("pay")));
        assertEquals("支付模拟上报成功==当前媒体:standin", ShadowToast.getTextOfLatestToast());
    }
}
