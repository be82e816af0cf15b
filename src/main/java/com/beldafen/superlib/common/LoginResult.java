/*
 * Carries one login's user id, user name, nickname and sid. Each field is written through its own
 * setter and carries no logic.
 */
package com.beldafen.superlib.common;

public class LoginResult {
    private String uid;
    private String uname;
    private String uNickName;
    private String sid;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setuNickName(String uNickName) {
        this.uNickName = uNickName;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
