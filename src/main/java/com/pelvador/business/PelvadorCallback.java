/*
 * Shared helper that delivers an error to a RequestCallback synchronously, on the calling thread.
 */
package com.pelvador.business;

import com.pelvador.business.data.RequestCallback;

public class PelvadorCallback {
    /**
     * 回调错误信息，callback 为空时忽略
     */
    public static void ErrorCallback(RequestCallback callback, int errorCode, String errorMsg) {
        if (callback != null)
            callback.onError(errorCode, errorMsg);
    }
}
