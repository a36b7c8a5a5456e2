package com.galratro.core.interfaces;

/**
 * The game's answer to the exit screen.
 */
public interface ExitCallBack {
    void onContinueGame();

    void onExitGame();
}
