/*
 * Shows a single horizontally centred text banner in the current Activity's content view. The
 * banner is removed after a set number of minutes or when its close button is tapped. The static
 * show creates at most one tip at a time, guarded by the static instance flag under the class
 * lock. removeFromView clears that flag, cancels pending removals and detaches the view. Tapping
 * the banner reports event 2 and routes the stored link to a web view, the bind-phone or
 * certification UI, or the user center.
 */
package com.galratro.newui.dialog;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galratro.core.common.bean.UnionUserInfo;
import com.galratro.core.res.UIManager;
import com.galratro.core.usercenter.UserManager;
import com.galratro.core.usercenter.widget.FloatViewDetail;
import com.galratro.core.utils.UiUtil;
import com.galratro.invoke.InvokeUi;

public class NotificationTip extends FrameLayout {
    private TextView textView;

    private ImageView zk_new_iv_notification,zk_new_iv_notification_close;
    private FrameLayout viewGroup,mFrameLayout;
    public View rootView;

    public Context mContext;
    private static NotificationTip notificationTip;
    /**
     * Set to 1 while a tip is showing or being set up and to 0 otherwise; show creates a tip only
     * when it is 0.
     */
    private static int instance ;
    /**
     * Minutes before auto-removal. Each show call writes it, even when no new tip is created.
     */
    private static int mDuration;
    /**
     * Bound to the creating thread's Looper; it carries the auto-remove posts.
     */
    private final Handler mHandler = new Handler();

    private NotificationTip(Context context) {
        this(context,null);
    }

