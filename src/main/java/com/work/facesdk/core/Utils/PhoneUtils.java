package com.work.facesdk.core.Utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备信息
 */
public class PhoneUtils {

    private static final String PREF_NAME = "_jjb_sdk_device_";
    private static final String KEY_DEVICE_ID = "device_id";
    // Value several old devices share, so it does not tell devices apart.
    private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

    /**
     * 获取设备唯一标识。
     * Settings.Secure.ANDROID_ID when the system has one; otherwise a random id made once and kept
     * in the app's SharedPreferences, so later calls return the same value. Never null.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Activity activity) {
        Context context = activity == null ? null : activity.getApplicationContext();
        if (context == null) {
            context = activity;
        }
        if (context == null) {
            return "unknown-device";
        }
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            // fall back below
        }
        if (!TextUtils.isEmpty(androidId) && !BROKEN_ANDROID_ID.equals(androidId)) {
            return androidId;
        }
        synchronized (PhoneUtils.class) {
            SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            String saved = sp.getString(KEY_DEVICE_ID, null);
            if (TextUtils.isEmpty(saved)) {
                saved = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString(KEY_DEVICE_ID, saved).commit();
            }
            return saved;
        }
    }
}
