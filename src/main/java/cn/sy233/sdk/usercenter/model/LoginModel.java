/*
 * Carries one set of login credentials. The password stays private, so every write goes through
 * setPwd, which decides whether PasswordEncoder runs.
 */
package cn.sy233.sdk.usercenter.model;

import app.core.PasswordEncoder;

import java.io.Serializable;

/**
 * What a login sends: the account (or QQ identity) and the encoded password. Kept in the saved
 * account list, so it must stay Serializable.
 */
public class LoginModel implements Serializable {

    public String uName;
    /** 1 phone, 2 username, 3 QQ, 4 guest */
    public int loginType;
    public boolean isAutoLogin;
    public String openId;
    public String nickname;
    public String usericon;
    private String pwd;

    /**
     * @param encode true when pwd is plain text and must be encoded here; false when it is already
     *               encoded by PasswordEncoder
     */
    public void setPwd(String pwd, boolean encode) {
        // If an already encoded value is passed with encode set to true, it is encoded a second
        // time. Stored passwords must therefore be restored with false.
        this.pwd = encode ? PasswordEncoder.encode(pwd) : pwd;
    }

    public String getPwd() {
        return pwd;
    }
}
