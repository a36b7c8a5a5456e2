/*
 * Drives the user-centre float panel and the screens it leads to, using the session UcSession
 * provides. The panel opens the account centre, whose rows, row actions and logout are checked.
 * Notification links decide which page the panel opens, and the account centre and welfare screens
 * take their rows from the server's user-centre answer. The feedback screen shows the contact
 * numbers of the init config. Views that depend on a network answer are read only after
 * Await.until has seen them filled in, since it runs the main looper while it waits.
 */
package com.galratro.newui.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galratro.core.UnionSDK;
import com.galratro.core.common.bean.UnionUserInfo;
import com.galratro.core.usercenter.UserManager;
import com.galratro.core.usercenter.widget.FloatViewDetail;
import com.galratro.core.view.MyListView;
import com.galratro.invoke.InvokeUi;
import com.galratro.newui.webview.CommonWebviewActivity;
import com.galratro.testing.Await;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** The user-centre panel, the account centre, welfare and customer service against the stand-in server. */
public class UserCenterTest extends UcSession {

    /**
     * One long flow: the panel hands off to the account centre, the centre's rows act, logout
     * clears the session, and a second login shows that the same panel picks up the new player.
     */
    @Test
    public void panelOpensTheAccountCentreWhichListsTheServersRowsAndLogsOut() {
        InvokeUi ui = new InvokeUi();
        ui.invokeUserCenter(game);
        DialogFragment panel = dialog(game, "user_center");
        assertEquals("账号：player1", text(panel.getView(), "zk_float_detail_account"));
        // The account-centre entry closes the panel and starts the centre with type "用户中心"; both
        // effects are checked only after idle().
        find(panel.getView(), "zk_float_detail_user_center").performClick();
        idle();
        assertFalse(panel.isAdded());
        Intent toCentre = shadowOf(game).getNextStartedActivity();
        assertEquals("用户中心", toCentre.getStringExtra("type"));

        // Built from the captured intent, not a fresh one, so the activity sees the "type" extra
        // the panel put on it.
        CommonFragmentContainerActivity centre = Robolectric.buildActivity(CommonFragmentContainerActivity.class, toCentre).setup().get();
        TextView name = find(centre, "zk_float_btn_account_user_name");
        // The account name arrives with the user/center answer over HTTP, so it is polled for
        // rather than read at once.
        Await.until("the user-centre data", () -> "账号：player1".equals(name.getText().toString()));
        MyListView rows = find(centre, "zk_float_btn_account_listView");
        // Four matches the four "index" rows (修改密码, 手机绑定, 实名认证, 找回密码) of the server's default UI
        // block.
        assertEquals(4, rows.getAdapter().getCount());
        // Row 1 is the phone-binding row; player1 was made without a phone, so the server answers
        // is_bind_phone false and the row reads "未绑定".
        assertEquals("未绑定", text(rows.getAdapter().getView(1, null, rows), "zk_float_btn_account_item_bindPhone"));

        // Arguments are view, position and id; row 0 starts the password change and passes the
        // account name along as user_name.
        rows.performItemClick(null, 0, 0);
        Intent toReset = shadowOf(centre).getNextStartedActivity();
        assertEquals("修改密码", toReset.getStringExtra("type"));
        assertEquals("player1", toReset.getStringExtra("user_name"));
        // Row 3, with no phone bound, must stop at a toast: the following assertNull proves no
        // activity was started.
        rows.performItemClick(null, 3, 3);
        idle();
        assertEquals("请先绑定手机", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(centre).getNextStartedActivity());

        // Logout both finishes the centre and clears the SDK-wide user info and logined flag.
        find(centre, "zk_float_btn_account_sa").performClick();
        assertTrue(centre.isFinishing());
        assertNull(UserManager.getInstance().getUserInfo());
        assertFalse(UnionSDK.getInstance().logined);

        // the same panel shows the next player
        UnionUserInfo next = logIn("player2", "secret456");
        ui.invokeUserCenter(game);
        panel = dialog(game, "user_center");
        assertEquals("账号：player2", text(panel.getView(), "zk_float_detail_account"));
        assertEquals("ID：" + next.getUnion_user_id(), text(panel.getView(), "zk_float_detail_uid"));
    }

