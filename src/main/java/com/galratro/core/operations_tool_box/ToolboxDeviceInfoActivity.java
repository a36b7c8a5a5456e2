/*
 * Shows device name, Android version, IMEI and OAID, read by reflection from a DeviceInfo instance
 * and from a stored preference. onCreate inflates the views first because initData writes straight
 * into them. A single try block covers all the reads, so the first failure leaves that text view
 * and every later one unchanged.
 */
package com.galratro.core.operations_tool_box;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.lang.reflect.Method;

public class ToolboxDeviceInfoActivity extends Activity {
    Button btn_go_back;
    TextView tv_device_name;
    TextView tv_android_version;
    TextView tv_imei;
    TextView tv_oaid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        // Must run before setContentView for the no-title flag to take effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(FileUtil.getResIdFromFileName(this,"layout","zk_activity_toolbox_device_info"));
        btn_go_back = findViewById(FileUtil.getResIdFromFileName(this, "id", "toolbox_btn_back"));
        btn_go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_device_name = findViewById(FileUtil.getResIdFromFileName(this, "id", "toolbox_tv_device_name"));
        tv_android_version = findViewById(FileUtil.getResIdFromFileName(this, "id", "toolbox_tv_android_version"));
        tv_imei = findViewById(FileUtil.getResIdFromFileName(this, "id", "toolbox_tv_imei"));
        tv_oaid = findViewById(FileUtil.getResIdFromFileName(this, "id", "toolbox_tv_oaid"));
    }

    private void initData() {
        try {
            Class<?> deviceInfoClass = Class.forName("com.galratro.core.common.bean.DeviceInfo");
            Method getInstanceMethod = deviceInfoClass.getDeclaredMethod("getInstance");
            // getInstance is invoked with a null receiver, which reflection accepts only for a
            // static method.
            Object deviceInfoInstance = getInstanceMethod.invoke(null);
            // 获取设备名称
            Method deviceNameMethod = deviceInfoClass.getDeclaredMethod("getDeviceName");
            // setAccessible lets invoke succeed even if getDeviceName is not public; a null return
            // makes toString throw and ends the block.
            deviceNameMethod.setAccessible(true);
            tv_device_name.setText(deviceNameMethod.invoke(deviceInfoInstance).toString());
            // 获取系统版本
            Method getSystemVersionMethod = deviceInfoClass.getDeclaredMethod("getSystemVersion");
            getSystemVersionMethod.setAccessible(true);
            // String.format renders a null version as "Android: null" instead of throwing.
            tv_android_version.setText(String.format("Android: %s", getSystemVersionMethod.invoke(deviceInfoInstance)));
            // IMEI
            Method getIMEIMethod = deviceInfoClass.getDeclaredMethod("getIMEI");
            tv_imei.setText(getIMEIMethod.invoke(deviceInfoInstance).toString());

            // OAID
            Class<?> preferenceUtilsClass = Class.forName("com.galratro.core.utils.PreferenceUtil");
            Method getOAIDMethod = preferenceUtilsClass.getDeclaredMethod("getString", Context.class, String.class);
            // The OAID shown is the string getString returns for the "zkOaid" key; a null result
            // makes toString throw, which is caught below.
            tv_oaid.setText(getOAIDMethod.invoke(preferenceUtilsClass, this, "zkOaid").toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
