package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.galratro.core.utils.PreferenceUtil;
import com.galratro.newui.ProtocolActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;

/**
 * The start (README): the stand-in server on the manifest's loopback port, then the launcher
 * intent into ProtocolActivity under Robolectric, printing each screen that shows.
 * Run: mvn -o test -Dtest=ExampleStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleStart {

    @Test
    public void start() throws Exception {
        BackendServer server = new BackendServer();
        server.start();
        try {
            // A player who agreed to the terms on an earlier run: the consent query goes to the
            // publisher's own host, which this machine cannot reach.
            PreferenceUtil.putBoolean(RuntimeEnvironment.getApplication(), "isAgree", true);
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Activity gate = Robolectric.buildActivity(ProtocolActivity.class, launcher).setup().get();
            show(gate);
            Intent game = next(gate);
            GameActivity activity = Robolectric.buildActivity(GameActivity.class, game).setup().get();
            show(activity);
            activity.login();
            Intent login = next(activity);
            System.out.println("screen: " + login.getComponent().getClassName());
            assertEquals("com.example.game.GameActivity", game.getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    private static void show(Activity activity) {
        System.out.println("screen: " + activity.getClass().getName());
    }

    /** Waits for the activity that the given one starts (the update check runs on OkHttp's thread). */
    private static Intent next(Activity activity) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no screen started by " + activity.getClass().getName());
    }
}
