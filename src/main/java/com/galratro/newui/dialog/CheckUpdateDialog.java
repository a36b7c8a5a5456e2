/*
 * setTip and setCallBack must be called before showing, because onCreateView reads their fields.
 * The update button opens the download link and leaves the dialog in place. The skip button is
 * hidden for a forced update. The skip path needs a callback, because it calls it.
 */
package com.galratro.newui.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.res.UIManager;

/**
 * 版本更新弹窗：立即更新打开下载地址；非强制更新可跳过，跳过后回调 onSuccess 继续启动流程；
 * 强制更新不能跳过也不能取消。
 */
public class CheckUpdateDialog extends BaseDialogFragment {
    private String tips;
    private String url;
    private boolean force;
    private UnionCallBack callBack;

    public void setTip(String tips, String url, boolean force) {
        this.tips = tips;
        this.url = url;
        this.force = force;
    }

    public void setCallBack(UnionCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back and outside touches never close it; only the skip button does.
        setCancelable(false);
        View view = inflater.inflate(UIManager.getLayout(mContext, "zk_newui_check_update_dialog"), container, false);
        rootView = view;
        ((TextView) view.findViewById(UIManager.getID(mContext, "zk_newui_update_tips"))).setText(tips);
        Button update = view.findViewById(UIManager.getID(mContext, "zk_newui_update_btn"));
        Button skip = view.findViewById(UIManager.getID(mContext, "zk_newui_update_skip_btn"));
        if (force) {
            skip.setVisibility(View.GONE);
        }
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is not dismissed here, so after a return from the browser it still
                // blocks, and for a forced update nothing closes it.
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, then onSuccess(null) lets the caller carry on
                // with its launch steps.
                dismiss();
                callBack.onSuccess(null);
            }
        });
        width = 300;
        height = 220;
        return view;
    }
}
