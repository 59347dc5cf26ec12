package com.belredor.smart.entity;

/**
 * 注册成功 with the new account, for the login page to fill in.
 */
public class RegisterSuccess {

    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
