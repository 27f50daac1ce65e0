/*
 * Posts user requests to the platform server. login reads the answer's data as UserInfo, and
 * comment sending expects no data.
 */
package com.pelvador.business.data.source.remote;

import com.pelvador.business.data.RequestCallback;
import com.pelvador.business.data.UserInfo;

public class UserInfoRemoteDataSource {
    private static final UserInfoRemoteDataSource INSTANCE = new UserInfoRemoteDataSource();

    public static UserInfoRemoteDataSource getInstance() {
        return INSTANCE;
    }

    public void login(String account, String password, ServerApi.Callback<UserInfo> callback) {
        // Account and password go as form fields; a null one is left out of the body.
        ServerApi.post("login", UserInfo.class, callback, "account", account, "password", password);
    }

    public void sendComment(String webinar_id, String content, String user_id, RequestCallback callback) {
        ServerApi.send("comment/send", callback, "webinar_id", webinar_id, "content", content, "user_id", user_id);
    }
}
