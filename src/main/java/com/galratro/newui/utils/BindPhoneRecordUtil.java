package com.galratro.newui.utils;

import android.content.Context;

import com.galratro.core.utils.PreferenceUtil;

/**
 * Whether the bind-phone tip is still due: BindPhoneTip sets "is_remind_bind_phone" once a phone is bound.
 */
public class BindPhoneRecordUtil {

    public static boolean isShouldShowBindPhone(Context context) {
        return !PreferenceUtil.getBoolean(context, "is_remind_bind_phone");
    }
}
