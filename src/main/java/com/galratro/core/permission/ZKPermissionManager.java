/*
 * Routes runtime-permission requests. Callers register an activity and a listener under a string
 * key, then request through the returned ZKPermission. Permissions already granted are reported at
 * once, and the rest are asked of the system. The result passed into onRequestPermissionsResult is
 * matched back by request code: each permission is reported granted or denied, then
 * afterRequestProcess is called once.
 */
package com.galratro.core.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.galratro.core.utils.LogUtil;
import com.zkyouxi.permission.AbsPermissionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 权限申请：按 key 注册页面与监听，申请后每个权限回调授予/拒绝，最后总是回调 afterRequestProcess。
 * 系统的申请结果由 BaseActivity 的 onRequestPermissionsResult 转发过来。
 */
public class ZKPermissionManager {
    private static ZKPermissionManager sInstance;
    /**
     * Registering the same key again replaces the earlier activity and listener.
     */
    private final Map<String, ZKPermission> mPermissions = new HashMap<>();
    /**
     * Requests waiting for the system's answer, keyed by request code. A second request with the
     * same code before the first is answered replaces it, so only the later one receives the
     * result.
     */
    private final Map<Integer, ZKPermission> mPending = new HashMap<>();

    public static synchronized ZKPermissionManager getSingleInstance() {
        if (sInstance == null) {
            sInstance = new ZKPermissionManager();
        }
        return sInstance;
    }

    public void createPermission(String key, Activity activity, AbsPermissionListener listener) {
        mPermissions.put(key, new ZKPermission(activity, listener));
    }

    public ZKPermission getPermissiom(String key) {
        return mPermissions.get(key);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // remove makes each pending request answer only once; an unknown or already answered code
        // is ignored.
        ZKPermission permission = mPending.remove(requestCode);
        if (permission == null) {
            return;
        }
        // The loop is bounded by both arrays, so an empty result reports nothing but
        // afterRequestProcess.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                permission.mListener.onGrantedPermission(requestCode, permissions[i]);
            } else {
                permission.mListener.onDeniedPermission(requestCode, permissions[i]);
            }
        }
        permission.mListener.afterRequestProcess(requestCode);
    }

    public class ZKPermission {
        private final Activity mActivity;
        private final AbsPermissionListener mListener;

        ZKPermission(Activity activity, AbsPermissionListener listener) {
            mActivity = activity;
            mListener = listener;
        }

        /**
         * 只向系统申请尚未授予的权限（空字符串忽略）；无需申请时立即回调 afterRequestProcess。
         */
        public void requestPermissions(int requestCode, String... permissions) {
            List<String> toAsk = new ArrayList<>();
            for (String permission : permissions) {
                if (TextUtils.isEmpty(permission)) {
                    continue;
                }
                if (ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED) {
                    mListener.onGrantedPermission(requestCode, permission);
                } else {
                    toAsk.add(permission);
                }
            }
            LogUtil.d("===ZKPermissionManager", "requestPermissions " + requestCode + " " + toAsk);
            if (toAsk.isEmpty()) {
                mListener.afterRequestProcess(requestCode);
                return;
            }
            // Stored before asking, so onRequestPermissionsResult can find this request by its
            // code.
            mPending.put(requestCode, this);
            mActivity.requestPermissions(toAsk.toArray(new String[0]), requestCode);
        }
    }
}
