/*
 * Reads the device identifier from the telephony service, and turns a missing phone-state
 * permission into an empty string instead of an exception.
 */
package com.pelvador.business.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneUtil {
    /**
     * @return 设备号；没有读取手机状态的权限时为空字符串
     */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return manager.getDeviceId();
        } catch (SecurityException e) {
            return "";
        }
    }
}
