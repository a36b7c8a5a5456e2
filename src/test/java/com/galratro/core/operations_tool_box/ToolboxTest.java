/*
 * Robolectric tests for the operations toolbox screens. The home screen must be exported and must
 * start each of four screens from its buttons. The device and SDK info screens are checked against
 * DeviceInfo, SdkInfo and a stored OAID preference. The ad tuning screen's start button must log a
 * fixed sequence of media calls, and the cache screen must empty the cache directory. Each test
 * builds its activity through Robolectric and finds views by resource name via FileUtil, so the
 * layouts' id names are part of what these tests pin down.
 */
package com.galratro.core.operations_tool_box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Build;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galratro.core.common.bean.DeviceInfo;
import com.galratro.core.common.bean.SdkInfo;
import com.galratro.core.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToolboxTest {

    /**
     * Resolves the view by its resource name through FileUtil and returns its text as a String;
     * the view must be a TextView or the cast fails.
     */
    private static String text(Activity activity, String id) {
        return ((TextView) activity.findViewById(FileUtil.getResIdFromFileName(activity, "id", id))).getText().toString();
    }

    private static void click(Activity activity, String id) {
        activity.findViewById(FileUtil.getResIdFromFileName(activity, "id", id)).performClick();
    }

    @Test
    public void homeOpensItsFourScreensAndShowsOneRoundView() throws Exception {
        // the system opens it by name (adb shell am start -n)
        Activity any = Robolectric.buildActivity(Activity.class).get();
        // Checks the manifest entry through the package manager rather than the running screen;
        // the plain Activity is built only to supply a context for the ComponentName.
        assertTrue(any.getPackageManager().getActivityInfo(new ComponentName(any, ToolboxHomeActivity.class), 0).exported);
        ActivityController<ToolboxHomeActivity> controller = Robolectric.buildActivity(ToolboxHomeActivity.class).setup();
        ToolboxHomeActivity home = controller.get();
        // The second pause and resume checks that the content still has exactly two children
        // afterwards, so whatever the screen adds on resume must not be added again.
        controller.pause().resume();
        ViewGroup content = home.findViewById(android.R.id.content);
        assertEquals(2, content.getChildCount());
        String[][] screens = {
                {"toolbox_btn_device_info_activity", ToolboxDeviceInfoActivity.class.getName()},
                {"toolbox_btn_sdk_info_activity", ToolboxSdkInfoActivity.class.getName()},
                {"toolbox_btn_advertising_tuning_activity", ToolboxAdTuningActivity.class.getName()},
                {"toolbox_btn_clear_cache_activity", ToolboxClearCacheActivity.class.getName()}};
        // Each click must start exactly its paired screen; getNextStartedActivity removes the
        // intent it returns, so each round sees only the intent its own click started.
        for (String[] screen : screens) {
            click(home, screen[0]);
            assertEquals(screen[1], shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void infoScreensShowDeviceAndSdk() {
        // The OAID is read from preferences under this key, so it is stored before the screen is
        // built.
        PreferenceUtil.putString(RuntimeEnvironment.getApplication(), "zkOaid", "oaid-42");
        Activity device = Robolectric.buildActivity(ToolboxDeviceInfoActivity.class).setup().get();
        assertEquals(DeviceInfo.getInstance().getDeviceName(), text(device, "toolbox_tv_device_name"));
        assertEquals("Android: " + Build.VERSION.RELEASE, text(device, "toolbox_tv_android_version"));
        assertEquals(DeviceInfo.getInstance().getIMEI(), text(device, "toolbox_tv_imei"));
        assertEquals("oaid-42", text(device, "toolbox_tv_oaid"));

        Activity sdk = Robolectric.buildActivity(ToolboxSdkInfoActivity.class).setup().get();
        assertEquals(SdkInfo.SDK_VERSION, text(sdk, "toolbox_tv_sdk_version"));
        assertEquals(DeviceInfo.getInstance().getIMEI(), text(sdk, "toolbox_tv_client_id"));
    }

    @Test
    public void adTuningShowsMediaSettingsAndRunsTheCallSequence() {
        Activity tuning = Robolectric.buildActivity(ToolboxAdTuningActivity.class).setup().get();
        assertEquals("standin", text(tuning, "toolbox_tv_sdk_type"));
        assertEquals("1001", text(tuning, "toolbox_tv_sdk_app_id"));
        assertEquals("local-app-key", text(tuning, "toolbox_tv_sdk_app_key"));
        click(tuning, "toolbox_btn_start_tuning");
        // Drains the main looper so that work posted by the click has run before the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = new ArrayList<>();
        // Each media call logs under this tag with its name as the first word, so splitting on a
        // space and keeping element 0 gives the call name; a message such as "register [quick,
        // a1]" yields "register".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ZKMeidaManager")) {
            calls.add(item.msg.split(" ")[0]);
        }
        // The list must equal this exact sequence, so a missing, repeated or reordered call fails.
        assertEquals(Arrays.asList("productTarget", "init", "activate", "register", "login", "pay", "onExit"), calls);
        assertEquals("调联完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearCacheEmptiesTheCacheDirectory() throws Exception {
        Activity clear = Robolectric.buildActivity(ToolboxClearCacheActivity.class).setup().get();
        // One file inside a subdirectory plus one empty file at the top level checks that clearing
        // goes into subdirectories and removes empty files as well.
        File dir = new File(clear.getCacheDir(), "images");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "a.png"))) {
            out.write(new byte[2048]);
        }
        new File(clear.getCacheDir(), "b.tmp").createNewFile();
        click(clear, "toolbox_btn_clear_cache");
        // A length of zero means the images subdirectory itself was removed, not only the file
        // inside it.
        assertEquals(0, clear.getCacheDir().listFiles().length);
        // Only the prefix is checked; the text may continue past the 2 with whatever else the
        // screen appends.
        assertTrue(text(clear, "toolbox_tv_cache_result").startsWith("已清除缓存 2"));
    }
}
