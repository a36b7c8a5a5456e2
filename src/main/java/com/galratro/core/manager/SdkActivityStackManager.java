/*
 * Keeps one shared instance holding three stacks of weak references, for activities, dialog
 * fragments and frame layouts. Each stack is created on its first push, and the matching pop
 * removes and returns the most recent entry. A pop returns null when its stack was never created
 * or is empty. A returned reference may already be cleared, so callers must check get().
 */
package com.galratro.core.manager;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.widget.FrameLayout;

import com.galratro.core.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.Stack;

/**
 * Activity堆栈Manager
 */

public class SdkActivityStackManager {

    /**
     * Volatile so that the double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile SdkActivityStackManager manager;

    public static SdkActivityStackManager getInstance() {
        if (manager == null) {
            synchronized (SdkActivityStackManager.class) {
                if (manager == null) {
                    manager = new SdkActivityStackManager();
                }
            }
        }
        return manager;
    }

    //持有activity的栈结构
    private Stack<WeakReference<Activity>> activityStack;

    //持有dialogfragment 的栈结构
    private Stack<WeakReference<DialogFragment>> dialogFragmentStack;

    private Stack<WeakReference<FrameLayout>> frameLayoutStack;


    //入栈 activity
    public void pushActivity(Context context) {
        if (activityStack == null)
            activityStack = new Stack<>();
        // The cast throws ClassCastException when the context is not an Activity. The weak
        // reference lets a finished activity be garbage collected while still on the stack.
        WeakReference<Activity> weakReference = new WeakReference<>((Activity) context);
        activityStack.push(weakReference);
    }

    //入栈 dialog
    public void pushDialogFragment(DialogFragment dialogFragment) {
        if (dialogFragmentStack == null)
            dialogFragmentStack = new Stack<>();
        WeakReference<DialogFragment> weakReference = new WeakReference<DialogFragment>(dialogFragment);
        dialogFragmentStack.push(weakReference);

    }

    //入栈 frameLayout
    public void pushFrameLayout(FrameLayout viewGroup) {
        if(frameLayoutStack ==  null) frameLayoutStack = new Stack<WeakReference<FrameLayout>>();
        WeakReference<FrameLayout> weakReference = new WeakReference<FrameLayout>(viewGroup);
        frameLayoutStack.push(weakReference);
    }

    //出栈activity
    public WeakReference<Activity> popActivity() {
        LogUtil.d("base pop");
        if (activityStack == null || activityStack.isEmpty()) {
            LogUtil.d("base popActivity null");
            return null;
        }
        // Removes the last pushed entry, so pops come back in reverse push order.
        return activityStack.pop();
    }

    //出栈 dialogfragment
    public WeakReference<DialogFragment> topDialogFragment() {
        LogUtil.d("base topDialogFragment");
        if (dialogFragmentStack == null) {
            LogUtil.d("base pop null");
            return null;
        }
        if (dialogFragmentStack.isEmpty()) {
            LogUtil.d("base pop null");
            return null;
        }
        // Removes the top entry rather than only reading it, just like the other pop methods.
        return dialogFragmentStack.pop();
    }

    //出栈 frameLayout
    public WeakReference<FrameLayout> popFrameLayout(){
        LogUtil.d("base popFrameLayout");
        if(frameLayoutStack == null || frameLayoutStack.isEmpty()){
            LogUtil.d("base popFrameLayout null");
            return null;
        }
        // Same rule as popActivity: null for a missing or empty stack, otherwise the newest entry
        // is removed.
        return frameLayoutStack.pop();
    }

}
