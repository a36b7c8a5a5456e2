/*
 * Shows a promotional image tip and acts on a tap on that image. onCreate reads the real screen
 * size, loads the layout, then pulls a base64 image from the SdkInfoV2 singleton and a link and
 * redirect type from the launching intent. show wires the image's click handler and hands the
 * image, as a data URL, to imageloaderxx. imageloaderxx waits for layout if needed, loads the
 * image with Glide and resizes the view to the image's aspect ratio. The click either opens the
 * link externally or treats it as a keyword for an account screen, and destroying the activity
 * triggers InvokeUi.startNextNotification.
 */
package com.galratro.newui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galratro.core.common.bean.SdkInfoV2;
import com.galratro.core.common.bean.UnionUserInfo;
import com.galratro.core.manager.SdkActivityStackManager;
import com.galratro.core.res.UIManager;
import com.galratro.core.usercenter.UserManager;
import com.galratro.core.usercenter.widget.FloatViewDetail;
import com.galratro.core.utils.LogUtil;
import com.galratro.core.utils.UiUtil;
import com.galratro.invoke.InvokeUi;
import com.galratro.newui.base.BaseActivity;
import com.galratro.newui.dialog.ActivityWebTip;

public class PictureTipActivity extends BaseActivity {

    private ImageView zk_new_iv_close;
    private FrameLayout viewGroup;
    private ImageView zk_image_tip;
    private int layoutWidth;
    private int layoutHeight;
    private ImageView mIvFloatLogo;

    private static int instance = 0;

    public Context mContext;

    /**
     * Physical display size in pixels from getRealSize, which counts system bar areas too; set
     * once in onCreate before any view work reads it.
     */
    int measureWidth;
    int measureHeight;

    public View rootView;

