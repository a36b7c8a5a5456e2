/*
 * Shows an exit dialog with two buttons whose outcome is reported through an exit callback held in
 * a static field on UnionSDK. Continue finishes the activity popped from the SDK activity stack
 * and reports onContinueGame. Exit does the same, reports onExitGame, then finishes and removes
 * every task of the application. Setup runs layout, then view lookup, then listeners, and any
 * exception during it shows a toast and closes the dialog.
 */
package com.galratro.newui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galratro.core.UnionSDK;
import com.galratro.core.interfaces.ExitCallBack;
import com.galratro.core.manager.SdkActivityStackManager;
import com.galratro.core.res.UIManager;
import com.galratro.core.utils.LogUtil;
import com.galratro.core.utils.UiUtil;
import com.galratro.newui.base.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.List;

public class ExitActivity extends BaseActivity implements View.OnClickListener {
    private ExitCallBack mExitCallBack;
    private Button continueGameBtn;
    private Button exitGameBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The layout must be set before initVariable looks up the two buttons, otherwise
            // findViewById returns null and initListener fails.
            setContentView(UIManager.getLayout(this, "zk_newui_exit_layout"));
            LogUtil.d("ExitActivity onCreate");
            initView();
            initVariable();
            initListener();
        } catch (Exception e){
            e.printStackTrace();
            UiUtil.showShortToastOnUiThread(this, "资源加载出现问题，请退出重试");
            finish();
        }
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initVariable() {
        // Read from the static field at creation time; both click paths call it without a check,
        // so it has to be set before this screen opens.
        mExitCallBack = UnionSDK.sExitInnerCallback;
        continueGameBtn = this.findViewById(UIManager.getID(this, "zk_new_main_iv_continue_game"));
        exitGameBtn = this.findViewById(UIManager.getID(this, "zk_new_main_iv_exit_game"));
    }

    @Override
    protected void initListener() {
        continueGameBtn.setOnClickListener(this);
        exitGameBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // UiUtil.onClick runs for every click, before the button is identified.
        UiUtil.onClick(this,v);
        //继续游戏
        if (v.getId() == continueGameBtn.getId()) {
            LogUtil.d("UnionSDK exit  继续游戏");
            // popActivity takes the most recent entry from the SDK stack; this activity does not
            // push itself, so the finished activity is an earlier pushed screen, not this dialog.
            WeakReference<Activity> weakReferenceActivity = SdkActivityStackManager.getInstance().popActivity();
            Activity topActivity = weakReferenceActivity.get();
            topActivity.finish();
            mExitCallBack.onContinueGame();

        } else if (v.getId() == exitGameBtn.getId()) {//退出游戏
            LogUtil.d("UnionSDK exit 退出游戏");
            WeakReference<Activity> weakReferenceActivity = SdkActivityStackManager.getInstance().popActivity();
            Activity topActivity = weakReferenceActivity.get();
            topActivity.finish();
            mExitCallBack.onExitGame();
            // 退出应用，结束并移除本应用的所有任务
            ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.AppTask> appTaskList = activityManager.getAppTasks();
            for (ActivityManager.AppTask appTask : appTaskList) {
                appTask.finishAndRemoveTask();
            }
        }
    }
}
