/*
 * Callback for requests that return nothing but success, or an error code with a message.
 */
package com.pelvador.business.data;

/**
 * 请求结果回调，在主线程回调
 */
public interface RequestCallback {
    void onSuccess();

    void onError(int errorCode, String errorMsg);
}
