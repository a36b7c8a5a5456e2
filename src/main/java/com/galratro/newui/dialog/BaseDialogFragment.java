/*
 * Base dialog that shows its content as a borderless, centered window with a transparent
 * background and hidden system bars, sized from width and height in dp. Subclasses inflate their
 * layout into rootView and may change width and height before onStart applies them. setContext has
 * to be called before showing, since sizing, keyboard handling and dismissal all use mContext.
 * Tapping the root view, cancelling and dismissing each hide the soft keyboard.
 */
package com.galratro.newui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.galratro.core.utils.UiUtil;

public class BaseDialogFragment extends DialogFragment {

    /**
     * Default size in dp, converted to pixels in onStart; the values are passed through
     * unconverted as raw layout values only when both are negative.
     */
    public int width = 330;
    public int height = 315;
    public View rootView;
    public Context mContext;

    public void setContext(Context context){
        this.mContext = context;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if ( getDialog() != null) {
            super.onActivityCreated(savedInstanceState);
            // 隐藏底部导航栏
            UiUtil.hideBottomUIMenu(getDialog().getWindow().getDecorView());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_NoTitleBar_Fullscreen);
        Window win = getDialog().getWindow();
        if (win != null) {
            // remove padding
            win.getDecorView().setPadding(0, 0, 0, 0);
            win.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
            // background should be set to transparent
            win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.gravity = Gravity.CENTER;

            //设为指定宽高
            lp.width = UiUtil.dp2px(mContext,width);
            lp.height = UiUtil.dp2px(mContext,height);
            // Only when both are negative are they used as they are, e.g. width -1 and height -2
            // give MATCH_PARENT by WRAP_CONTENT. A single negative value is still passed through
            // dp2px.
            if (width < 0 && height < 0) {
                lp.width = width;
                lp.height = height;
            }

            win.setAttributes(lp);
            // 隐藏状态栏和系统底部导航栏
            win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }

        // Attached in onStart, so it is set again each time the dialog starts; taps that reach the
        // root view close the keyboard.
        if (rootView != null){
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                    }
                }
            });
        }


    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 取消时先收起输入法
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void cancel() {
                // Cancel hides the keyboard for the fragment's view only when both the activity
                // and the view exist, then the normal cancel runs.
                if (getActivity() != null && getView() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                }
                super.cancel();
            }
        };

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The cast needs mContext to be an Activity. Failures in the keyboard lookup are printed,
        // and dismissal still reaches super.onDismiss.
        Activity activity = (Activity) mContext;
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && rootView != null) {
                imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDismiss(dialog);
    }
}
