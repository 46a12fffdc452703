/*
 * Keeps the logged-in user's id for the life of the process; it is 0 until setUserid runs.
 */
package com.selnedex.tylive;

import android.app.Application;

public class YChatApplication extends Application {
    private int userid; // 登录用户的id

    public void setUserid(int userid) {
        this.userid = userid;
    }

    // 直播间号就是主播的用户id
    public int getShowid() {
        return userid;
    }
}
