/*
 * Shows toasts, holds the one progress dialog in a static field, checks login and phone input, and
 * converts dp values and base64 images. The toast and hide calls go through runOnMain, so they can
 * be called from any thread. showProgressDialog first drops any earlier dialog, so at most one is
 * tracked at a time. Each validator checks its rules in order, toasts the first that fails and
 * returns false; true means every rule passed.
 */
package com.galratro.core.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.galratro.core.UnionApplication;

/**
 * Toasts, the progress dialog, input checks with their toasts, and small view helpers.
 */
public class UiUtil {
    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread whatever thread
     * posts it.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * The dialog currently tracked, or null when none is. It is shared by show, hide and
     * dismissProgressDialog.
     */
    private static ProgressDialog sProgressDialog;

    /**
     * Runs the task at once when the caller is already on the main thread, so the toast or dismiss
     * happens before this returns; from any other thread it is only queued and runs later.
     */
    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    public static void showShortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToastOnUiThread(final Context context, final String msg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Uses the application context, so the toast does not depend on the passed
                // activity when the posted task runs later.
                Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showLongToastOnUiThread(final Context context, final String msg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shows the one progress dialog on an activity (main thread).
     */
    public static void showProgressDialog(Context context) {
        // Clears an earlier dialog first; without this it would stay on screen with nothing left
        // to dismiss it.
        dismissProgressDialog();
        sProgressDialog = new ProgressDialog(context);
        sProgressDialog.setMessage("加载中...");
        sProgressDialog.setCanceledOnTouchOutside(false);
        sProgressDialog.show();
    }

    public static void hideProgressDialog(Context context) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
            }
        });
    }

    public static void hideProgressDialogOnUiThread(Activity activity) {
        hideProgressDialog(activity);
    }

    /**
     * The field is cleared even when dismiss throws, so the next show starts from a clean state.
     */
    private static void dismissProgressDialog() {
        if (sProgressDialog != null) {
            try {
                sProgressDialog.dismiss();
            } catch (Exception e) {
                // its activity is already gone
                LogUtil.e("hideProgressDialog " + e);
            }
            sProgressDialog = null;
        }
    }

    /**
     * The account is checked first, so when both fields are empty only the account message is
     * shown. Only emptiness is checked here, not format.
     */
    public static boolean validateInput(Context context, String account, String password) {
        if (TextUtils.isEmpty(account)) {
            showShortToastOnUiThread(context, "账号不能为空");
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            showShortToastOnUiThread(context, "密码不能为空");
            return false;
        }
        return true;
    }

    public static boolean validatePassword(Context context, String password) {
        if (TextUtils.isEmpty(password)) {
            showShortToastOnUiThread(context, "密码不能为空");
            return false;
        }
        // Both bounds are inclusive: lengths 6 and 20 pass, while "abc12" (5) and a 21-character
        // value fail.
        if (password.length() < 6 || password.length() > 20) {
            showShortToastOnUiThread(context, "密码长度为6-20位");
            return false;
        }
        return true;
    }

    public static boolean validateSmsCode(Context context, String code) {
        if (TextUtils.isEmpty(code)) {
            showShortToastOnUiThread(context, "验证码不能为空");
            return false;
        }
        // matches() must cover the whole string: "1234" and "12345678" pass, while "123" and
        // "12a4" fail.
        if (!code.matches("\\d{4,8}")) {
            showShortToastOnUiThread(context, "请输入正确的验证码");
            return false;
        }
        return true;
    }

    /**
     * A null number fails in ValidatorUtil too, so it gets the same toast as a badly formed one.
     */
    public static boolean validateTel(Context context, String tel) {
        if (!ValidatorUtil.validatePhoneNum(tel)) {
            showShortToastOnUiThread(context, "请输入正确的手机号");
            return false;
        }
        return true;
    }

    public static void setPasswordVisibility(boolean show, EditText editText) {
        editText.setTransformationMethod(show ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        // Puts the cursor after the last character, so toggling visibility leaves it at the end of
        // the text.
        editText.setSelection(editText.getText().length());
    }

    /**
     * A null context (a dialog not given one) uses the system's display metrics.
     */
    public static int dp2px(Context context, float dp) {
        Resources resources = context == null ? Resources.getSystem() : context.getResources();
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dp * resources.getDisplayMetrics().density + 0.5f);
    }

    /**
     * Hides the navigation bar until the user swipes it back.
     */
    public static void hideBottomUIMenu(View decorView) {
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * The activity in front (the game or an SDK screen), or null.
     */
    public static Activity getGlobleActivity() {
        return UnionApplication.getResumedActivity();
    }

    /**
     * Base64 image text, with or without a "data:image/...;base64," prefix; null when it is no image.
     */
    public static Bitmap base64ToBitmap(String base64) {
        if (TextUtils.isEmpty(base64)) {
            return null;
        }
        try {
            // Without a comma, indexOf returns -1 and substring(0) keeps the whole text; for
            // "data:image/png;base64,AAAA" only "AAAA" is decoded. Bad Base64 throws the
            // IllegalArgumentException caught below, and decodeByteArray returns null when the
            // bytes are not an image.
            byte[] bytes = Base64.decode(base64.substring(base64.indexOf(',') + 1), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            LogUtil.e("base64ToBitmap " + e);
            return null;
        }
    }

    public static Drawable base64ToDrawable(String base64) {
        Bitmap bitmap = base64ToBitmap(base64);
        // Wrapping with the system resources gives the drawable the system display density, not an
        // activity's.
        return bitmap == null ? null : new BitmapDrawable(Resources.getSystem(), bitmap);
    }

    /**
     * Common hook of the SDK's click handlers.
     */
    public static void onClick(Context context, View view) {
        // Only logs; a view without an id logs View.NO_ID (-1).
        LogUtil.d("===UiUtil", "click " + context.getClass().getSimpleName() + " " + view.getId());
    }
}
