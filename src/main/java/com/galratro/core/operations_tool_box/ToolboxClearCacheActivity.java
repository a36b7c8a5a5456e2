/*
 * Screen with a back button and a clear button. A click on clear empties the internal and external
 * cache directories by a recursive walk and adds up the bytes of the files actually removed. The
 * formatted total is shown both in a text view and as a short toast. Every view is found by
 * resource name through FileUtil.
 */
package com.galratro.core.operations_tool_box;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galratro.core.utils.UiUtil;

import java.io.File;

/**
 * Deletes the app's cache files (internal and external cache directories) and says how much was freed.
 */
public class ToolboxClearCacheActivity extends Activity {
    Button btn_go_back;
    TextView tv_cache_result;
    Button btn_clear_cache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(FileUtil.getResIdFromFileName(this, "layout", "zk_activity_toolbox_clear_cache"));
        btn_go_back = findViewById(FileUtil.getResIdFromFileName(this, "id", "toolbox_btn_back"));
        btn_go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_cache_result = findViewById(FileUtil.getResIdFromFileName(this, "id", "toolbox_tv_cache_result"));
        btn_clear_cache = findViewById(FileUtil.getResIdFromFileName(this, "id", "toolbox_btn_clear_cache"));
        btn_clear_cache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getExternalCacheDir can return null when shared storage is unavailable; clear
                // counts that as 0, so the total is then the internal part only.
                long freed = clear(getCacheDir()) + clear(getExternalCacheDir());
                String result = "已清除缓存 " + Formatter.formatFileSize(ToolboxClearCacheActivity.this, freed);
                tv_cache_result.setText(result);
                UiUtil.showShortToast(ToolboxClearCacheActivity.this, result);
            }
        });
    }

    /**
     * Deletes everything inside dir and returns the bytes of the files deleted.
     */
    private long clear(File dir) {
        long freed = 0;
        // listFiles returns null for a non-directory or an I/O error; like a null dir, these count
        // as zero bytes freed.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return 0;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Children go first because File.delete removes only an empty directory. The
                // directory itself adds no bytes, and it stays if any child could not be deleted.
                freed += clear(file);
                file.delete();
            } else {
                // The length is read before deleting because a deleted file reports 0. It is added
                // only when delete succeeds, so a 4096-byte file that cannot be deleted adds
                // nothing.
                long size = file.length();
                if (file.delete()) {
                    freed += size;
                }
            }
        }
        return freed;
    }
}
