/*
 * Toolbox menu screen with four buttons, each opening one detail activity through an explicit
 * Intent. The device, SDK and ad tuning screens call finish from their back buttons, which returns
 * here. On every resume it also calls showRoundView with this activity.
 */
package com.galratro.core.operations_tool_box;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class ToolboxHomeActivity extends Activity {
    Button btn_deviceInfoActivity;
    Button btn_SdkInfoActivity;
    Button btn_adTuningActivity;
    Button btn_clearCacheActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again each time the user comes back from a detail screen, so
        // showRoundView is called once per resume.
        RoundView.getInstance().showRoundView(this);
    }

    private void initView() {
        // Window features have to be requested before setContentView supplies the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(FileUtil.getResIdFromFileName(this,"layout","zk_activity_toolbox_home"));
        // Each button id is fetched at runtime by its resource name through FileUtil.
        btn_deviceInfoActivity = findViewById(FileUtil.getResIdFromFileName(this, "id", "toolbox_btn_device_info_activity"));
        btn_deviceInfoActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ToolboxHomeActivity.this is needed because a plain this here would be the
                // anonymous listener, not a Context.
                Intent intent = new Intent(ToolboxHomeActivity.this, ToolboxDeviceInfoActivity.class);
                startActivity(intent);
            }
        });
        btn_SdkInfoActivity = findViewById(FileUtil.getResIdFromFileName(this, "id", "toolbox_btn_sdk_info_activity"));
        btn_SdkInfoActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ToolboxHomeActivity.this, ToolboxSdkInfoActivity.class);
                startActivity(intent);
            }
        });
        btn_adTuningActivity = findViewById(FileUtil.getResIdFromFileName(this, "id", "toolbox_btn_advertising_tuning_activity"));
        btn_adTuningActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ToolboxHomeActivity.this, ToolboxAdTuningActivity.class);
                startActivity(intent);
            }
        });
        btn_clearCacheActivity = findViewById(FileUtil.getResIdFromFileName(this, "id", "toolbox_btn_clear_cache_activity"));
        btn_clearCacheActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the cache clearing screen the same way as the other three buttons.
                Intent intent = new Intent(ToolboxHomeActivity.this, ToolboxClearCacheActivity.class);
                startActivity(intent);
            }
        });

    }
}
