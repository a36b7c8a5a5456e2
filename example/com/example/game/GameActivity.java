/*
 * A plain activity that builds its screen in code and drives the UnionSDK singleton the way a game
 * would. onCreate lays out a status label and four buttons, then starts SDK init. login, pay and
 * exit are package-visible, so a test can call them directly as well as through the buttons. Each
 * SDK callback writes its outcome into the status label, and the exit callback finishes the
 * activity when the player chooses to leave.
 */
package com.example.game;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galratro.core.UnionSDK;
import com.galratro.core.common.bean.PayInfo;
import com.galratro.core.common.bean.UnionUserInfo;
import com.galratro.core.interfaces.ExitCallBack;
import com.galratro.core.interfaces.UnionCallBack;

import org.json.JSONObject;

/**
 * The host's part: the game activity that ProtocolActivity starts (meta-data ZK_PROTOCOL_ACT).
 * It calls the SDK as a game does: init, login, user centre, pay and exit.
 */
public class GameActivity extends Activity {
    /**
     * Assigned in onCreate before any SDK call made there, so the callbacks write into a label
     * that already exists.
     */
    TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        status = new TextView(this);
        status.setText("游戏主界面");
        root.addView(status);
        addButton(root, "登录", () -> login());
        addButton(root, "用户中心", () -> UnionSDK.getInstance().getmUserCenterAdpater().showFloatWindowDetail());
        addButton(root, "支付", () -> pay());
        addButton(root, "退出", () -> exit());
        setContentView(root);
        // init comes last, after the label and buttons are on screen, so whichever callback it
        // reports through has a label to write to.
        UnionSDK.getInstance().init(this, new UnionCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject config) {
                status.setText("SDK 已初始化");
            }

            @Override
            public void onFailure(String msg) {
                status.setText("SDK 初始化失败: " + msg);
            }
        });
    }

    private void addButton(LinearLayout root, String text, Runnable action) {
        Button button = new Button(this);
        button.setText(text);
        // The Runnable is captured per button, so each click runs only the action passed for that
        // button.
        button.setOnClickListener(v -> action.run());
        root.addView(button);
    }

    void login() {
        UnionSDK.getInstance().login(this, new UnionCallBack<UnionUserInfo>() {
            @Override
            public void onSuccess(UnionUserInfo user) {
                status.setText("已登录: " + user.getUnion_user_account());
            }

            @Override
            public void onFailure(String msg) {
                status.setText("登录失败: " + msg);
            }
        });
    }

    void pay() {
        PayInfo payInfo = new PayInfo();
        // The game's own order id is made distinct per call from the current time in milliseconds;
        // a call at 1234 ms since the epoch gives "game-1234".
        payInfo.setCp_order_id("game-" + System.currentTimeMillis());
        payInfo.setProduct_id("gem_60");
        payInfo.setProduct_name("60 宝石");
        // The amount is in fen (PayInfo's unit), so 600 means 6.00 yuan for the 60-gem product.
        payInfo.setAmount(600);
        payInfo.setRole_id("role-1");
        payInfo.setServer_id("s1");
        UnionSDK.getInstance().pay(this, payInfo);
    }

    void exit() {
        UnionSDK.getInstance().exit(this, new ExitCallBack() {
            @Override
            public void onContinueGame() {
                status.setText("继续游戏");
            }

            @Override
            public void onExitGame() {
                // Choosing to leave only finishes this activity; choosing to continue just updates
                // the label.
                finish();
            }
        });
    }
}