    public void setContent() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            mContext = this;
            Point point = new Point();
            // This has to run before initVariable, because prepareLoadText sizes the image from
            // these two fields.
            getWindowManager().getDefaultDisplay().getRealSize(point);
            measureWidth = point.x;
            measureHeight = point.y;
            initView();
            //渲染数据
            initVariable();
            //控件监听
            initListener();
            // The activity is pushed onto the stack manager only after every init step has
            // finished without throwing.
            SdkActivityStackManager.getInstance().pushActivity(this);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from init shows a long toast with the exception message, then closes
            // the activity.
            UiUtil.showLongToastOnUiThread(this, "资源加载出现问题，请退出重试" + e.getMessage());
            finish();
        }
    }

    @Override
    protected void initView() {
        try {
            setContentView(UIManager.getLayout(mContext, "zk_newui_user_picture_tip"));
            zk_new_iv_close = findViewById(UIManager.getID(mContext, "zk_new_iv_close"));
            zk_image_tip = findViewById(UIManager.getID(mContext, "zk_image_tip"));
            mIvFloatLogo = findViewById(UIManager.getID(this, "zk_image_gif_tip"));

        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void initVariable() {

        Intent intent = getIntent();
        // The image text comes from the shared SdkInfoV2 singleton rather than from the intent;
        // only the link and the redirect type travel in the extras.
        String imageBase64 = SdkInfoV2.getInstance().getData();
        String LinkUrl = intent.getStringExtra("realUrl");
        // With no extra the type is 0, which is neither 2 nor 3, so a tap treats the link as a
        // keyword or a user-center URL.
        int redirectType = intent.getIntExtra("redirect_type", 0);

        LogUtil.d("===picturetip redirect_type:",redirectType + "");
        // With no image data nothing is shown and no click handler is set, so only the close
        // button does anything.
        if (TextUtils.isEmpty(imageBase64)) {
            return;
        }
        show(this, "", imageBase64, "", LinkUrl, redirectType);
    }

    @Override
    protected void initListener() {
        zk_new_iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 显示图片
     *
     * @param imgBase64Data 图片地址（data URL）
     */
    public void prepareLoadText(String imgBase64Data) {
        // Both branches set the same size: 70 percent of the real display on each axis, so a
        // 1080x2400 screen gives 756x1680. The params are LinearLayout ones and replace whatever
        // the layout gave the view.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && getRequestedOrientation()== ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            LinearLayout.LayoutParams mImgParams = new LinearLayout.LayoutParams((int) (measureWidth * 0.7),
                    (int) (measureHeight * 0.7));
            mIvFloatLogo.setLayoutParams(mImgParams);
        }else{
            LinearLayout.LayoutParams mImgParams = new LinearLayout.LayoutParams((int) (measureWidth * 0.7),
                    (int) (measureHeight * 0.7));
            mIvFloatLogo.setLayoutParams(mImgParams);
        }
        imageloaderxx(mIvFloatLogo,imgBase64Data);
    }

    /**
     * Static, so it relies on the given view alone; the view's current size decides whether the
     * load happens now or after layout.
     */
    public static void imageloaderxx(final ImageView imageView, final String image) {
        if (image == null) {
            return;
        }
        LogUtil.d("===picturetip","imageloaderxx");
        imageView.getLayoutParams();
        // Width and height are read before the load and captured for the Glide callback, so the
        // resize uses the size at call time, not the size after the image arrives.
        final int viewWidth =  imageView.getWidth();
        final int viewHeight =  imageView.getHeight();
        // A zero width means the view has not been laid out yet; loading now would leave nothing
        // to scale against.
        if(viewWidth == 0){

            imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on its first call, so the retry happens at most
                    // once per call. If the width is still zero then, no image is loaded.
                    imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if(imageView.getWidth() == 0){
                        return;
                    }
                    imageloaderxx(imageView,image);
                }
            });
            return;
        }
        // Glide loads the data URL string directly and may cache the result on disk under the ALL
        // strategy.
        Glide.with(imageView.getContext())
                .load(image)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (e != null) {
                            e.printStackTrace();
                        }
                        // Returning false leaves Glide's own failure handling in place after the
                        // stack trace is printed.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (resource == null) {
                            return false;
                        }
                        int width = resource.getIntrinsicWidth();
                        int height = resource.getIntrinsicHeight();
                        // Drawables with no intrinsic size report -1, so they skip the resize and
                        // keep the view's current params.
                        if (width > 0 && height > 0) {
                            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                            // In a wide view, the width follows the view height at the image's
                            // aspect ratio and the height keeps the view height. Otherwise the
                            // width keeps the view width and the height follows it. For a 756x1680
                            // view and a 600x800 image, the result is 756x1008. For a 1000x500 view
                            // and a 200x100 image, it is 1000x500.
                            if(viewWidth> viewHeight){
                                layoutParams.width = (int) ( (float)(viewHeight*width)/height );
                                layoutParams.height = viewHeight;
                            }else{
                                layoutParams.width = imageView.getWidth();
                                layoutParams.height = (int) ((float)(viewWidth*height) / width);
                            }
                            imageView.setLayoutParams(layoutParams);
                        }
                        // Returning false lets Glide set the drawable into the view after the
                        // params were changed here.
                        return false;
                    }
                })
                .into(imageView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d("===picturetip","onDestroy");
        // Runs on every destroy, whether the close button, a tap's follow-up or the system ended
        // the activity.
        InvokeUi.startNextNotification();
    }

    /**
     * 显示链接
     *
     * @param url
     */
    private void prepareLoadLink(final String url,final int redirect_type) {
        // Without the image view there is nothing to click, so the link and the redirect type are
        // dropped.
        if (mIvFloatLogo == null) {
            return;
        }
        mIvFloatLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.d("===picturetip","url:"+url);
                // An empty link makes the tap do nothing and reports no event.
                if (!TextUtils.isEmpty(url)) {
                    InvokeUi.reportevent(2);
                    //出现跳转
                    if (redirect_type == 2 || redirect_type == 3) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        mContext.startActivity(intent);
                        return;
                    }
                    // For other types the link is matched as a keyword first, and only an
                    // unmatched value is used as a URL.
                    switch (url) {
                        case "certify":
                            new InvokeUi().invokeCertifyUI(mContext,"","","","",null);
                            break;
                        case "phone":
                            // The access token and the union user id are both read from
                            // UserManager's current user info at tap time.
                            new InvokeUi().invokeBindPhoneOnly(mContext,UserManager.getInstance().getUserInfo().getAccess_token(),UserManager.getInstance().getUserInfo().getUnion_user_id());
                            break;
                        case "password":
                            // "password" is matched but does nothing after the event report.
                            break;
                        default:
                            FloatViewDetail dialog = new FloatViewDetail();

                            UnionUserInfo userInfo = UserManager.getInstance().getUserInfo();
                            // The user-center dialog gets the current account, the user id and the
                            // link as its URL.
                            dialog.setBaseInfo(userInfo.getUnion_user_account(), userInfo.getUnion_user_id(), url);
                            // mContext is this activity, set in onCreate, so the cast holds and
                            // its fragment manager hosts the dialog.
                            Activity act = (Activity) mContext;
                            dialog.setContext(mContext);
                            dialog.show(act.getFragmentManager(), "user_center");
                            break;
                    }
                }
            }
        });
    }

    private void removeFromView() {
        try {
            // The static value is reset before the removal, so it is already 0 if removeView
            // throws; the exception is only printed.
            instance = 0;
            viewGroup.removeView(rootView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showWebViewCenter(Context mContext, String url) {
        ActivityWebTip webTip = new ActivityWebTip();
        webTip.setContext(mContext);
        webTip.setUrl(url);
        // The context must be an Activity, since its fragment manager shows the dialog under the
        // tag activityWebTip.
        Activity act = (Activity) mContext;
        webTip.show(act.getFragmentManager(), "activityWebTip");
    }

    public  void show(Context context, String prefix, String picUrl, String data, String realUrl,int redirect_type) {
        // A null context returns before the click handler or the image is set up.
        if (context == null) {
            return;
        }
        prepareLoadLink(realUrl,redirect_type);
        // The stored base64 text gets a PNG data-URL header in front of it, which is the form
        // Glide is given as a URL.
        prepareLoadText("data:image/png;base64," + picUrl);
    }
}
