/*
 * Stateless singleton; getInstance always returns the same object, which holds no fields.
 */
package com.pelvador.business.data.source.local;

/**
 * 本地用户数据。The signed-in user is held by PelvadorSDK.user; nothing is stored on the device.
 */
public class UserInfoLocalDataSource {
    private static final UserInfoLocalDataSource INSTANCE = new UserInfoLocalDataSource();

    public static UserInfoLocalDataSource getInstance() {
        return INSTANCE;
    }
}
