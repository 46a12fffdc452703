// Stand-in for the Tencent QQ SDK: without the SDK there is no QQ session.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

public class Tencent {

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * This always returns false, so no result is ever claimed, whereas the QQ SDK handles its own
     * login result and returns true for it.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError());
    }

    public void setAccessToken(String accessToken, String expiresIn) {
    }

    public void setOpenId(String openId) {
    }

    public String getAccessToken() {
        return null;
    }

    public boolean isSessionValid() {
        return false;
    }

    public QQToken getQQToken() {
        return new QQToken();
    }
}
