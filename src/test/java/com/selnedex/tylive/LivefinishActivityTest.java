/*
 * Starts LivefinishActivity in Robolectric with a user id and a viewer count of 88, then checks
 * the screen against LiveSite: the figures of the user's last show, sharing through Android's
 * chooser, and the home button closing the screen.
 */
package com.selnedex.tylive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import livesite.LiveSite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LivefinishActivityTest extends SiteTest {

    private static LivefinishActivity finishShow(int userid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivefinishActivity.class)
                .putExtra("userid", userid)
                .putExtra("guanzhongNum", 88);
        // setup() drives the activity through create, start and resume before the test touches it.
        return Robolectric.buildActivity(LivefinishActivity.class, intent).setup().get();
    }

    private static String text(LivefinishActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheFiguresOfTheShow() throws Exception {
        LiveSite.User host = site.account("host-unionid");
        // These are set before the screen starts, since the site reads them when the request
        // arrives.
        host.time = 3600;
        host.midou = 520;
        LivefinishActivity screen = finishShow(host.id);
        // await polls up to 200 times at 50 ms, idling the main looper so the reply's callback can
        // fill the views.
        await(() -> !text(screen, R.id.txt_users_num).isEmpty());

        assertEquals("88", text(screen, R.id.txt_users_num));
        assertEquals("3600", text(screen, R.id.txt_my_time));
        assertEquals("520", text(screen, R.id.txt_my_midou));
    }

    @Test
    public void sharesTheRoomThroughTheChooser() {
        ((YChatApplication) RuntimeEnvironment.getApplication()).setUserid(7);
        LivefinishActivity screen = finishShow(7);
        screen.findViewById(R.id.btn_live_end_share).performClick();

        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // createChooser wraps the ACTION_SEND intent in EXTRA_INTENT; its text is the share text
        // and the url joined by a space.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(screen.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("我在直播，快来看 https://www.live-site.example/7", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void homeButtonClosesTheScreen() {
        LivefinishActivity screen = finishShow(1);
        screen.findViewById(R.id.btn_new_goto_home).performClick();
        assertTrue(screen.isFinishing());
    }
}
