/*
 * Holds the SDK's global state. init stores the server address in ServerApi, login fills the
 * static user, and initWatch fetches a webinar and hands it to a Watch. Repositories are fetched
 * through getInstance on every call, so only the data sources from the first call are kept.
 */
package com.pelvador.business;

import com.pelvador.business.data.RequestCallback;
import com.pelvador.business.data.UserInfo;
import com.pelvador.business.data.WebinarInfo;
import com.pelvador.business.data.source.UserInfoRepository;
import com.pelvador.business.data.source.WebinarInfoRepository;
import com.pelvador.business.data.source.local.UserInfoLocalDataSource;
import com.pelvador.business.data.source.remote.ServerApi;
import com.pelvador.business.data.source.remote.UserInfoRemoteDataSource;
import com.pelvador.business.data.source.remote.WebinarInfoRemoteDataSource;

/**
 * SDK 入口：init 设置平台服务地址，login 登录，initWatch 为观看端加载活动信息。
 * 回调都在主线程。
 */
public class PelvadorSDK {
    /** 登录用户，未登录为 null */
    public static UserInfo user;

    /**
     * @param serverUrl 平台服务地址，如 http://host:port/
     */
    public static void init(String serverUrl) {
        // No request is made here. This must run before login or initWatch, because their requests
        // are built from this address.
        ServerApi.serverUrl = serverUrl;
    }

    public static boolean isLogin() {
        return user != null;
    }

    public static void login(String account, String password, final RequestCallback callback) {
        UserInfoRepository.getInstance(UserInfoRemoteDataSource.getInstance(), UserInfoLocalDataSource.getInstance())
                .login(account, password, new ServerApi.Callback<UserInfo>() {
                    @Override
                    public void onSuccess(UserInfo data) {
                        // Set before the callback runs, so the callback already sees isLogin() as
                        // true. A failed login leaves any earlier user in place.
                        user = data;
                        if (callback != null)
                            callback.onSuccess();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        PelvadorCallback.ErrorCallback(callback, code, msg);
                    }
                });
    }

    /**
     * 加载活动信息并交给观看端，之后观看端才可用（isAvaliable）
     */
    public static void initWatch(String webinarId, final Watch watch, final RequestCallback callback) {
        // A logged-in viewer's user_id goes with the request; otherwise null is passed.
        WebinarInfoRepository.getInstance(WebinarInfoRemoteDataSource.getInstance())
                .getWebinarInfo(webinarId, isLogin() ? user.user_id : null, new ServerApi.Callback<WebinarInfo>() {
                    @Override
                    public void onSuccess(WebinarInfo data) {
                        // The watch gets its info before the callback, so the callback can use the
                        // watch right away. On error the watch is left as it was.
                        watch.setWebinarInfo(data);
                        if (callback != null)
                            callback.onSuccess();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        PelvadorCallback.ErrorCallback(callback, code, msg);
                    }
                });
    }
}
