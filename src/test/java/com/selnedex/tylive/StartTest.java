/*
 * Resolves the launcher intent to its activity class, starts it, and gathers the text of every
 * shown TextView in view-tree order. It then checks the entry class, that text and a transparent
 * status bar.
 */
package com.selnedex.tylive;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The start: what the launcher does, then what the login screen shows.
@RunWith(RobolectricTestRunner.class)
public class StartTest extends SiteTest {

    @Test
    public void launcherOpensTheLoginScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher entry is not an Activity.
        Class<? extends Activity> entry = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(entry, launch).setup().get();

        StringBuilder shown = new StringBuilder();
        collectTexts(screen.getWindow().getDecorView(), shown);
        System.out.println(screen.getClass().getSimpleName() + ":" + shown);
        assertEquals(LoginActivity.class, entry);
        // Each text is added after a space, hence the leading one; buttons and the check box count
        // because they are TextViews.
        assertEquals(" QQ登录 微信登录 手机号登录 我已阅读并同意 《直播服务》和《隐私条款》 测试服务器", shown.toString());
        assertEquals(Color.TRANSPARENT, screen.getWindow().getStatusBarColor());
    }

    private static void collectTexts(View view, StringBuilder shown) {
        // isShown skips views that are hidden themselves or through a parent, and a TextView is
        // not searched further.
        if (view instanceof TextView && view.isShown()) {
            shown.append(' ').append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
