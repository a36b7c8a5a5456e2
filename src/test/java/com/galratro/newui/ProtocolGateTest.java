/*
 * Drives the launcher gate, ProtocolActivity, under Robolectric and checks three paths. With
 * consent already stored, the game starts at once. An update answer from the ServerRule server
 * shows a dialog that can be skipped or is forced, depending on its type. A consent dialog, opened
 * by reflection, either stores agreement or closes without starting anything. Each launch uses a
 * MAIN/LAUNCHER intent. The helpers wait until a fragment has a view, and they idle the main
 * looper after clicks so posted work runs before the assertions.
 */
package com.galratro.newui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.example.game.GameActivity;
import com.galratro.core.res.UIManager;
import com.galratro.core.utils.PreferenceUtil;
import com.galratro.invoke.InvokeUi;
import com.galratro.testing.Await;
import com.galratro.testing.ServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** The launcher gate: update check, consent, then the game activity named by ZK_PROTOCOL_ACT. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolGateTest {
    /**
     * Download link given to setUpdate; the update button is expected to open it unchanged as the
     * data of an ACTION_VIEW intent.
     */
    private static final String APK = "http://127.0.0.1:18866/app.apk";
    /**
     * Passed to show as the fifth argument; after the first refusal, the dialog content is
     * expected to switch to this text.
     */
    private static final String CONFIRM = "您需要同意《用户协议》和《隐私政策》才能进入游戏。";

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Preferences written through this context are the ones the launched activities read, because
     * they share one application.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** The update dialog shows once per process (InvokeUi.updateShow); each launch here is a new start. */
    @Before
    public void newProcess() throws Exception {
        // The flag is static, so set takes a null receiver, and setAccessible is needed to write
        // it from outside InvokeUi.
        Field shown = InvokeUi.class.getDeclaredField("updateShow");
        shown.setAccessible(true);
        shown.set(null, false);
    }

    private static ProtocolActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup runs create, start and resume, so the gate's launch logic has begun before the
        // activity is returned.
        return Robolectric.buildActivity(ProtocolActivity.class, launcher).setup().get();
    }

    private static void assertGameStarts(Activity gate) {
        // The start can follow an asynchronous check, so this polls with peek, which does not
        // consume the intent; the get call below then consumes it.
        Await.until("the game activity", () -> shadowOf(gate).peekNextStartedActivity() != null);
        assertEquals(GameActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        // The gate is expected to finish itself once it hands over to the game.
        assertTrue(gate.isFinishing());
    }

    private static DialogFragment awaitDialog(Activity gate, String tag) {
        // A fragment is found by tag as soon as it is added, but its view comes later; both checks
        // prevent a null view in the lookups that follow.
        Await.until(tag, () -> gate.getFragmentManager().findFragmentByTag(tag) != null
                && gate.getFragmentManager().findFragmentByTag(tag).getView() != null);
        return (DialogFragment) gate.getFragmentManager().findFragmentByTag(tag);
    }

    private static TextView view(DialogFragment dialog, String id) {
        // Ids are looked up by resource name at run time through UIManager, so a renamed layout id
        // shows up here as a failed lookup.
        return dialog.getView().findViewById(UIManager.getID(dialog.getActivity(), id));
    }

    private static void click(DialogFragment dialog, String id) {
        view(dialog, id).performClick();
        // Clicks often post work, and idling runs it so the assertions see the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withConsentStoredTheGateChecksForUpdatesAndStartsTheGame() {
        PreferenceUtil.putBoolean(app, "isAgree", true);
        assertGameStarts(launch());
    }

    @Test
    public void anOptionalUpdateCanBeSkippedAForcedOneCannot() throws Exception {
        PreferenceUtil.putBoolean(app, "isAgree", true);
        // Type 2 acts as the optional update here: the dialog keeps a skip button, and skipping
        // starts the game.
        server.server().setUpdate(2, "新版本上线", APK);
        ProtocolActivity gate = launch();
        DialogFragment dialog = awaitDialog(gate, "CheckUpdateDialog");
        assertEquals("新版本上线", view(dialog, "zk_newui_update_tips").getText().toString());
        click(dialog, "zk_newui_update_btn");
        // The update button only opens the download; the dialog stays, so the skip button can
        // still be pressed afterwards.
        Intent download = shadowOf(gate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(APK, download.getDataString());
        click(dialog, "zk_newui_update_skip_btn");
        assertGameStarts(gate);

        // @Before runs once per test, so the flag is cleared again by hand before this second
        // launch.
        newProcess();
        // Type 1 acts as the forced update: the skip button is GONE, the back press is ignored,
        // and the update button opens the download without starting the game or finishing the
        // gate.
        server.server().setUpdate(1, "请更新后进入游戏", APK);
        gate = launch();
        dialog = awaitDialog(gate, "CheckUpdateDialog");
        assertEquals(View.GONE, view(dialog, "zk_newui_update_skip_btn").getVisibility());
        dialog.getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.getDialog().isShowing());
        click(dialog, "zk_newui_update_btn");
        assertEquals(APK, shadowOf(gate).getNextStartedActivity().getDataString());
        // The download intent was consumed by the line above, so a null here means nothing else
        // was started, in particular not the game.
        assertNull(shadowOf(gate).getNextStartedActivity());
        assertFalse(gate.isFinishing());
    }

    /** What the gate does when the agreement host answers {"ret":1,"data":{"show":true}}. */
    private void showConsent(ProtocolActivity gate) throws Exception {
        // show is not accessible from here, so reflection reaches it; the test depends on only two
        // of the seven strings: the fifth becomes the content and the seventh the negative label
        // after a refusal.
        Method show = ProtocolActivity.class.getDeclaredMethod("show", String.class, String.class, String.class,
                String.class, String.class, String.class, String.class);
        show.setAccessible(true);
        show.invoke(gate, "用户协议及隐私政策", app.getString(UIManager.getString(app, "zk_protocol_main_content2")),
                "同意", "不同意", CONFIRM, "查看协议", "不同意并退出");
    }

    @Test
    public void consentIsAskedAgainOnRefusalAndStartsTheGameOrQuits() throws Exception {
        ProtocolActivity gate = launch();
        // without stored consent the gate asks the publisher's agreement host; not reachable here,
        // so the game starts as without a dialog
        assertGameStarts(gate);
        // The gate is expected to store a non-empty agreement URL even when the host cannot be
        // reached.
        assertFalse(PreferenceUtil.getString(app, "USER_PROTOCOL_URL").isEmpty());
        showConsent(gate);
        DialogFragment dialog = awaitDialog(gate, "ProtocolDialog");
        // A dialog that cannot be cancelled closes only through its buttons, which the rest of
        // this test relies on.
        assertFalse(dialog.isCancelable());
        click(dialog, "zk_newui_protocol_negative_btn");
        assertEquals(CONFIRM, view(dialog, "zk_newui_protocol_content").getText().toString());
        assertEquals("不同意并退出", view(dialog, "zk_newui_protocol_negative_btn").getText().toString());
        // From the confirmation state, the positive button returns to the first state, and the
        // positive label reads the third argument again; a second press then agrees.
        click(dialog, "zk_newui_protocol_positive_btn");
        assertEquals("同意", view(dialog, "zk_newui_protocol_positive_btn").getText().toString());
        click(dialog, "zk_newui_protocol_positive_btn");
        assertTrue(PreferenceUtil.getBoolean(app, "isAgree"));
        // The earlier start intent was consumed, so this checks a new start caused by agreeing.
        assertGameStarts(gate);

        // Consent is cleared so the second launch again goes through the refusal path.
        PreferenceUtil.putBoolean(app, "isAgree", false);
        gate = launch();
        assertGameStarts(gate);
        showConsent(gate);
        dialog = awaitDialog(gate, "ProtocolDialog");
        click(dialog, "zk_newui_protocol_negative_btn");
        // The second refusal closes the dialog without starting the game or storing consent.
        click(dialog, "zk_newui_protocol_negative_btn");
        assertFalse(dialog.isAdded());
        assertNull(shadowOf(gate).getNextStartedActivity());
        assertFalse(PreferenceUtil.getBoolean(app, "isAgree"));
    }
}
