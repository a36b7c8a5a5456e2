/*
 * Routes SDK entry points to screens and dialogs. It picks which login activity to open from the
 * stored user and the saved account list, shows the user-center, update, bind-phone and certify
 * dialogs as fragments on the calling Activity, and runs TapTap sign-in, whose token it exchanges
 * with the SDK server. It also sends WeChat auth and share requests and queues server
 * notifications. Static fields hold the context, access token and pending notification array that
 * notificationLogic, startNextNotification and reportevent share, so startNextNotification does
 * nothing until notificationLogic has stored a "next" array. Many methods cast the given Context
 * to Activity, so they need an Activity rather than an application context.
 */
package com.galratro.invoke;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.galratro.core.UnionApplication;
import com.galratro.core.UnionSDK;
import com.galratro.core.common.bean.PayInfo;
import com.galratro.core.common.bean.SdkInfoV2;
import com.galratro.core.common.bean.ServiceInfo;
import com.galratro.core.common.bean.UnionUserInfo;
import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.db.UserDao;
import com.galratro.core.interfaces.IReflex;
import com.galratro.core.server.account.AccountManager;
import com.galratro.core.server.application.ApplicationManager;
import com.galratro.core.server.pay.PayManager;
import com.galratro.core.usercenter.UserManager;
import com.galratro.core.usercenter.widget.FloatViewDetail;
import com.galratro.core.utils.LogUtil;
import com.galratro.core.utils.PreferenceUtil;
import com.galratro.core.utils.UiUtil;
import com.galratro.newui.AutoLoginActivity;
import com.galratro.newui.AutoLoginSelectAccountActivity;
import com.galratro.newui.ExitActivity;
import com.galratro.newui.LoginActivity;
import com.galratro.newui.LoginNoVisitorActivity;
import com.galratro.newui.dialog.BindPhoneTip;
import com.galratro.newui.dialog.CertifyIDTip;
import com.galratro.newui.dialog.CheckUpdateDialog;
import com.galratro.newui.dialog.CommonH5Tip;
import com.galratro.newui.dialog.NotificationLogic;
import com.galratro.newui.dialog.ReportTipDialog;
import com.galratro.newui.pay.PayActivity;
import com.galratro.newui.utils.BindPhoneRecordUtil;
import com.galratro.newui.webview.CommonWebviewActivity;
import com.galratro.ts.H5TsServerGameActivity;
import com.zk.chameleon.channel.common.bean.DeviceInfo;
import com.zk.chameleon.channel.common.bean.SdkInfo;
import com.zk.chameleon.httpserver.AccountHttpHelper;
import com.zk.chameleon.interfaces.UnionCallBack;
import com.zk.chameleon.server.login.LoginResponse;
import com.zkyouxi.media.ZKMeidaManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvokeUi implements IReflex {
    /**
     * One FloatViewDetail per InvokeUi instance, reused by every invokeUserCenter call on that
     * instance.
     */
    private FloatViewDetail detail = new FloatViewDetail();
    private boolean isLogging = false;
    private static ReportTipDialog reportTip;
    /**
     * These notice fields and mAccessToken are never assigned in this class; reportevent and
     * startNextNotification send whatever they hold at call time, null included.
     */
    public static Integer mNotice_type;
    public static Integer mNotice_id;
    public static String mAccessToken;
    /**
     * Pending notifications taken from index 0 one at a time by startNextNotification; null when
     * the last notificationLogic call had no "next" array.
     */
    private static JSONArray mNotificationData;
    private static Context mContext;
    /**
     * Static and never reset here, so the update dialog appears at most once while the class stays
     * loaded, even across InvokeUi instances.
     */
    private static Boolean updateShow =false;

    @Override
    public void invokeMain(Context context, UserInfo userInfo) {
        // A missing user or an empty account means there is nothing to auto-login with, so a login
        // screen opens instead.
        if (userInfo == null || TextUtils.isEmpty(userInfo.getUserAccount())) {
            LogUtil.d("===InvokeUi", "login1" + SdkInfoV2.getInstance().getDisableFunc());
            Intent loginActivityIntent = new Intent();
            List<UserInfo> userInfos = UserDao.getInstance(context).findAllByTimeOrder();
            // The no-visitor screen is chosen only when both hold: getDisableFunc() is "1" and no
            // account is saved; with "1" and one saved account, LoginActivity opens.
            if ("1".equals(SdkInfoV2.getInstance().getDisableFunc()) && userInfos.isEmpty()) {
                loginActivityIntent.setClass(context, LoginNoVisitorActivity.class);
            } else {
                loginActivityIntent.setClass(context, LoginActivity.class);
            }
            context.startActivity(loginActivityIntent);
            return;
        }
        // The preference counts as on when it was never written, so auto-login is the default. If
        // the SDK is already logged in, the account list opens instead of logging in again.
        if (PreferenceUtil.getBooleanDefaultTrue(context, "is_auto_login")) {
            if (UnionSDK.getInstance().logined) {
                invokeHistoryUI(context);
                LogUtil.d("===InvokeUi", "invokeHistoryUI");
                return;
            }
            Intent intent = new Intent();
            intent.setClass(context, AutoLoginActivity.class);
            context.startActivity(intent);
            LogUtil.d("===InvokeUi", "AutoLoginActivity");
        } else {
            // With auto-login turned off, the user picks from the saved accounts.
            invokeHistoryUI(context);
            LogUtil.d("===InvokeUi", "invokeHistoryUI2");
        }

    }

    public void invokeUserCenter(Context context) {
        // Showing a fragment that is already added makes FragmentManager throw, so repeated taps
        // while the center is open are ignored.
        if (!detail.isAdded()) {
            detail.setContext(context);
            Activity activity = (Activity) context;
            detail.show(activity.getFragmentManager(), "user_center");
        }
    }

    public static void invokeTsActivity(Context context, Integer screen_mode, String entry_point) {
        LogUtil.d("===InvokeUi", "invokeTsActivity");
        Intent intent = new Intent();
        intent.setClass(context, H5TsServerGameActivity.class);
        intent.putExtra( "screen_mode" , screen_mode);
        intent.putExtra( "entry_point" , entry_point);
        context.startActivity(intent);
    }
    /**
     * Chooses between the same two login screens as invokeMain. NEW_TASK lets this start from a
     * non-Activity context.
     */
    public static void invokeNewLoginActivity(Context context ,com.galratro.core.interfaces.UnionCallBack unionCallBack) {
        LogUtil.d("===InvokeUi", "invokeNewLoginActivity");
        Intent intent = new Intent();
        List<UserInfo> userInfos = UserDao.getInstance(context).findAllByTimeOrder();
        if ("1".equals(SdkInfoV2.getInstance().getDisableFunc()) && userInfos.isEmpty()) {
            intent.setClass(context, LoginNoVisitorActivity.class);
        } else {
            intent.setClass(context, LoginActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    public static void invokeHistoryUI(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, AutoLoginSelectAccountActivity.class);
        context.startActivity(intent);
    }


    /**
     * Asks the server whether an update exists. A positive "type" shows CheckUpdateDialog once,
     * and the dialog gets the caller's callback. Type 0 or a later call passes the JSON straight
     * to the callback. For example, type 1 passes true to setTip, type 2 passes false, and type 0
     * skips the dialog.
     */
    public void updateApp(Context context, com.galratro.core.interfaces.UnionCallBack unionCallBack) {
        new ApplicationManager().updateApplication(context, new com.galratro.core.interfaces.UnionCallBack() {
            @Override
            public void onSuccess(Object o) {
                JSONObject jo = (JSONObject)o;
                String tips = jo.optString("tips");
                String url = jo.optString("url");
                int type = jo.optInt("type");
                if (type > 0 && !updateShow) {
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CheckUpdateDialog checkUpdateDialog = new CheckUpdateDialog();
                            checkUpdateDialog.setContext(context);
                            checkUpdateDialog.setTip(tips, url, type == 1);
                            checkUpdateDialog.setCallBack(unionCallBack);
                            checkUpdateDialog.show(((Activity)context).getFragmentManager(), "CheckUpdateDialog");
                        }
                    });
                    // Set on the callback thread before the posted Runnable runs, so a second
                    // response arriving before the dialog appears still skips it.
                    updateShow = true;
                } else {
                    unionCallBack.onSuccess(o);
                }
            }

            @Override
            public void onFailure(String msg) {
                // The failure message also goes to onSuccess, so the caller gets the same callback
                // on both paths.
                unionCallBack.onSuccess(msg);
            }
        });
    }

    @Override
    public void invokePay(Context context, UnionUserInfo unionUserInfo, PayInfo payInfo, String token) {
        // Pay config lookup and the PayActivity launch are left to PayManager. The token argument
        // is not passed on.
        PayManager.getInstance().getPayConfig((Activity) context, PayActivity.class, unionUserInfo, payInfo);
    }


    /**
     * Starts TapTap login with the public_profile scope on the UI thread. On success it sends the
     * TapTap token to the SDK server through loginSdkV2 and converts the reply into the core
     * LoginResponse for UnionSDK.sLoginInnerCallback. The context must be an Activity, which is
     * finished after a successful login.
     */
    public void invokePhoneAuth(Context context) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String[] permissions = {"public_profile"};
                TapTapLogin.loginWithScopes((Activity) context, permissions, new TapTapCallback<TapTapAccount>() {
        
                    @Override
                    public void onSuccess(TapTapAccount tapTapAccount) {
                        com.zk.chameleon.channel.utils.LogUtil.d("UnionSDK", "渠道登录成功" + tapTapAccount.toString());
                        // Builds the server request from the common V2 public params plus
                        // auth_type, auth_info (channel app id, token kid and mac key) and
                        // client_info.
                        Map<String, Object> params = ServiceInfo.getServerPublicParamsV2(context);
                        params.put("auth_type", "taptapGame");
                        HashMap<String, Object> hashMap = new HashMap<>(params);
        
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("app_id", SdkInfo.getInstance().getChannelAppId());
                        map.put("token", tapTapAccount.getAccessToken().getKid());
                        map.put("key", tapTapAccount.getAccessToken().getMacKey());
                        hashMap.put("auth_info", map);
                        hashMap.put("client_info", DeviceInfo.getInstance().getExtraDatav2());
                        LogUtil.d("client_info==" + DeviceInfo.getInstance().getExtraDatav2());
        
                        // The sign step runs last, after every field has been put into the map.
                        Map<String, Object> allParamsV2 = ServiceInfo.putSignV2(hashMap);
        
                        AccountHttpHelper.getInstance().loginSdkV2(context, allParamsV2, new UnionCallBack<com.zk.chameleon.server.login.LoginResponse>() {
                            @Override
                            public void onSuccess(com.zk.chameleon.server.login.LoginResponse loginResponse) {                      
                                ((Activity)context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ZKMeidaManager.getSingleInstance().register(new String[]{"phone", "phone"});
                                        com.galratro.core.server.login.LoginResponse loginResponse2 = new com.galratro.core.server.login.LoginResponse();
                                        loginResponse2.setAuthorizeCode(loginResponse.getAuthorizeCode());
                                        loginResponse2.setUnion_user_id(loginResponse.getUnion_user_id());
                                        loginResponse2.setAccess_token(loginResponse.getAccess_token());
                                        // When the server returns no account name, the union user
                                        // id is used as the account. For example, an empty account
                                        // with id "123" gives account "123".
                                        if (TextUtils.isEmpty(loginResponse.getUnionUserAccount())) {
                                            loginResponse2.setUnionUserAccount(loginResponse.getUnion_user_id());
                                        } else {
                                            loginResponse2.setUnionUserAccount(loginResponse.getUnionUserAccount());
                                        }
                                        // Marks the TapTap openid entry as current and adds it to
                                        // the saved accounts, keyed by the "Taptap登录:" label.
                                        UserDao.getInstance(context).update("cur", "Taptap登录:" + AccountHttpHelper.getInstance().getUrserLoginOpenid());
                                        UserDao.getInstance(context).add("Taptap登录:" + AccountHttpHelper.getInstance().getUrserLoginOpenid(), AccountHttpHelper.getInstance().getUrserLoginOpenid());
                                        LogUtil.d("loginResponse2==" + "getUnionUserAccount" + loginResponse2.getUnionUserAccount());
                                        if (UnionSDK.sLoginInnerCallback != null) {
                                            UnionSDK.sLoginInnerCallback.onSuccess(loginResponse2);
                                        }
                                        ((Activity)context).finish();
                                    }
                                });
                            }
                            @Override
                            public void onFailure(String s) {
                                LogUtil.d("UnionSDK", "Tap登录失败" + s);
                                ((Activity)context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // The toast sits inside the null check, so with no inner
                                        // callback the failure is only logged.
                                        if (UnionSDK.sLoginInnerCallback != null) {
                                            UnionSDK.sLoginInnerCallback.onFailure(s);
                                            UiUtil.showLongToastOnUiThread(context,"Tap登录失败:"+s);
                                        }
                                    }
                                });
                            }
                        });
            }
        
                    @Override
                    public void onFail(TapTapException e) {
                        com.zk.chameleon.channel.utils.LogUtil.d("UnionSDK", "渠道登录失败" + e.getMessage());
                        UiUtil.showLongToastOnUiThread(context, "Tap登录失败");
                        if (UnionSDK.sLoginInnerCallback != null) {
                            UnionSDK.sLoginInnerCallback.onFailure("Tap登录失败");
                        }
                    }

                    // Cancelling invokes no callback, so the caller hears nothing when the user
                    // backs out.
                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
    }



    public void invokeCommonWebview(Context context, String ActivityType) {
        Intent intent = new Intent(context, CommonWebviewActivity.class);
        intent.putExtra("ActivityType", ActivityType);
        // Android requires NEW_TASK when an activity is started from a non-Activity context. An
        // Activity context keeps the new screen in its own task.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Only sends the WeChat auth request. The reply is not handled here, and the state value is
     * returned with it by WeChat.
     */
    public void invokeWechat(Context context) {
        if (!UnionApplication.getAPI().isWXAppInstalled()) {
            UiUtil.showShortToastOnUiThread(context, "您还未安装微信客户端～");
            return;
        }

        final SendAuth.Req req = new SendAuth.Req();


        req.scope = "snsapi_userinfo";
        req.state = "zk_sdk_wechat";
        UnionApplication.getAPI().sendReq(req);

    }

    /**
     * Shares to a WeChat chat. shareType "txt" sends plain text, "url" sends a web page card with
     * a thumbnail decoded from base64, and any other value sends nothing.
     */
    public void invokeWechatShare(final Context context, String title, final String url, final String description, String shareType, final String base64) {
        LogUtil.d(title);
        LogUtil.d(url);
        LogUtil.d(description);
        LogUtil.d(shareType);
        LogUtil.d(base64);
        if (!UnionApplication.getAPI().isWXAppInstalled()) {
            UiUtil.showShortToastOnUiThread(context, "您还未安装微信客户端～");
            return;
        }
        if (shareType.equals("txt")) {
            WXTextObject textObj = new WXTextObject();
            // Title, url and description are joined with no separator. For example, "A", "b" and
            // "c" give "Abc".
            textObj.text = title+url+description;

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            msg.description = title+url+description;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds gives each request its own transaction id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;

            UnionApplication.getAPI().sendReq(req);
        } else if (shareType.equals("url")) {
            WXWebpageObject webpageObject = new WXWebpageObject();
            webpageObject.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpageObject);
            msg.title = title;
            msg.description = description;

            // Decoding the base64 thumbnail and sending run on a new thread, off the caller's
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bmp = UiUtil.base64ToBitmap(base64);
                    msg.setThumbImage(bmp);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneSession;

                    UnionApplication.getAPI().sendReq(req);
                }
            }).start();



        }

    }
    @Override
    public void invokeExit(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ExitActivity.class);
        context.startActivity(intent);
    }


    public static void invokeCommonH5Tip(Context context, String ActivityType, String gameRole) {

            LogUtil.d("invokeCommonH5Tip");
            CommonH5Tip.show(context, ActivityType, gameRole);
    }

    public static void notificationLogic(Context context,String accessToken, JSONObject data) {
            // Kept so startNextNotification can start later notifications without being passed a
            // context.
            mContext = context;
            LogUtil.d("===LogicA2", "notificationLogic-");
            try {
                // If "next" is missing, the exception is caught and the queue of an earlier call is
                // dropped. The first notification below still starts from the whole data object
                // either way.
                mNotificationData = data.getJSONArray("next");
                LogUtil.d("===LogicA2", "notificationLogic-next"+mNotificationData);

            } catch (JSONException e) {
                mNotificationData = null;
                e.printStackTrace();
            }

            // The first notification runs on its own thread with the accessToken given here. That
            // token is not stored, so later notifications use mAccessToken instead.
            new Thread(new Runnable() {
            @Override
            public void run() {
                NotificationLogic notificationLogic = new NotificationLogic();
                notificationLogic.startNotification(context, data, accessToken);
            }
        }).start();
    }

    /**
     * Starts the notification at the head of the queue and removes it. With a queue [a, b], the
     * first call starts a and leaves [b], the second starts b and leaves [], and a third does
     * nothing.
     */
    public static void startNextNotification() {
        LogUtil.d("===LogicA2", "startNextNotification-"+(mNotificationData == null ? 0 : mNotificationData.length()));
        try {
            if (mNotificationData != null && mNotificationData.length() > 0) {
                JSONObject data = mNotificationData.getJSONObject(0);
                    new Thread(new Runnable() {
                    @Override
                        public void run() {
                            NotificationLogic notificationLogic = new NotificationLogic();
                            notificationLogic.startNotification(mContext, data, mAccessToken);
                        }
                }).start();
                // The head object was already captured in data before the thread started, so
                // removing it here does not affect the running notification.
                mNotificationData.remove(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

        /**
         * Reports an error code for the current notice id and type with mAccessToken. Both
         * callbacks are empty, so the result is ignored.
         */
        public static void reportevent(int eventError) {
        new AccountManager().configReportevent(mAccessToken, mNotice_id, mNotice_type, eventError, new com.galratro.core.interfaces.UnionCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject o) {

            }
            @Override
            public void onFailure(String msg) {

            }
        });
    }
    public void invokeBindPhoneOnly(Context context, String userAccount, String phoneNum) {
        BindPhoneTip bindPhoneTip = new BindPhoneTip();
        bindPhoneTip.setContext(context);
        // The trailing true selects the three-argument setBaseInfo form. The tag matches
        // invokeBindPhoneUI, so both open the same dialog tag.
        bindPhoneTip.setBaseInfo(userAccount, phoneNum,true);
        bindPhoneTip.show(((Activity) context).getFragmentManager(), "bind_phone_tip");
    }

    public  void invokeCertifyUI(Context context, String certify_title,String content, String button_text,String number,com.galratro.core.interfaces.UnionCallBack unionCallBack) {
        // Logs the current call stack so the caller of each certify prompt shows in the log.
        Log.d("====invokeCertifyUItest", Log.getStackTraceString(new Throwable()));
        CertifyIDTip certifyIDTip = new CertifyIDTip();
        certifyIDTip.setContext(context);
        certifyIDTip.setBaseInfo(certify_title,content,button_text,number);
        // The caller's callback is given to the dialog as its dismiss callback.
        certifyIDTip.setDismissCallback(unionCallBack);
        certifyIDTip.show(((Activity) context).getFragmentManager(), "certify_id_tip");
    }

    public void invokeBindPhoneUI(Context context, String title, String desc) {
        // When the record says the bind prompt should not be shown, the user goes straight to
        // certification with the current user info.
        if (!BindPhoneRecordUtil.isShouldShowBindPhone(context)) {
            UnionUserInfo unionUserInfo = UserManager.getInstance().getUserInfo();
            UnionSDK.getInstance().onCertifyUser(context, unionUserInfo, null, true);
            return;
        }
        BindPhoneTip bindPhoneTip = new BindPhoneTip();
        bindPhoneTip.setContext(context);
        bindPhoneTip.setBaseInfo(title, desc);
        bindPhoneTip.show(((Activity) context).getFragmentManager(), "bind_phone_tip");
    }
}
