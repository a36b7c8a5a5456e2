package com.galratro.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galratro.core.common.bean.PayInfo;
import com.galratro.core.common.bean.UnionUserInfo;
import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.db.UserDao;
import com.galratro.core.interfaces.ExitCallBack;
import com.galratro.core.interfaces.IReflex;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.manager.SdkActivityStackManager;
import com.galratro.core.server.application.ApplicationManager;
import com.galratro.core.server.login.LoginResponse;
import com.galratro.core.usercenter.UserCenterAdapter;
import com.galratro.core.usercenter.UserManager;
import com.galratro.core.utils.LogUtil;
import com.galratro.core.utils.PreferenceUtil;
import com.galratro.core.utils.UiUtil;
import com.galratro.newui.floatview.CommonFragmentContainerActivity;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * What the game calls: init, login, pay, exit, logout. The screens are driven through IReflex
 * (InvokeUi, created by class name); a finished login comes back through sLoginInnerCallback.
 */
public class UnionSDK {
    private static final String REFLEX_CLASS = "com.galratro.invoke.InvokeUi";

    private static volatile UnionSDK instance;

    public static UnionCallBack<LoginResponse> sLoginInnerCallback;
    public static ExitCallBack sExitInnerCallback;

    public boolean logined;

    private IReflex mReflex;
    private final UserCenterAdapter mUserCenterAdapter = new UserCenterAdapter();

    public static UnionSDK getInstance() {
        if (instance == null) {
            synchronized (UnionSDK.class) {
                if (instance == null) {
                    instance = new UnionSDK();
                }
            }
        }
        return instance;
    }

    public synchronized IReflex getReflex() {
        if (mReflex == null) {
            try {
                mReflex = (IReflex) Class.forName(REFLEX_CLASS).newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot create " + REFLEX_CLASS, e);
            }
        }
        return mReflex;
    }

    /**
     * Fetches the init config (login switches, customer service, H5 pages) from the server.
     */
    public void init(Activity activity, UnionCallBack<JSONObject> callBack) {
        new ApplicationManager().initConfig(activity, callBack);
    }

    /**
     * Opens the login screens; callBack gets the user once a login has passed the ban check. The
     * screens call sLoginInnerCallback on the main thread.
     */
    public void login(Activity activity, final UnionCallBack<UnionUserInfo> callBack) {
        final Context appContext = activity.getApplicationContext();
        sLoginInnerCallback = new UnionCallBack<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse response) {
                UnionUserInfo userInfo = new UnionUserInfo();
                userInfo.setUnion_user_id(response.getUnion_user_id());
                userInfo.setAccess_token(response.getAccess_token());
                userInfo.setUnion_user_account(response.getUnionUserAccount());
                UserManager.getInstance().setUserInfo(userInfo);
                logined = true;
                PreferenceUtil.putBoolean(appContext, "is_login", true);
                UiUtil.hideProgressDialog(appContext);
                finishSdkTop();
                LogUtil.d("===UnionSDK", "login " + userInfo.getUnion_user_account());
                callBack.onSuccess(userInfo);
            }

            @Override
            public void onFailure(String msg) {
                UiUtil.hideProgressDialog(appContext);
                callBack.onFailure(msg);
            }
        };
        // The current stored account, named by the "cur" row; without one InvokeUi opens a login
        // screen.
        UserInfo current = new UserInfo();
        current.setUserAccount(UserDao.getInstance(activity).findPassword("cur"));
        getReflex().invokeMain(activity, current);
    }

    /**
     * Finishes the login screen left on top of the stack (only the SDK's screens are pushed).
     */
    private void finishSdkTop() {
        WeakReference<Activity> top = SdkActivityStackManager.getInstance().popActivity();
        if (top != null && top.get() != null) {
            top.get().finish();
        }
    }

    public void pay(Activity activity, PayInfo payInfo) {
        UnionUserInfo userInfo = UserManager.getInstance().getUserInfo();
        getReflex().invokePay(activity, userInfo, payInfo, userInfo == null ? null : userInfo.getAccess_token());
    }

    public void exit(Activity activity, ExitCallBack exitCallBack) {
        sExitInnerCallback = exitCallBack;
        getReflex().invokeExit(activity);
    }

    /**
     * Forgets the logged-in user; the stored accounts stay for the next login.
     */
    public void logout(Context context) {
        UserManager.getInstance().setUserInfo(null);
        logined = false;
        PreferenceUtil.putBoolean(context, "is_login", false);
    }

    /**
     * Opens real-name certification for the logged-in user (the page reads UserManager). The
     * callback and the flag are not used by that page.
     */
    public void onCertifyUser(Context context, UnionUserInfo userInfo, UnionCallBack callBack, boolean isShow) {
        Intent intent = new Intent(context, CommonFragmentContainerActivity.class);
        intent.putExtra("type", "实名认证");
        context.startActivity(intent);
    }

    public UserCenterAdapter getmUserCenterAdpater() {
        return mUserCenterAdapter;
    }
}
