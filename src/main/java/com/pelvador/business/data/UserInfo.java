/*
 * Gson target for the login answer's data; it holds only the user id.
 */
package com.pelvador.business.data;

/**
 * 登录用户信息
 */
public class UserInfo {
    public String user_id;
}
