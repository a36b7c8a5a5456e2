/*
 * Gates entry into the game behind an update check and a user-agreement step, then starts the game
 * activity. onCreate ends a duplicate launcher start, then runs InvokeUi.updateApp, and both of
 * its outcomes go on to protocol. protocol starts the game at once if the stored isAgree flag is
 * set; otherwise it posts a signed request and either shows ProtocolDialogV2 or starts the game,
 * based on the reply. start asks for the device OAID on Android 10 and later, then on the UI
 * thread opens the activity class named in the manifest meta-data ZK_PROTOCOL_ACT and finishes.
 * The static callBack only hears of network failures.
 */
package com.galratro.newui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.github.gzuliyujiang.oaid.IGetter;
import com.galratro.core.common.bean.SdkInfo;
import com.galratro.core.common.bean.ServiceInfo;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.res.UIManager;
import com.galratro.core.utils.HttpUtil;
import com.galratro.core.utils.PreferenceUtil;
import com.galratro.invoke.InvokeUi;
import com.galratro.newui.protocol.ProtocolDialogV2;
import com.zk.chameleon.oaid.HwOaid;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolActivity extends Activity {
    public static UnionCallBack callBack;
    public static boolean isTouch;
    public static boolean isWeb = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feature request must come before setContentView, or Android rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        setContentView(UIManager.getLayout(this, "zk_newui_protocol_bg"));

        // 不是任务根Activity且由桌面图标启动时，直接结束，不再重复启动
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            // A second copy opened from the launcher icon, while the task already has a root,
            // finishes here and skips the update and agreement flow.
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }


        //升级
        new InvokeUi().updateApp(this, new UnionCallBack() {
            @Override
            public void onSuccess(Object data) {

                // Success and failure of the update check both continue to the agreement step, so
                // the update outcome never blocks entry.
                protocol();
            }

            @Override
            public void onFailure(String error) {
                protocol();

            }
        });

    }

    private void protocol() {
        // Once isAgree is stored as true, the network request and the dialog are skipped entirely.
        boolean isAgree = PreferenceUtil.getBoolean(this, "isAgree");
        if (isAgree) {
            start();
        } else {
            // Both agreement page URLs are saved with the app id, ahead of the request, so later
            // screens can read them from preferences.
            PreferenceUtil.putString(this,"USER_PROTOCOL_URL","https://portal.example/pages/treaties?tid=user&gid="+SdkInfo.getInstance().getAppId());
            PreferenceUtil.putString(this,"PRIVACY_PROTOCOL_URL","https://portal.example/pages/treaties?tid=privacy&gid="+SdkInfo.getInstance().getAppId());
            // parseInt throws NumberFormatException if the app id or the channel is not a plain
            // integer.
            int appId = Integer.parseInt(SdkInfo.getInstance().getAppId());
            int channelId = Integer.parseInt(SdkInfo.getInstance().getUnionChannel());
            // The OAID saved by an earlier start call is sent; on a first run it may not be stored
            // yet.
            String oaid = PreferenceUtil.getString(this, "zkOaid");
            String trace_id = UUID.randomUUID().toString().toLowerCase();
            // Seconds since the epoch; the int cast holds until the value passes
            // Integer.MAX_VALUE.
            int ts = (int) (System.currentTimeMillis() / 1000);
            // TreeMap keeps the keys sorted, so getSign sees them in the fixed order ad_id,
            // client_id, game_id, trace_id, ts.
            Map<String, Object> params = new TreeMap<>();
            params.put("game_id", appId);
            params.put("ad_id", channelId);
            params.put("client_id", oaid);
            params.put("trace_id", trace_id);
            params.put("ts", ts);
            // The sign is computed before it is added, so it never covers itself.
            params.put("sign", ServiceInfo.getSign(params));
            String protocolUrl = "https://portal.example" + "/api/v1/agreement/get";
            HttpUtil.getInstance().post(protocolUrl, params, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // On a network failure the static callBack, when set, hears of it, and the
                    // game starts as on any answer that asks for no dialog.
                    if (callBack != null) {
                        callBack.onFailure(String.valueOf(e));
                    }
                    start();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body can be read only once; it is kept here for logging and parsing.
                    final String respponseBodys = response.body().string(); // [功能]获取服务器返回数据
                    Log.d("Union protocol", "response body = " + respponseBodys);
                    try {
                        JSONObject object = new JSONObject(respponseBodys);
                        JSONObject data = object.optJSONObject("data");
                        // Only ret 1 with data.show true opens the dialog; any other ret, a false
                        // or missing show, or malformed JSON starts the game.
                        if (object.getInt("ret") == 1) {
                            String content = getString(UIManager.getString(ProtocolActivity.this, "zk_protocol_main_content2"));
                            Boolean show = data.optBoolean("show");
                            if (show) {
                                show("用户协议及隐私政策", content, "同意", "不同意", "您需要同意《用户协议》和《隐私政策》才能进入游戏。如仍不同意，很遗憾我们将无法为您继续提供服务，将直接退出游戏客户端。", "查看协议", "不同意并退出");
                            } else {
                                start();
                            }
                        } else {
                            start();
                        }
                    } catch (JSONException e) {
                        start();
                    }
                }
            });

        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Immersive flags can be cleared while the activity is in the background, so they are set
        // again on each resume.
        hideBottomUIMenu();
    }


    //启动
    private void start() {
        try {
            //获取OAID
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
                HwOaid.getHwOaid(this);
                DeviceIdentifier.register(getApplication());
                DeviceIdentifier.getOAID(this);
                DeviceID.getOAID(this, new IGetter() {
                    @Override
                    public void onOAIDGetError(Exception error) {

                    }
                    @Override
                    public void onOAIDGetComplete(String oaid) {
                        if (!TextUtils.isEmpty(oaid)) {
                            // The OAID arrives asynchronously and is saved for later requests; an
                            // empty result or an error leaves the stored value as it is.
                            PreferenceUtil.putString(getApplicationContext(), "zkOaid", oaid);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posted to the UI thread, since start is also reached from OkHttp's background callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the meta-data key is missing, getMetaData returns the text "null", so
                    // forName throws ClassNotFoundException and only a log line follows.
                    Class<?> iclass = Class.forName(getMetaData(ProtocolActivity.this, "ZK_PROTOCOL_ACT"));
                    Intent intent = new Intent(ProtocolActivity.this, iclass);
                    startActivity(intent);
                    Log.d("union", "进入游戏");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    Log.d("error", e.toString());
                }

                // finish runs whether or not the game activity started.
                finish();
            }
        });

    }


    /**
     * 获得AndroidManifest.xml里 meta-data 的内容
     *
     * @param ctx
     * @param metaKey 键名
     * @return 获得失败，返回null
     */
    public String getMetaData(Context ctx, String metaKey) {
        // Returns null if the package lookup fails or the manifest has no meta-data; a missing key
        // gives the text "null" from String.valueOf.
        ApplicationInfo appInfo = null;
        try {
            appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        if (null == appInfo.metaData) {
            return null;
        }
        Object meta = appInfo.metaData.get(metaKey);
        return String.valueOf(meta);
    }


    private void show(String title, String main_content, String agree_button, String disagree_button, String confirm_content, String review_button, String exit_button) {
        ProtocolDialogV2 protocolDialog = new ProtocolDialogV2();
        protocolDialog.setContext(this);
        protocolDialog.setAgree_button(agree_button);
        protocolDialog.setMain_content(main_content);
        protocolDialog.setMain_title(title);
        protocolDialog.setDisagree_button(disagree_button);
        protocolDialog.setConfirm_content(confirm_content);
        protocolDialog.setExit_button(exit_button);
        protocolDialog.setReview_button(review_button);
        // Only success continues to the game; a failure from the dialog leaves this activity open.
        protocolDialog.setCallBack(new UnionCallBack() {
            @Override
            public void onSuccess(Object data) {
                start();
            }

            @Override
            public void onFailure(String error) {

            }
        });
        try {
            protocolDialog.show(getFragmentManager(), "ProtocolDialog");
        } catch (Exception e) {
            // If the dialog cannot be shown, the game starts without it, and the error is logged.
            start();
            Log.e("Union", "dialog show error" + e.toString());
        }
    }

    protected void hideBottomUIMenu() {

        // The sticky immersive flags hide both the navigation and status bars, and the bars slide
        // back after a swipe.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);//实现全屏显示


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From API 28 the window may draw into display cutouts on the short edges.
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

        }

    }



}
