/*
 * Runs UnionSDK.exit end to end under Robolectric: the game activity is asked to start
 * ExitActivity, which is then built from that same intent, and each button is clicked on a fresh
 * screen. One callback collects what the game hears, so the second pass checks that the answers
 * add up in order.
 */
package com.galratro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.galratro.core.interfaces.ExitCallBack;
import com.galratro.core.res.UIManager;
import com.galratro.newui.ExitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** UnionSDK.exit opens the exit screen; its two buttons answer the game. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    @Test
    public void exitScreenContinuesOrExits() {
        // A bare Activity set up by Robolectric plays the game that calls exit.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> heard = new ArrayList<>();
        ExitCallBack callBack = new ExitCallBack() {
            @Override
            public void onContinueGame() {
                heard.add("continue");
            }

            @Override
            public void onExitGame() {
                heard.add("exit");
            }
        };

        ExitActivity screen = open(game, callBack);
        // Continue closes only the exit screen; the game keeps running and hears "continue" once.
        screen.findViewById(UIManager.getID(screen, "zk_new_main_iv_continue_game")).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(!game.isFinishing());
        assertEquals("[continue]", heard.toString());

        // A second exit opens a new screen; the same callback list keeps the earlier answer.
        screen = open(game, callBack);
        screen.findViewById(UIManager.getID(screen, "zk_new_main_iv_exit_game")).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("[continue, exit]", heard.toString());
    }

    private ExitActivity open(Activity game, ExitCallBack callBack) {
        UnionSDK.getInstance().exit(game, callBack);
        // getNextStartedActivity removes the intent it returns, so each open sees only the intent
        // this exit call started.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ExitActivity.class, intent).setup().get();
    }
}
