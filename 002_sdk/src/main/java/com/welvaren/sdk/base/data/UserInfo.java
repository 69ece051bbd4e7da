/*
 * Holds a user's uid and token, both starting as empty strings rather than null.
 */
package com.welvaren.sdk.base.data;

/**
 * 登录用户
 */
public class UserInfo {
    public String uid = "";
    public String token = "";
}
