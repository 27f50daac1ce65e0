/*
 * Singleton front for user requests. Login and comment sending are passed straight to the remote
 * source, which posts them to the platform server.
 */
package com.pelvador.business.data.source;

import com.pelvador.business.data.RequestCallback;
import com.pelvador.business.data.UserInfo;
import com.pelvador.business.data.source.local.UserInfoLocalDataSource;
import com.pelvador.business.data.source.remote.ServerApi;
import com.pelvador.business.data.source.remote.UserInfoRemoteDataSource;

public class UserInfoRepository {
    private static UserInfoRepository INSTANCE;
    private final UserInfoRemoteDataSource remote;
    private final UserInfoLocalDataSource local;

    private UserInfoRepository(UserInfoRemoteDataSource remote, UserInfoLocalDataSource local) {
        this.remote = remote;
        this.local = local;
    }

    /**
     * Only the first call's arguments are kept; later calls return that same instance.
     */
    public static UserInfoRepository getInstance(UserInfoRemoteDataSource remote, UserInfoLocalDataSource local) {
        if (INSTANCE == null)
            INSTANCE = new UserInfoRepository(remote, local);
        return INSTANCE;
    }

    public void login(String account, String password, ServerApi.Callback<UserInfo> callback) {
        // On success the callback gets the parsed UserInfo, on the main thread through
        // ServerApi.post.
        remote.login(account, password, callback);
    }

    public void sendComment(String webinar_id, String content, String user_id, RequestCallback callback) {
        remote.sendComment(webinar_id, content, user_id, callback);
    }
}
