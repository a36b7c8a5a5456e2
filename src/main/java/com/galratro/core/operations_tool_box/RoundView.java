/*
 * Adds a 48dp round labelled marker at the right edge, vertically centred, of an activity's
 * content frame, through one lazily created singleton. A tag on the view lets a repeated call find
 * the marker and add nothing.
 */
package com.galratro.core.operations_tool_box;

import android.app.Activity;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The toolbox's marker: a small round view shown over the given activity, added once per activity.
 */
public class RoundView {
    private static final String TAG = "toolbox_round_view";
    private static RoundView instance;

    public static synchronized RoundView getInstance() {
        if (instance == null) {
            instance = new RoundView();
        }
        return instance;
    }

    public void showRoundView(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        // The tag lookup makes the call idempotent per content frame: a second call returns before
        // another view is built.
        if (content.findViewWithTag(TAG) != null) {
            return;
        }
        TextView view = new TextView(activity);
        view.setTag(TAG);
        view.setText("工具箱");
        view.setTextSize(10);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundResource(FileUtil.getResIdFromFileName(activity, "drawable", "zk_toolbox_round"));
        // Converts 48dp to pixels, e.g. density 2.0 gives 96 px and 3.0 gives 144 px.
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        content.addView(view, new FrameLayout.LayoutParams(size, size, Gravity.END | Gravity.CENTER_VERTICAL));
    }
}