    @Test
    public void notificationLinksPickThePanelsPage() {
        // Each case is a link and the activity class it should open; null means nothing opens and
        // the panel stays up.
        String[][] cases = {
                {"person", CommonFragmentContainerActivity.class.getName()},
                {"http://127.0.0.1/act/red-packet", WelfareActivity.class.getName()},
                {"https://news.example/today", CommonWebviewActivity.class.getName()},
                {"shop", null}};
        for (String[] c : cases) {
            // A fresh panel per case, since an earlier case may have dismissed its panel or left
            // it shown.
            FloatViewDetail panel = new FloatViewDetail();
            panel.setBaseInfo(user.getUnion_user_account(), user.getUnion_user_id(), c[0]);
            panel.setContext(game);
            panel.show(game.getFragmentManager(), "user_center");
            idle();
            Intent next = shadowOf(game).getNextStartedActivity();
            // c[0] is the assertion message, so a failure names the link that went wrong.
            assertEquals(c[0], c[1], next == null ? null : next.getComponent().getClassName());
            // The panel stays added exactly when nothing was started: handing off to another page
            // closes it.
            assertEquals(c[0], c[1] == null, panel.isAdded());
            if (next == null) {
                // The panel left open by a non-navigating link is closed here, so the next case's
                // panel is not shown over it under the same tag.
                panel.dismiss();
                idle();
            } else if (c[0].startsWith("https")) {
                // Only https links are checked for type_url, because the loopback http link goes
                // to WelfareActivity instead.
                assertEquals(c[0], next.getStringExtra("type_url"));
            }
        }
    }

    @Test
    public void anAnswerWithoutRowsLeavesTheAccountCentreAndWelfareEmpty() {
        // With null, the user/center answer carries "ui":null, so neither screen gets a row block.
        server.server().setUserCenterUi(null);
        Intent toCentre = new Intent(game, CommonFragmentContainerActivity.class).putExtra("type", "用户中心");
        CommonFragmentContainerActivity centre = Robolectric.buildActivity(CommonFragmentContainerActivity.class, toCentre).setup().get();
        // The screen is taken to have its answer once the latest dialog is no longer showing.
        Await.until("the answer", () -> !ShadowDialog.getLatestDialog().isShowing());
        // A null adapter, not an empty one, is what the screen leaves when the answer has no rows.
        assertNull(((MyListView) find(centre, "zk_float_btn_account_listView")).getAdapter());

        WelfareActivity welfare = Robolectric.buildActivity(WelfareActivity.class).setup().get();
        Await.until("the answer", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(((MyListView) find(welfare, "zk_float_btn_account_listView")).getAdapter());
    }

    @Test
    public void welfareListsTheGiftsAndOpensTheirPages() {
        WelfareActivity welfare = Robolectric.buildActivity(WelfareActivity.class).setup().get();
        MyListView rows = find(welfare, "zk_float_btn_account_listView");
        // The gift rows come from the network answer, so the adapter is polled until it is set.
        Await.until("the gift rows", () -> rows.getAdapter() != null);
        // Two matches the default "gift" block: 新手礼包 and 每日福利.
        assertEquals(2, rows.getAdapter().getCount());
        // Row 1 is 每日福利; its title becomes the ActivityType extra and its url the type_url extra.
        rows.performItemClick(null, 1, 1);
        Intent page = shadowOf(welfare).getNextStartedActivity();
        assertEquals(CommonWebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("每日福利", page.getStringExtra("ActivityType"));
        assertTrue(page.getStringExtra("type_url").endsWith("/h5/gift/daily"));
    }

    @Test
    public void feedbackShowsOneOrTwoNumbersOfTheInitConfig() {
        // Two phone numbers and one QQ number, so the second phone view shows and the second QQ
        // view is hidden.
        server.server().setInitConfig("feedback", Map.of("tel", List.of("400-111-1111", "400-222-2222"),
                "qq", List.of("12345"), "time_range", "10:00-22:00"));
        // Init runs again so that the client fetches the config just changed on the server.
        UcSession.<JSONObject>call(cb -> UnionSDK.getInstance().init(game, cb));

        FeedbackActivity service = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        View root = service.getWindow().getDecorView();
        assertEquals("400-111-1111", text(root, "zk_feedback_tv_tel_1"));
        assertEquals("400-222-2222", text(root, "zk_feedback_tv_tel_2"));
        assertEquals(View.VISIBLE, find(root, "zk_feedback_tv_tel_2").getVisibility());
        assertEquals("12345", text(root, "zk_feedback_tv_qq_1"));
        assertEquals(View.GONE, find(root, "zk_feedback_tv_qq_2").getVisibility());
        assertEquals("10:00-22:00", text(root, "zk_feedback_tv_time"));

        // With checkActivities(true), Robolectric's startActivity throws ActivityNotFoundException
        // for an intent no installed activity resolves; the screen must turn that into the
        // "未找到拨号应用" toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no dialer, as on a tablet
        find(root, "zk_feedback_tv_tel_1").performClick();
        idle();
        assertEquals("未找到拨号应用", ShadowToast.getTextOfLatestToast());
    }
}
