package com.galratro.newui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.galratro.core.common.bean.SdkInfoV2;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.manager.SdkActivityStackManager;
import com.galratro.core.res.UIManager;
import com.galratro.core.utils.UiUtil;
import com.galratro.newui.PictureTipActivity;

import org.json.JSONObject;

/**
 * 图片通知（notice_type 3）. Large mode (isBg true): the picture with a close button; a tap opens it in
 * PictureTipActivity, closing reports false through the callback. Small mode: an icon at the screen
 * edge whose tap reports true. NotificationLogic then reopens the dialog in the reported mode.
 */
public class PictureTipMinimizeDialog extends BaseDialogFragment {
    private boolean isBg;
    private String picture = "";
    private String realUrl = "";
    private int redirectType;
    private UnionCallBack callBack;

    public void show(boolean isBg, String text, String bgurl, String btnurl, String realUrl, int redirectType, JSONObject data) {
        this.isBg = isBg;
        this.picture = bgurl;
        this.realUrl = realUrl;
        this.redirectType = redirectType;
    }

    public void setCallBack(UnionCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkActivityStackManager.getInstance().pushDialogFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // NotificationLogic never calls setContext: the host activity is the context.
        setContext(getActivity());
        width = isBg ? 300 : 60;
        height = isBg ? 300 : 60;
        rootView = inflater.inflate(UIManager.getLayout(mContext, "zk_newui_picture_tip_minimize_dialog"), container, false);
        ImageView image = rootView.findViewById(UIManager.getID(mContext, "zk_picture_tip_image"));
        image.setImageDrawable(UiUtil.base64ToDrawable(picture));
        View close = rootView.findViewById(UIManager.getID(mContext, "zk_picture_tip_close"));
        close.setVisibility(isBg ? View.VISIBLE : View.GONE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callBack.onSuccess(Boolean.FALSE);
            }
        });
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (!isBg) {
                    callBack.onSuccess(Boolean.TRUE);
                    return;
                }
                SdkInfoV2.getInstance().setData(picture);
                Intent intent = new Intent(mContext, PictureTipActivity.class);
                intent.putExtra("realUrl", realUrl);
                intent.putExtra("redirect_type", redirectType);
                mContext.startActivity(intent);
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!isBg) {
            // The icon sits at the screen edge and lets touches elsewhere through to the game.
            Window win = getDialog().getWindow();
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            win.setAttributes(lp);
            win.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
    }
}
