/*
 * Drives LoginActivity and AccountLogin in Robolectric against LiveSite and the ShareSDK Platform
 * classes. Without the agreement box, every sign-in button only toasts, and the terms link opens
 * the WebViewDialog. A QQ or WeChat sign-in that the site accepts fills Config, saves the
 * encrypted account and opens HallActivity, while a banned account or a platform with no
 * handed-over account only toasts. The phone path runs AccountLogin and feeds its result back to
 * LoginActivity.
 */
package com.selnedex.tylive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.selnedex.tylive.security.SecuritySharedPreferences;
import com.selnedex.tylive.utils.DeviceUtils;

import livesite.LiveSite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends SiteTest {

    private static LoginActivity openLogin(boolean agreed) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.radio_xieyi)).setChecked(agreed);
        return login;
    }

    private static void assertOpened(LoginActivity login, Class<?> screen) {
        // getNextStartedActivity takes the next started intent off the queue, so each call sees a
        // later one, and having none gives a NullPointerException here.
        assertEquals(screen.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginButtonsOnlyToastWithoutAgreement() {
        LoginActivity login = openLogin(false);
        for (int button : new int[]{R.id.btn_qq_third, R.id.btn_weixin_third, R.id.btn_phone_third}) {
            login.findViewById(button).performClick();
            assertEquals("请先同意《直播服务》和《隐私条款》", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(3, ShadowToast.shownToastCount());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void termsOpenInTheWebViewDialog() {
        LoginActivity login = openLogin(false);
        login.findViewById(R.id.txt_terms).performClick();
        // Idling the main looper lets the fragment transaction commit, so the dialog exists under
        // the tag looked up next.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        DialogFragment dialog = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("LoginActivity");
        assertTrue(dialog.getDialog().isShowing());
        assertEquals("直播服务和隐私条款", ((TextView) dialog.getView().findViewById(R.id.txt_title)).getText().toString());
        assertEquals("https://www.live-site.example/mobile/notice/view/id/32.html",
                shadowOf((android.webkit.WebView) dialog.getView().findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void qqLoginOpensTheHall() throws Exception {
        signInOpensTheHall(R.id.btn_qq_third, QQ.NAME, "qq");
    }

    @Test
    public void wechatLoginOpensTheHall() throws Exception {
        signInOpensTheHall(R.id.btn_weixin_third, Wechat.NAME, "wechat");
    }

    /**
     * type is both the unionid prefix and the account type expected in storage, "qq" or "wechat".
     */
    private void signInOpensTheHall(int button, String platform, String type) throws Exception {
        LiveSite.User user = site.account(type + "-unionid");
        // 2 and 3 differ from the site's defaults of 1 and 0, so matching Config values can only
        // come from the login reply.
        user.groupid = 2;
        user.nobleLevel = 3;
        // The platform's next showUser completes with this account once, and then it is used up.
        ShareSDK.getPlatform(platform).signIn("小明", type + "-unionid", type + "-token");
        LoginActivity login = openLogin(true);
        login.findViewById(button).performClick();
        await(login::isFinishing);

        // The site stored the uuid the request carried, so a match shows the login sends the
        // device sign.
        assertEquals(new DeviceUtils(login).getPhoneSign(), user.uuid);
        // The site makes a fresh token at each login, so a match shows this login set
        // Config.u_token.
        assertEquals(user.token, Config.u_token);
        assertEquals(2, Config.groupid);
        assertEquals(3, Config.nobleLevel);
        assertSaved(login, user.id, type);
        assertOpened(login, HallActivity.class);
    }

    /**
     * Reads the "accountinfo" file raw and looks entries up by encrypting the plain key. This
     * works because the same device sign gives the same key and ECB gives the same ciphertext each
     * time.
     */
    private static void assertSaved(Context context, int userId, String type) {
        assertEquals(userId, ((YChatApplication) context.getApplicationContext()).getShowid());
        SecuritySharedPreferences secure = new SecuritySharedPreferences(context, "accountinfo", Context.MODE_PRIVATE);
        SharedPreferences stored = context.getSharedPreferences("accountinfo", Context.MODE_PRIVATE);
        assertEquals(secure.encrypt("" + userId), stored.getString(secure.encrypt("userID"), null));
        assertEquals(secure.encrypt(type), stored.getString(secure.encrypt("type"), null));
    }

    @Test
    public void refusedOrFailedSignInOnlyToasts() throws Exception {
        // The site checks the sign first and only then refuses the banned account.
        site.account("banned-unionid").banned = true;
        ShareSDK.getPlatform(QQ.NAME).signIn("小红", "banned-unionid", "token");
        LoginActivity login = openLogin(true);
        login.findViewById(R.id.btn_qq_third).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("该账号已被封禁", ShadowToast.getTextOfLatestToast());

        // showUser finds no account here and calls onError, which the screen shows as "授权失败".
        login.findViewById(R.id.btn_weixin_third).performClick(); // no account was handed to WeChat
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void phoneLoginOpensTheHall() throws Exception {
        // The + and & in the password make the login fail unless AccountLogin encodes the form
        // values.
        site.account("13800000001").password = "se+c&ret";
        LoginActivity login = openLogin(true);
        login.findViewById(R.id.btn_phone_third).performClick();
        Intent request = shadowOf(login).getNextStartedActivity();
        // Robolectric does not start the requested activity, so the test builds AccountLogin from
        // the recorded intent.
        AccountLogin account = Robolectric.buildActivity(AccountLogin.class, request).setup().get();

        enterAndLogin(account, "13800000001", "wrong");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(account.isFinishing());

        enterAndLogin(account, "13800000001", "se+c&ret");
        await(account::isFinishing);
        // Hands AccountLogin's result code and intent to LoginActivity's onActivityResult, which
        // must then open the hall and finish.
        shadowOf(login).receiveResult(request, shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
        // account returns the existing user for a known phone number, so the id is the one created
        // above.
        assertSaved(account, site.account("13800000001").id, "phone");
        assertOpened(login, HallActivity.class);
        assertTrue(login.isFinishing());
    }

    private static void enterAndLogin(AccountLogin account, String phone, String password) {
        ((EditText) account.findViewById(R.id.edit_phone)).setText(phone);
        ((EditText) account.findViewById(R.id.edit_password)).setText(password);
        account.findViewById(R.id.btn_login).performClick();
    }
}