    public NotificationTip(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public NotificationTip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext=context;
        // Inflating with this as root attaches the layout to the tip and returns the tip itself,
        // so rootView and this are the same view.
        rootView=LayoutInflater.from(context).inflate(UIManager.getLayout(context,"zk_new_main_user_notification_tip"),this);
        rootView.bringToFront();
        textView=rootView.findViewById(UIManager.getID(mContext,"zk_new_tv_notification_tip"));
        zk_new_iv_notification=rootView.findViewById(UIManager.getID(mContext,"zk_new_iv_notification"));
        zk_new_iv_notification_close=rootView.findViewById(UIManager.getID(mContext,"zk_new_iv_notification_close"));
        mFrameLayout=rootView.findViewById(UIManager.getID(mContext,"zk_new_iv_notification_fl"));

        zk_new_iv_notification_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFromView();
            }
        });
        rootView.bringToFront();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // After the normal pass, the measured size is repacked with the parent's modes. The
        // children are then measured again against the incoming specs before the size is set.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(measuredWidth, widthMode);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(measuredHeight, heightMode);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(widthSpec, heightSpec);
    }

    public void setContent() {
        // Nothing is attached when no global Activity is available, and the auto-remove is then
        // not scheduled either.
        if (UiUtil.getGlobleActivity() != null) {
            viewGroup = UiUtil.getGlobleActivity().findViewById(android.R.id.content);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            // The transition is set on the Activity's content view, so adding and removing the tip
            // are animated there.
            LayoutTransition transition = new LayoutTransition();
            viewGroup.setLayoutTransition(transition);
            viewGroup.addView(this, params);
            scheduleAutoRemove();
        }
    }
    private void removeFromView() {
        try {
            // The flag is cleared first, so the next show can create a tip even if the removal
            // below throws. If the tip was never attached, viewGroup is null, and the resulting
            // exception is caught and printed.
            instance=0;
            mHandler.removeCallbacksAndMessages(null);
            viewGroup.removeView(rootView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void prepareLoadLink(final String url){

        mFrameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Event 2 is reported on every tap, before the link is examined.
                InvokeUi.reportevent(2);
                if (!TextUtils.isEmpty(url)){
                    // Web links open in a web view unless they contain red_package, red-packet or
                    // person. Those, like any other unmatched value, fall through to the user
                    // center below, which receives the whole url.
                    if (url.contains("http")){
                        if (!(url.contains("red_package") || url.contains("red-packet") || url.contains("person"))){
                            removeFromView();
                            showWebViewCenter(mContext, url);
                            return ;
                        }
                    }
                }
                // null is mapped to an empty string because a switch on a null String throws;
                // empty and null links open the user center.
                switch (url == null ? "" : url){
                    // phone opens the bind-phone flow with the current user's token and id, and
                    // password does nothing.
                    case "phone": new InvokeUi().invokeBindPhoneOnly(mContext, UserManager.getInstance().getUserInfo().getAccess_token(), UserManager.getInstance().getUserInfo().getUnion_user_id()); break;
                    case "password":    break;
                    case "certify":  new InvokeUi().invokeCertifyUI(mContext,"","","","",null); break;
                    case "person":
                    case "red_package":
                    case "red-packet":
                    case "":
                    default:
                        FloatViewDetail userCenter = new FloatViewDetail();
                        UnionUserInfo info = UserManager.getInstance().getUserInfo();
                        userCenter.setBaseInfo(info.getUnion_user_account(),info.getUnion_user_id(),url);
                        // The Context must be an Activity for the user center to get a
                        // FragmentManager.
                        Activity activity = (Activity) mContext;
                        userCenter.setContext(mContext);
                        userCenter.show(activity.getFragmentManager(),"user_center");
                        break;
                }
            }
        });
    }

    /**
     * Schedules the removal mDuration minutes later: 3 minutes gives 180,000 ms, and 0 removes the
     * tip almost at once. The long literal keeps the product from overflowing int. A tip removed
     * earlier drops its pending removal, so it cannot reset the flag of a later tip.
     */
    private Runnable autoRemoveRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(this);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeFromView();
                }
            },60*1000L*mDuration);
        }
    };
    /**
     * The runnable is posted rather than run directly, so the delayed removal is queued on the
     * handler's thread and reads mDuration when that runnable runs.
     */
    private void scheduleAutoRemove(){
        mHandler.post(autoRemoveRunnable);
    }
    /**
     * Empty text creates nothing, and a call made while a tip is showing only updates mDuration.
     * For example, show(ctx, "hi", bg, btn, link, 3) builds the tip, fills it, attaches it and
     * schedules its removal 180,000 ms later.
     */
    public static void show(Context context, String text, String bgurl, String btnurl, String realUrl, int minutes){
        if (context==null)return;
        mDuration=minutes;
        if (!TextUtils.isEmpty(text)){
            synchronized (NotificationTip.class) {
                if (instance==0) {
                    notificationTip = new NotificationTip(context);
                    instance=1;
                    notificationTip.prepareLoadText(text);
                    notificationTip.prepareLoadImage(bgurl,btnurl);
                    notificationTip.prepareLoadLink(realUrl);
                    notificationTip.setContent();
                }
            }
        }
    }
    /**
     * Removes the most recently created tip, if one was ever created; the static reference is not
     * cleared here.
     */
    public static void hide(){
        synchronized (NotificationTip.class) {
            if (notificationTip != null) {
                notificationTip.removeFromView();
            }
        }
    }

    private void showWebViewCenter(Context context, String link) {
        // The Context must be an Activity, because the web tip is shown through its
        // FragmentManager.
        ActivityWebTip webTip = new ActivityWebTip();
        webTip.setContext(context);
        webTip.setUrl(link);
        webTip.show(((Activity)context).getFragmentManager(),"activityWebTip");
    }

    private void prepareLoadText(String text){
        if (textView!=null){
            // The text is parsed as HTML, and selecting the view lets a marquee-styled TextView
            // scroll.
            textView.setText(Html.fromHtml(text));
            textView.setSelected(true);
        }
    }
    private void prepareLoadImage(String bg_url,String btn_url){
        // Both arguments must be non-null for concat. The check passes when either one is
        // non-empty, but only bg_url is decoded from base64 into the image.
        String url = bg_url.concat(btn_url);
        if (!TextUtils.isEmpty(url)){
            zk_new_iv_notification.setImageDrawable(UiUtil.base64ToDrawable(bg_url));
        }
    }
}
