/*
 * Schedules game notices described by a JSON object and shows each as one of three dialog kinds.
 * startNotification reads the notice fields and builds a TimerUtil. Each tick of that timer calls
 * invokeNotificationGameUiV2 while the player is logged in, either once or up to pop_num times,
 * and then stops the timer. invokeNotificationGameUiV2 dismisses any notification dialog already
 * on top and opens the dialog that matches the notice type. It then stores the token, id and type
 * in InvokeUi statics and reports event 1. For picture notices, a shared callback reopens the
 * picture dialog through picDialogControl.
 */
package com.galratro.newui.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.widget.FrameLayout;

import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.manager.SdkActivityStackManager;
import com.galratro.core.res.UIManager;
import com.galratro.core.utils.LogUtil;
import com.galratro.core.utils.PreferenceUtil;
import com.galratro.core.utils.TimerUtil;
import com.galratro.invoke.InvokeUi;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class NotificationLogic{
    /**
     * mContext must be an Activity, because the dialogs opened later cast it. Missing JSON keys
     * read as 0 from optInt and as an empty string from optString.
     */
    public void startNotification(final Context mContext, final JSONObject json, final String accessToken) {

        String content = json.optString("content");
        /**游戏通知id*/
        final int notice_id = json.optInt("notice_id");
        final int notice_type = json.optInt("notice_type");
        /**  首次弹出延时（分钟）  */
        final int popDelayTime = json.optInt("pop_delay_time");  /**延时时间*/
        /**    频率   */
        final int pop_interval = json.optInt("pop_interval"); /**循环时间*/
        final int pop_num = json.optInt("pop_num");  /**循环次数*/
        /**  1一次性   其它轮询弹出  */
        final int pop_type = json.optInt("pop_type");

        final String bg_image = json.optString("bg_image");

        final int redirect_type = json.optInt("redirect_type");
        String redirect_link = "";
        // The link is read only when redirect_type is positive; with 0 or a missing key, finalLink
        // stays empty.
        if (redirect_type>0){
            redirect_link = json.optString("redirect_link");
        }
        final String finalLink = redirect_link;
        final int duration = json.optInt("duration");

        LogUtil.d("===LogicA2","duration"+duration);
        LogUtil.d("===LogicA2","redirect_type"+redirect_type);
        LogUtil.d("===LogicA2","configReport:content-"+content);
        LogUtil.d("===LogicA2","configReport:notice_type-"+notice_type);
        LogUtil.d("===LogicA2","configReport:bg_image-"+bg_image);
        LogUtil.d("===LogicA2","configReport:finalLink-"+finalLink);
        LogUtil.d("===LogicA2","notice_id-"+notice_id);
        LogUtil.d("===LogicA2","pop_delay_time-"+popDelayTime);
        LogUtil.d("===LogicA2","pop_interval-"+pop_interval);
        LogUtil.d("===LogicA2","pop_num-"+pop_num);
        LogUtil.d("===LogicA2","pop_type-"+pop_type);

        // The timer is kept in mTimer2 so that its own run body can stop it.
        mTimer2 = new TimerUtil() {
            @Override
            public void run() {
                super.run();
                // With pop_type 1, the notice shows on the first tick only if is_login is set, and
                // the timer is stopped whether or not it showed.
                if (pop_type == 1) {
                    LogUtil.d("===LogicA2", "mTimer-2");
                    if (PreferenceUtil.getBoolean(mContext.getApplicationContext(), "is_login")) {
                        // Picture notices (type 3) pass bg_image as both the text and the image
                        // argument.
                        if (notice_type == 3) {
                            invokeNotificationGameUiV2(mContext, accessToken, notice_type, bg_image, bg_image, "", finalLink, notice_id, duration, redirect_type,json);
                        } else {
                            invokeNotificationGameUiV2(mContext, accessToken, notice_type, content, bg_image, "", finalLink, notice_id, duration, redirect_type, json);
                        }
                    }
                    LogUtil.d("===LogicA2","stope1");
                    mTimer2.stop();
                } else {//显示几次
                    LogUtil.d("===LogicA2", "mTimes-" + mTimes + "pop_interval-" + pop_interval);
                    // mTimes counts ticks, not visible shows: it grows even while the player is
                    // logged out. With pop_num 3, ticks one to three may show the notice and the
                    // fourth stops the timer. startNotification does not reset mTimes.
                    if (pop_num > mTimes) {
                        if (PreferenceUtil.getBoolean(mContext.getApplicationContext(), "is_login")) {
                            if (notice_type == 3) {
                                invokeNotificationGameUiV2(mContext, accessToken, notice_type, bg_image, bg_image, "", finalLink, notice_id, duration, redirect_type,json);
                            } else {
                                // Unlike the once branch, non-picture repeats pass the literal
                                // "btnurl" as the button argument.
                                invokeNotificationGameUiV2(mContext, accessToken, notice_type, content, bg_image, "btnurl", finalLink, notice_id, duration, redirect_type,json);
                            }
                        }
                        mTimes += 1;
                    } else {
                        LogUtil.d("===LogicA2","stop2");
                        mTimer2.stop();
                    }
                }

            }
        };
        // Minutes are turned into milliseconds with int arithmetic, so a pop_delay_time of 5 gives
        // 300,000. When pop_num is 0 the product is 0, and a fixed interval of 40,000 ms (2 × 20 ×
        // 1000) is passed instead of pop_interval.
        if (pop_num * 1000 * 60 == 0) {
            mTimer2.start(popDelayTime * 1000 * 60, 2 * 20 * 1000L);
        } else {
            mTimer2.start(popDelayTime * 1000 * 60, pop_interval * 1000 * 60);
        }
    }

    /**
     * Every branch casts the Context to Activity, so it must be one. The switch unboxes
     * mNotice_type. A type other than 1, 2 or 3 opens nothing but still updates InvokeUi and
     * reports event 1.
     */
    public void invokeNotificationGameUiV2(final Context context, String mAccessToken,final Integer mNotice_type,String text, String bgurl, String btnurl, String realUrl, final Integer mNotice_id,final Integer duration, final Integer redirect_type, final JSONObject data) {
        LogUtil.d("===InvokeUi","invokeNotificationGameUiV2"+mNotice_type+"_type");

        // Only one notification dialog is kept. If the top dialog fragment on the SDK stack is one
        // of the three notification kinds, it is dismissed before the new one opens. The weak
        // reference's get() may return null, which fails every instanceof test.
        mDialogFragment = SdkActivityStackManager.getInstance().topDialogFragment();

        if (mDialogFragment != null) {
            LogUtil.d("===InvokeUi","topDialogFragment"+mPopDialogFragment);
            mPopDialogFragment=mDialogFragment.get();
            if (mPopDialogFragment instanceof NotificationDialog
                    ||mPopDialogFragment instanceof ReportTipDialog
                    ||mPopDialogFragment instanceof PictureTipMinimizeDialog){
                mPopDialogFragment.dismiss();
            }
        }

        switch (mNotice_type) {
            case 1:
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NotificationDialog dialog = new NotificationDialog();
                        if (dialog.isResumed()) {
                        } else {
                            dialog.setStyle(DialogFragment.STYLE_NO_TITLE, UIManager.getStyle(context, "zk_notification_dialog"));
                            // The content is handed to the dialog first, and the FragmentManager
                            // overload then attaches it under the tag notify_tip.
                            dialog.show(context, text, bgurl, btnurl, realUrl, duration,data);
                            dialog.prepareLoadText(text);
                            dialog.prepareLoadImage(bgurl, btnurl);
                            dialog.prepareLoadLink(realUrl);
                            dialog.show(((Activity) context).getFragmentManager(), "notify_tip");
                        }
                    }
                });
                break;
            case 2:
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ReportTipDialog reportTipDialog = new ReportTipDialog();
                        LogUtil.d("===InvokeUi","reportTip isshow"+reportTipDialog.isResumed());
                        if (reportTipDialog.isResumed()) {
                        } else {
                            reportTipDialog.setContext(context);
                            // redirect_type is passed as its decimal string, so 2 becomes "2".
                            reportTipDialog.prepareLoad(bgurl, btnurl,realUrl,""+redirect_type);
                            reportTipDialog.prepareLoadText(text);
                            reportTipDialog.show(((Activity)context).getFragmentManager(),"certify_tip");
                        }
                    }
                });
                break;
            case 3:
                // The callback is kept in a field so that each picture dialog gets the same
                // instance, including the ones it reopens. onSuccess reopens the dialog with the
                // reported flag as its background mode, and failures are ignored.
                picCallBack = new UnionCallBack<Boolean>(){
                    @Override
                    public void onSuccess(Boolean success) {
                        picDialogControl(context,success, text, bgurl, btnurl, realUrl, redirect_type, data, picCallBack);
                    }
                    @Override
                    public void onFailure(String failure) {}
                };

                // Unlike cases 1 and 2, this branch builds and shows the dialog on the calling
                // thread.
                PictureTipMinimizeDialog dialog = new PictureTipMinimizeDialog();
                if (dialog.isResumed()) {
                } else {
                    dialog.setStyle(DialogFragment.STYLE_NO_TITLE, UIManager.getStyle(context, "zk_notification_dialog"));
                    dialog.show(true, text, bgurl, btnurl, realUrl, redirect_type,data);
                    dialog.setCallBack(picCallBack);
                    dialog.show(((Activity) context).getFragmentManager(), "pic_tip");
                }
                break;
        }
        // These statics are written, and reportevent(1) is called, on every path through the
        // switch.
        InvokeUi.mAccessToken = mAccessToken;
        InvokeUi.mNotice_id = mNotice_id;
        InvokeUi.mNotice_type = mNotice_type;
        InvokeUi.reportevent(1);
    }

    /**
     * Reopens the picture dialog with isBg taken from the callback result and passes the same
     * callback on, so each success opens another dialog under the tag pic_tip2. The Context must
     * be an Activity.
     */
    private void picDialogControl(
            final Context context,boolean isBg,String text, String bgurl, String btnurl,
            String realUrl, final int redirect_type, JSONObject data,UnionCallBack dismiss) {
        PictureTipMinimizeDialog dialog2 = new PictureTipMinimizeDialog();

        LogUtil.d("===picturetip", "点击小图标"+":"+"chongxinkaiq"+ dialog2.isResumed());
        if (dialog2.isResumed()) {
        } else {
            dialog2.setStyle(DialogFragment.STYLE_NO_TITLE, UIManager.getStyle(context, "zk_notification_dialog"));
            dialog2.show(isBg, text, bgurl, btnurl, realUrl, redirect_type,data);
            dialog2.setCallBack(dismiss);
            dialog2.show(((Activity)context).getFragmentManager(),"pic_tip2");
        }
    }

    private UnionCallBack picCallBack;

    /**
     * Number of timer ticks counted by the repeating branch of startNotification.
     */
    private int mTimes = 0;//频率次数限制
    private TimerUtil mTimer2;
    /**
     * Weak reference to the top dialog fragment, refreshed on each invokeNotificationGameUiV2
     * call; mPopDialogFragment holds the strong reference read from it.
     */
    private WeakReference<DialogFragment> mDialogFragment;
    private WeakReference<Activity> mPopActivity;
    private WeakReference<FrameLayout> mFrameLayout;
    private DialogFragment mPopDialogFragment;


}
