/*
 * Opens the SDK's web pages and checks which URL each WebView loads. The init config maps page
 * titles to URLs, so the SDK is initialised before every test. Pages are opened by title, by
 * explicit URL, as an H5 tip dialog for a game role and as the TS game activity in a chosen
 * orientation. Each check reads the last URL the shadow WebView recorded.
 */
package com.galratro.newui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galratro.core.UnionSDK;
import com.galratro.invoke.InvokeUi;
import com.galratro.newui.floatview.UcSession;
import com.galratro.ts.H5TsServerGameActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Web pages: by title from the init config, by url, as an H5 tip and as the H5 game page. */
public class WebPagesTest extends UcSession {
    /**
     * Matches the port the back end listens on, so expected URLs equal those in its init config.
     */
    private static final String BASE = "http://127.0.0.1:18866/";

    @Before
    public void initTheSdk() {
        // Must finish before any page opens, since titles resolve to URLs through the fetched
        // h5_pages block.
        UcSession.<JSONObject>call(cb -> UnionSDK.getInstance().init(game, cb));
    }

    private static String loaded(View root, String id) {
        // getLastLoadedUrl is the URL recorded by Robolectric's shadow WebView; no page is
        // fetched.
        return shadowOf((WebView) find(root, id)).getLastLoadedUrl();
    }

    private CommonWebviewActivity open(Intent intent) {
        return Robolectric.buildActivity(CommonWebviewActivity.class, intent).setup().get();
    }

    @Test
    public void commonWebviewLoadsTheTitlesPageOrTheGivenUrl() {
        // "常见问题" maps to BASE + "h5/faq" in the init config's h5_pages.
        new InvokeUi().invokeCommonWebview(game, "常见问题");
        CommonWebviewActivity faq = open(shadowOf(game).getNextStartedActivity());
        assertEquals(BASE + "h5/faq", loaded(faq.getWindow().getDecorView(), "zk_common_webview"));

        CommonWebviewActivity gift = open(new Intent(game, CommonWebviewActivity.class)
                .putExtra("type_url", BASE + "h5/gift/daily").putExtra("ActivityType", "每日福利"));
        assertEquals(BASE + "h5/gift/daily", loaded(gift.getWindow().getDecorView(), "zk_common_webview"));

        // A title missing from h5_pages: the activity finishes at once with a toast instead of
        // loading a page.
        new InvokeUi().invokeCommonWebview(game, "没有的页面");
        CommonWebviewActivity none = open(shadowOf(game).getNextStartedActivity());
        assertTrue(none.isFinishing());
        assertEquals("页面暂未开放", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void h5TipShowsTheConfiguredPageForTheRole() {
        InvokeUi.invokeCommonH5Tip(game, "积分说明", "role 7");
        DialogFragment tip = dialog(game, "activity_web_tip");
        // The role is appended as the game_role query parameter, URL-encoded: "role 7" becomes
        // "role%207".
        assertEquals(BASE + "h5/score?game_role=role%207", loaded(tip.getView(), "zk_new_main_wv_protocol"));
        // Clicking the tip's title closes the dialog.
        find(tip.getView(), "zk_new_main_iv_protocol_title").performClick();
        idle();
        assertFalse(tip.isAdded());
    }

    @Test
    public void tsGamePageLoadsTheEntryPointInTheGivenOrientation() {
        InvokeUi.invokeTsActivity(game, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, BASE + "h5/ts");
        Intent intent = shadowOf(game).getNextStartedActivity();
        H5TsServerGameActivity ts = Robolectric.buildActivity(H5TsServerGameActivity.class, intent).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ts.getRequestedOrientation());
        ViewGroup content = ts.findViewById(android.R.id.content);
        // The game WebView is expected as the first child of the content view.
        assertEquals(BASE + "h5/ts", shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
    }
}
