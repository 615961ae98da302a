/*
 * Holds the signed-in user in one shared instance; SignInActivity sets it and other code reads it.
 * Until then the user has id 0, which isLogin treats as signed out.
 */
package com.fenneLin.syn;

import android.content.Context;

/**
 * Stand-in for the account service: keeps the user that SignInActivity signed in.
 */
public class InforSyn {
    /**
     * An immutable snapshot of the account: a new sign-in replaces the whole object.
     */
    public static class User {
        private final long userId;
        private final String nickName;
        private final String portrait;

        public User(long userId, String nickName, String portrait) {
            this.userId = userId;
            this.nickName = nickName;
            this.portrait = portrait;
        }

        public long getUserId() {
            return userId;
        }

        public String getNickName() {
            return nickName;
        }

        public String getPortrait() {
            return portrait;
        }
    }

    private static final InforSyn instance = new InforSyn();
    private User user = new User(0, "", "");

    public static InforSyn getInstance() {
        return instance;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Signed in means a positive user id; the context is not read.
     */
    public boolean isLogin(Context context) {
        return user.getUserId() > 0;
    }
}
