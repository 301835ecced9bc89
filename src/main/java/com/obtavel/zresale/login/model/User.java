/*
 * Holds only the session Token; getToken returns null when none was set.
 */
package com.obtavel.zresale.login.model;

import java.io.Serializable;

/**
 * 登录返回的用户信息，序列化后保存
 */
public class User implements Serializable {

    private String Token;

    public User() {
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String value) {
        this.Token = value;
    }
}
