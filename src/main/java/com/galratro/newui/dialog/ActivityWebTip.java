/*
 * Dialog that shows a web page in a BaseWebView with a single close image. setContext and setUrl
 * must both be called before the dialog is shown, because onCreateView resolves its resources
 * through mContext and loads url straight away.
 */
package com.galratro.newui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.galratro.core.res.UIManager;
import com.galratro.core.utils.LogUtil;
import com.galratro.core.webview.BaseWebView;

public class ActivityWebTip extends BaseDialogFragment {

    private BaseWebView zk_new_main_wv_protocol;
    private String url;
    private ImageView zk_new_main_iv_protocol_title;

    public void setUrl(String url){
        this.url = url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(UIManager.getLayout(mContext,"zk_new_main_activity_web_layout"),null);
        rootView = view;
        zk_new_main_wv_protocol = view.findViewById(UIManager.getID(mContext,"zk_new_main_wv_protocol"));
        zk_new_main_iv_protocol_title = view.findViewById(UIManager.getID(mContext,"zk_new_main_iv_protocol_title"));
        initListener();
        return view;
    }

    /**
     * Runs from onCreateView after the views are found. The dialog is made non-cancelable, so the
     * close image is the only control here that dismisses it.
     */
    private void initListener(){
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        zk_new_main_iv_protocol_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LogUtil.d("===ActivityWebTip",url);
        zk_new_main_wv_protocol.loadUrl(url);
    }
}
