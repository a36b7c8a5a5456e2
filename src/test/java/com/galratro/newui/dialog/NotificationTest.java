/*
 * Exercises the notice logic entered through InvokeUi.notificationLogic, and the NotificationTip
 * banner, on a Robolectric GameActivity. Each notice is a JSON object built by notice. The code is
 * expected to pick a dialog by notice_type, to report shows and clicks to the ServerRule server as
 * "noticeId:1" and "noticeId:2", and to respect pop_type, pop_num, the is_login preference and a
 * queued "next" notice. setUp clears the activity-stack singleton and starts a fresh game
 * activity, so every dialog attaches to it. The waits poll for fragments with views, for exact
 * event counts or for log lines, because the logic runs asynchronously.
 */
package com.galratro.newui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.game.GameActivity;
import com.galratro.core.common.bean.SdkInfoV2;
import com.galratro.core.common.bean.UnionUserInfo;
import com.galratro.core.manager.SdkActivityStackManager;
import com.galratro.core.res.UIManager;
import com.galratro.core.usercenter.UserManager;
import com.galratro.core.usercenter.widget.FloatViewDetail;
import com.galratro.core.utils.PreferenceUtil;
import com.galratro.invoke.InvokeUi;
import com.galratro.newui.PictureTipActivity;
import com.galratro.testing.Await;
import com.galratro.testing.ServerRule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * Gives each test its own server, which records the reported events counted by awaitEvent.
     */
    @Rule public ServerRule server = new ServerRule();
    private Activity game;

    @Before
    public void setUp() throws Exception {
        // Clears the static singleton field so no instance left from an earlier test's activities
        // carries over.
        Field stack = SdkActivityStackManager.class.getDeclaredField("manager");
        stack.setAccessible(true);
        stack.set(null, null);
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Notices are expected to show only while this flag is true;
        // oneTimeNoticeShowsOnceRepeatingOneUpToPopNum sets it false to check that nothing is
        // reported.
        PreferenceUtil.putBoolean(game, "is_login", true);
    }

    /**
     * Builds a notice with pop_num 2 and pop_interval 1, which the repeat test counts on, and HTML
     * content that the dialog is expected to show as plain text, for example "<b>公告1</b>" becomes
     * "公告1".
     */
    private static JSONObject notice(int id, int type, int popType, String link) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 8x8 PNG, so image decoding succeeds; NO_WRAP keeps the Base64 on one line, which
        // matters once it is put inside a data URI.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return new JSONObject().put("notice_id", id).put("notice_type", type).put("content", "<b>公告" + id + "</b>")
                .put("pop_type", popType).put("pop_num", 2).put("pop_interval", 1).put("pop_delay_time", 0)
                .put("duration", 5).put("redirect_type", 2).put("redirect_link", link)
                .put("bg_image", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
    }

    private Fragment awaitDialog(String tag) {
        Await.until("dialog " + tag, () -> game.getFragmentManager().findFragmentByTag(tag) != null
                && game.getFragmentManager().findFragmentByTag(tag).getView() != null);
        return game.getFragmentManager().findFragmentByTag(tag);
    }

    private void awaitEvent(String event, int times) {
        // The count must match exactly, so a wait for 2 that overshoots to 3 times out instead of
        // passing.
        Await.until(event + " x" + times, () -> Collections.frequency(server.server().reportedEvents(), event) == times);
    }

    private static void awaitLog(String msg) {
        // The notice logic is expected to log its stop reasons under this tag, and ShadowLog keeps
        // those lines for the test to read.
        Await.until("log " + msg, () -> ShadowLog.getLogsForTag("===LogicA2").stream().anyMatch(l -> msg.equals(l.msg)));
    }

    private void click(Fragment dialog, String id) {
        dialog.getView().findViewById(UIManager.getID(game, id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachTypeShowsItsDialogReportsShowAndClick() throws Exception {
        // Type 1 is expected to give a NotificationDialog tagged notify_tip; its show is reported
        // as "1:1" and a tap on its frame as "1:2".
        InvokeUi.notificationLogic(game, "token", notice(1, 1, 1, "https://example.com/news"));
        Fragment text = awaitDialog("notify_tip");
        assertTrue(text instanceof NotificationDialog);
        TextView content = text.getView().findViewById(UIManager.getID(game, "zk_notification_dialog_text"));
        assertEquals("公告1", content.getText().toString());
        awaitEvent("1:1", 1);
        click(text, "zk_notification_dialog_fl");
        awaitEvent("1:2", 1);
        // After the tap, a web tip fragment is expected for the notice's link.
        assertTrue(game.getFragmentManager().findFragmentByTag("activityWebTip") instanceof ActivityWebTip);

        // Type 2 is expected to give a ReportTipDialog tagged certify_tip, whose tap opens the
        // link in the browser through ACTION_VIEW.
        InvokeUi.notificationLogic(game, "token", notice(2, 2, 1, "https://example.com/report"));
        Fragment report = awaitDialog("certify_tip");
        assertTrue(report instanceof ReportTipDialog);
        awaitEvent("2:1", 1);
        click(report, "zk_report_tip_ll");
        awaitEvent("2:2", 1);
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/report", browser.getDataString());
    }

    @Test
    public void pictureNoticeTogglesModesThenNextNoticeFollowsPictureTipActivity() throws Exception {
        JSONObject picture = notice(3, 3, 1, "https://example.com/pic");
        // Queues a type 1 notice under "next", which is expected to show only after the picture
        // flow ends.
        picture.put("next", new JSONArray().put(notice(4, 1, 1, "password")));
        InvokeUi.notificationLogic(game, "token", picture);
        Fragment large = awaitDialog("pic_tip");
        assertTrue(large instanceof PictureTipMinimizeDialog);
        awaitEvent("3:1", 1);
        // Closing the large picture is expected to swap it for a small one tagged pic_tip2, whose
        // own close button is hidden.
        click(large, "zk_picture_tip_close");
        Fragment small = awaitDialog("pic_tip2");
        assertEquals(View.GONE, small.getView().findViewById(UIManager.getID(game, "zk_picture_tip_close")).getVisibility());
        click(small, "zk_picture_tip_image");
        // A tap on the small picture is expected to restore the large view as a new fragment under
        // the same tag pic_tip2, so the wait looks for a different instance that has a view.
        Await.until("large again", () -> game.getFragmentManager().findFragmentByTag("pic_tip2") != small
                && game.getFragmentManager().findFragmentByTag("pic_tip2").getView() != null);
        click(game.getFragmentManager().findFragmentByTag("pic_tip2"), "zk_picture_tip_image");
        Intent open = shadowOf(game).getNextStartedActivity();
        assertEquals(PictureTipActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("https://example.com/pic", open.getStringExtra("realUrl"));
        assertEquals(2, open.getIntExtra("redirect_type", 0));
        // The picture data does not travel in the intent; it is expected in the SdkInfoV2
        // singleton, holding the same Base64 text.
        assertEquals(picture.getString("bg_image"), SdkInfoV2.getInstance().getData());

        // The captured intent is used to run the tip activity itself, because Robolectric does not
        // start it on its own.
        ActivityController<PictureTipActivity> tip = Robolectric.buildActivity(PictureTipActivity.class, open).setup();
        tip.get().findViewById(UIManager.getID(game, "zk_image_gif_tip")).performClick();
        awaitEvent("3:2", 1);
        // Destroying the tip activity is expected to release the queued notice 4, which then shows
        // and reports "4:1".
        tip.pause().stop().destroy();
        assertTrue(awaitDialog("notify_tip") instanceof NotificationDialog);
        awaitEvent("4:1", 1);
    }

    @Test
    public void pictureInAWideViewKeepsItsShape() throws Exception {
        ImageView image = new ImageView(game);
        // Lays out a 400x200 view for an 8x8 square picture; fitting a 1:1 shape to the 200 height
        // gives 200x200, which the asserts expect.
        image.setLayoutParams(new FrameLayout.LayoutParams(400, 200));
        image.layout(0, 0, 400, 200);
        // imageloaderxx takes a data URI here, built from the same PNG as in notice.
        PictureTipActivity.imageloaderxx(image, "data:image/png;base64," + notice(8, 3, 1, "").getString("bg_image"));
        Await.until("the picture", () -> image.getDrawable() != null);
        assertEquals(200, image.getLayoutParams().width);
        assertEquals(200, image.getLayoutParams().height);
    }

    @Test
    public void oneTimeNoticeShowsOnceRepeatingOneUpToPopNum() throws Exception {
        // Not logged in, notice 5 is expected to stop with the "stope1" log line and never report;
        // the final count of 0 checks this.
        PreferenceUtil.putBoolean(game, "is_login", false);
        InvokeUi.notificationLogic(game, "token", notice(5, 1, 1, ""));
        awaitLog("stope1");
        PreferenceUtil.putBoolean(game, "is_login", true);
        InvokeUi.notificationLogic(game, "token", notice(6, 1, 1, ""));
        // Notice 6 has pop_type 1 and shows once; notice 7 has pop_type 2 and is expected to show
        // again, up to its pop_num of 2.
        InvokeUi.notificationLogic(game, "token", notice(7, 2, 2, ""));
        awaitEvent("6:1", 1);
        awaitEvent("7:1", 1);
        for (int minute = 0; minute < 3; minute++) {
            // idleFor moves the main looper clock forward, so delayed repeats run without real
            // waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        }
        awaitLog("stop2");
        awaitEvent("7:1", 2);
        // Gives any extra report time to arrive before the exact counts are checked.
        Thread.sleep(300);
        assertEquals(1, Collections.frequency(server.server().reportedEvents(), "6:1"));
        assertEquals(2, Collections.frequency(server.server().reportedEvents(), "7:1"));
        assertEquals(0, Collections.frequency(server.server().reportedEvents(), "5:1"));
    }

    /**
     * Banners are added as children of the activity's content frame, so counting NotificationTip
     * children counts the shown banners.
     */
    private static List<NotificationTip> tips(FrameLayout content) {
        List<NotificationTip> tips = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof NotificationTip) tips.add((NotificationTip) content.getChildAt(i));
        }
        return tips;
    }

    @Test
    public void bannerShowsOnCurrentActivityAndHides() {
        // The italic markup is expected to be stripped, giving "维护通知" in the text view.
        NotificationTip.show(game, "<i>维护通知</i>", "", "", "password", 1);
        shadowOf(Looper.getMainLooper()).idle();
        FrameLayout content = game.findViewById(android.R.id.content);
        NotificationTip tip = tips(content).get(0);
        TextView text = tip.findViewById(UIManager.getID(game, "zk_new_tv_notification_tip"));
        assertEquals("维护通知", text.getText().toString());
        NotificationTip.hide();
        // hide is expected to detach the banner at once, not after a delay.
        assertNull(tip.getParent());

        // the closed tip's removal, due in a minute, lets no second tip in beside a later one
        NotificationTip.show(game, "第二条", "", "", null, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        NotificationTip.show(game, "第三条", "", "", "", 5);
        List<NotificationTip> shown = tips(content);
        assertEquals(1, shown.size());

        // a tap on a tip without a link opens the user centre
        UserManager.getInstance().setUserInfo(new UnionUserInfo());
        // This tip was shown with an empty link, and the tap is expected to open the user_center
        // FloatViewDetail.
        shown.get(0).findViewById(UIManager.getID(game, "zk_new_iv_notification_fl")).performClick();
        assertTrue(awaitDialog("user_center") instanceof FloatViewDetail);
        UserManager.getInstance().setUserInfo(null);
        NotificationTip.hide();
    }
}
