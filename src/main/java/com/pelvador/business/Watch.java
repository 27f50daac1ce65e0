/*
 * Base for viewing clients. It holds the webinar info set by initWatch and a scale type for
 * subclasses, and it resolves stream addresses. refreshPullURL asks for a dispatch with the
 * current webinar info and reports to the RefreshCallback, so setWebinarInfo and
 * setRefreshCallback must both come first.
 */
package com.pelvador.business;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelvador.business.data.DisPatchUrl;
import com.pelvador.business.data.WebinarInfo;
import com.pelvador.business.data.source.WebinarInfoRepository;
import com.pelvador.business.data.source.remote.ServerApi;
import com.pelvador.business.data.source.remote.WebinarInfoRemoteDataSource;
import com.pelvador.vhalllive.common.NativeLive;

/**
 * 观看端基类：活动信息、缩放方式与拉流地址调度
 */
public abstract class Watch {
    protected WebinarInfo webinarInfo;
    /**
     * Only stored here; subclasses read it.
     */
    protected int scaleType;
    private RefreshCallback refreshCallback;

    public interface RefreshCallback {
        /**
         * @param url                 调度得到的拉流地址
         * @param convertDisPathToken 经 NativeLive.TokenTransition 转换的播放令牌
         */
        void refreshSuccess(DisPatchUrl url, String convertDisPathToken);

        void onError(int errorCode, String errorMsg);
    }

    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
    }

    /**
     * Set by PelvadorSDK.initWatch once the webinar info is loaded.
     */
    protected void setWebinarInfo(WebinarInfo webinarInfo) {
        this.webinarInfo = webinarInfo;
    }

    /**
     * @return 是否已初始化活动信息
     */
    public boolean isAvaliable() {
        return webinarInfo != null;
    }

    public void setRefreshCallback(RefreshCallback refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    /**
     * 请求调度，结果交给 RefreshCallback
     */
    public void refreshPullURL() {
        WebinarInfoRepository.getInstance(WebinarInfoRemoteDataSource.getInstance()).getDispatchUrl(webinarInfo, new ServerApi.Callback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject data) {
                // The answer is an object: its url member maps onto DisPatchUrl, and its token
                // string is converted before it is handed on.
                DisPatchUrl url = new Gson().fromJson(data.get("url"), DisPatchUrl.class);
                refreshCallback.refreshSuccess(url, NativeLive.TokenTransition(data.get("token").getAsString()));
            }

            @Override
            public void onError(int code, String msg) {
                // Failures reach the same RefreshCallback with their code and message unchanged.
                refreshCallback.onError(code, msg);
            }
        });
    }
}
