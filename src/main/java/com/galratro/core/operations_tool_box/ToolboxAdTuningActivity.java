/*
 * Reads ad SDK settings from a media SDK's MediaInfo bean by reflection and shows them. On a
 * button press it drives that SDK through a fixed sequence: init, activate, register, login, pay,
 * exit. onCreate builds the views and then runs initData, which fills the text views and prepares
 * the mediaInfo and mediaPayInfo objects that tuning passes on later. tuning resolves the manager
 * class and the mediaManager and mediaUtil objects that the step methods share, so those steps are
 * only called from tuning after that setup. Every reflective call catches and prints its own
 * exception.
 */
package com.galratro.core.operations_tool_box;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galratro.core.utils.UiUtil;

import java.lang.reflect.Method;

public class ToolboxAdTuningActivity extends Activity {
    Button btn_go_back;

    TextView tv_sdk_type;
    TextView tv_sdk_app_id;
    TextView tv_sdk_app_key;
    Button btn_start_tuning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        // requestWindowFeature has to come before setContentView, or Android throws when the
        // window feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Layout and view ids are obtained at runtime from a resource type and name through
        // FileUtil.getResIdFromFileName instead of from R constants.
        setContentView(FileUtil.getResIdFromFileName(this,"layout","zk_activity_toolbox_ad_tuning"));
        btn_go_back = findViewById(FileUtil.getResIdFromFileName(this, "id", "toolbox_btn_back"));
        btn_go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_sdk_type = findViewById(FileUtil.getResIdFromFileName(this, "id", "toolbox_tv_sdk_type"));
        tv_sdk_app_id = findViewById(FileUtil.getResIdFromFileName(this, "id", "toolbox_tv_sdk_app_id"));
        tv_sdk_app_key = findViewById(FileUtil.getResIdFromFileName(this, "id", "toolbox_tv_sdk_app_key"));
        btn_start_tuning = findViewById(FileUtil.getResIdFromFileName(this, "id", "toolbox_btn_start_tuning"));
        btn_start_tuning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tuning();
            }
        });

    }

    /**
     * Shared state: initData fills the media info and pay info pair, tuning fills the manager
     * class, mediaManager and mediaUtil, and the step methods read all of them.
     */
    Class mediaInfoClass;
    Object mediaInfo;
    Class mediaPayInfoClass;
    Object mediaPayInfo;
    Class mediaManagerClass;
    Object mediaManager;
    Object mediaUtil;
    private void initData() {
        try {
            mediaInfoClass = Class.forName("com.zkyouxi.media.bean.MediaInfo");
            mediaInfo = mediaInfoClass.getConstructor(Context.class).newInstance(this);


            // If any getter returns null, toString throws, and the catch below skips the remaining
            // text views and leaves mediaPayInfo null.
            Method getChannelContentMethod = mediaInfoClass.getDeclaredMethod("getChannel_content");
            tv_sdk_type.setText(getChannelContentMethod.invoke(mediaInfo).toString());

            Method getAppAdIdMethod = mediaInfoClass.getDeclaredMethod("getApp_ad_id");
            tv_sdk_app_id.setText(getAppAdIdMethod.invoke(mediaInfo).toString());

            Method getAppSecertKeyContentMethod = mediaInfoClass.getDeclaredMethod("getApp_secret_key_content");
            tv_sdk_app_key.setText(getAppSecertKeyContentMethod.invoke(mediaInfo).toString());

            mediaPayInfoClass = Class.forName("com.zkyouxi.media.bean.MediaPayInfo");
            // MediaPayInfo comes from its no-argument constructor, and nothing here sets its
            // fields before pay passes it on.
            mediaPayInfo = mediaPayInfoClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void tuning() {
        try {
            mediaManagerClass = Class.forName("com.zkyouxi.media.ZKMeidaManager");
            Method getSingleInstanceMethod = mediaManagerClass.getDeclaredMethod("getSingleInstance");
            mediaManager = getSingleInstanceMethod.invoke(mediaManagerClass);
            // getDeclaredMethod matches parameter types exactly, so productTarget must be declared
            // with mediaInfo's runtime class; if initData failed, mediaInfo is null, getClass
            // throws, and the whole sequence and the toast are skipped.
            Method productTargetMethod = mediaManagerClass.getDeclaredMethod("productTarget",mediaInfo.getClass());

            mediaUtil = productTargetMethod.invoke(mediaManager,mediaInfo);
            // Each step catches its own exceptions, so the completion toast appears whenever
            // productTarget succeeds, even if individual steps failed.
            init();
            activate();
            register();
            login();
            pay();
            onExit();
            UiUtil.showShortToastOnUiThread(this, "调联完成");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init(){
        try {
            Method getInitMethod = mediaManagerClass.getDeclaredMethod("init",Context.class);
            getInitMethod.invoke(mediaUtil,this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void activate(){
        try {
            // Boolean.class matches only a parameter declared as boxed Boolean, not primitive
            // boolean; the literal true is autoboxed when invoked.
            Method getActivateMethod = mediaManagerClass.getDeclaredMethod("activate",Context.class,Boolean.class);
            getActivateMethod.invoke(mediaManager,this,true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void register(){
        try {
            // The same fixed "id" key and value pair is sent to login below.
            String userInfo = "12434";
            Method getRegisterMethod = mediaManagerClass.getDeclaredMethod("register", String[].class);
            // the String[] is passed as one argument, not spread as varargs
            getRegisterMethod.invoke(mediaManager,(Object) new String[]{"id",userInfo});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 媒体账户登录
    private void login(){
        try {
            String userInfo = "12434";
            Method getLoginMethod = mediaManagerClass.getDeclaredMethod("login", String[].class);
            getLoginMethod.invoke(mediaUtil,(Object) new String[]{"id",userInfo});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private  void pay(){
        try {
            // pay is looked up by the MediaPayInfo class resolved in initData and receives the
            // default-built object from there.
            Method getPayMethod = mediaManagerClass.getDeclaredMethod("pay", mediaPayInfoClass);
            getPayMethod.invoke(mediaUtil,mediaPayInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onExit() {
        try {
            Method getOnExitMethod = mediaManagerClass.getDeclaredMethod("onExit", Context.class);
            getOnExitMethod.invoke(mediaUtil, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
