/*
 * Base for fragments that keeps their hidden or shown state across recreation and runs a fixed
 * setup sequence once the host activity exists. Subclasses supply the three setup steps. Every
 * click they route here is forwarded to UiUtil.onClick with the host activity.
 */
package com.galratro.newui.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galratro.core.utils.UiUtil;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    private static final String STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 恢复重建前保存的显示/隐藏状态，避免Fragment重叠
        if (savedInstanceState != null) {
            boolean isSupportHidden = savedInstanceState.getBoolean(STATE_SAVE_IS_HIDDEN);
            FragmentManager fm = getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            if (isSupportHidden) transaction.hide(this);
            else transaction.show(this);
            transaction.commit();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(STATE_SAVE_IS_HIDDEN, isHidden());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: views are found first, then variables are set, then listeners are
        // attached. An exception in any step skips the later ones and is only printed, so the
        // fragment can stay on screen only partly set up.
        try {
            initView();
            initVariable();
            initListener();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    protected abstract void initView();

    protected abstract void initVariable();

    protected abstract void initListener();


    @Override
    public void onClick(View v) {
        UiUtil.onClick(getActivity(), v);
    }

}
