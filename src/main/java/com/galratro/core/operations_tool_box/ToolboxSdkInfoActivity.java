/*
 * Shows the SDK version and a client id, reading a field of SdkInfo and the getUUIDDRM result of
 * DeviceInfo by reflection. initView must run before initData because the data step writes into
 * the text views. The catch is empty, so any failure leaves the remaining views at their layout
 * text without logging anything.
 */
package com.galratro.core.operations_tool_box;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ToolboxSdkInfoActivity extends Activity {
    Button btn_go_back;
    TextView tv_sdk_version;
    TextView tv_client_id;
    String sdkVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(FileUtil.getResIdFromFileName(this, "layout", "zk_activity_toolbox_sdk_info"));
        btn_go_back = findViewById(FileUtil.getResIdFromFileName(this, "id", "toolbox_btn_back"));
        btn_go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_sdk_version = findViewById(FileUtil.getResIdFromFileName(this, "id", "toolbox_tv_sdk_version"));
        tv_client_id = findViewById(FileUtil.getResIdFromFileName(this, "id", "toolbox_tv_client_id"));
    }

    private void initData() {
        try {
            Class<?> sdkInfoClass = Class.forName("com.galratro.core.common.bean.SdkInfo");
            Method getInstanceMethod = sdkInfoClass.getDeclaredMethod("getInstance");
            Object sdkInfoInstance = getInstanceMethod.invoke(sdkInfoClass);

            Field sdkVersionField = sdkInfoClass.getDeclaredField("SDK_VERSION");
            // setAccessible allows reading SDK_VERSION even if it is private; Field.get ignores
            // the instance argument when the field is static.
            sdkVersionField.setAccessible(true);
            sdkVersion = sdkVersionField.get(sdkInfoInstance).toString();
            tv_sdk_version.setText(sdkVersion);

            Class<?> deviceInfoClass = Class.forName("com.galratro.core.common.bean.DeviceInfo");
            Method getDeviceInfoInstanceMethod = deviceInfoClass.getDeclaredMethod("getInstance");
            // As with SdkInfo, getInstance is invoked with the Class object as its receiver, which
            // reflection ignores for a static method.
            Object deviceInfoInstance = getDeviceInfoInstanceMethod.invoke(deviceInfoClass);
            Method getUUIDDRMMethod = deviceInfoClass.getDeclaredMethod("getUUIDDRM");
            Object clientId = getUUIDDRMMethod.invoke(deviceInfoInstance);
            // A null client id makes toString throw here, leaving only the version shown.
            tv_client_id.setText(clientId.toString());
        } catch (Exception e) {}
    }
}
