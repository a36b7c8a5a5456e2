/*
 * Builds the consent sentence for the protocol dialog: fixed text with two clickable bracketed
 * titles. Each link reads its URL from preferences at click time, under "USER_PROTOCOL_URL" or
 * "PRIVACY_PROTOCOL_URL", and opens CommonWebviewActivity with the title as the page title.
 */
package com.galratro.newui.protocol;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.galratro.core.utils.PreferenceUtil;
import com.galratro.newui.webview.CommonWebviewActivity;

/**
 * 协议提示文字：《用户协议》《隐私政策》可点击，打开 ProtocolActivity 保存的协议地址。
 */
public class ProtocolManager {

    /**
     * The result reads 我已阅读并同意《用户协议》和《隐私政策》, and only the two bracketed parts are clickable.
     */
    public static CharSequence makeProtocolString(final Context context, final int linkColor) {
        SpannableStringBuilder builder = new SpannableStringBuilder("我已阅读并同意");
        appendLink(builder, context, linkColor, "用户协议", "USER_PROTOCOL_URL");
        builder.append("和");
        appendLink(builder, context, linkColor, "隐私政策", "PRIVACY_PROTOCOL_URL");
        return builder;
    }

    private static void appendLink(SpannableStringBuilder builder, final Context context, final int linkColor,
                                   final String title, final String urlKey) {
        // The start is taken before appending, so the span covers both brackets as well as the
        // title.
        int start = builder.length();
        builder.append("《").append(title).append("》");
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, CommonWebviewActivity.class);
                // The URL is read at click time, so one stored after this text was built is still
                // used; if it is empty, CommonWebviewActivity looks up a page by the title
                // instead.
                intent.putExtra("type_url", PreferenceUtil.getString(context, urlKey));
                intent.putExtra("ActivityType", title);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(linkColor);
                // Links show only in linkColor, with no underline.
                ds.setUnderlineText(false);
            }
        }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
