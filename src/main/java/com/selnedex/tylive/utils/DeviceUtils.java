/*
 * Makes a random UUID on the first call, stores it as "uuid" in the private "device" preferences,
 * and returns the stored one afterwards.
 */
package com.selnedex.tylive.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceUtils {
    private final Context context;

    public DeviceUtils(Context context) {
        // Holding the application context keeps no Activity alive.
        this.context = context.getApplicationContext();
    }

    // 本机的标识：第一次生成后保存，之后不变
    public String getPhoneSign() {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        String sign = preferences.getString("uuid", null);
        if (sign == null) {
            sign = UUID.randomUUID().toString();
            // apply writes to disk later but updates memory now, so a second call right away
            // returns the same sign.
            preferences.edit().putString("uuid", sign).apply();
        }
        return sign;
    }
}
