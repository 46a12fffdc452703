/*
 * Runs PingActivity against a running LiveSite and then a stopped one, and checks both messages.
 */
package com.selnedex.tylive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PingActivityTest extends SiteTest {

    private static String ping() throws Exception {
        TextView result = Robolectric.buildActivity(PingActivity.class).setup().get().findViewById(R.id.txt_ping);
        // Waits for the text to leave the testing placeholder, for at most 200 polls of 50 ms.
        await(() -> !result.getText().toString().equals("正在测试服务器…"));
        return result.getText().toString();
    }

    @Test
    public void showsHowLongTheServerTookOrThatItDidNotAnswer() throws Exception {
        String answered = ping();
        assertTrue(answered, answered.matches("服务器响应时间：\\d+ ms"));

        // With nothing listening the connection fails, GetHttpTask gives "", and the screen
        // reports no answer.
        site.stop();
        try {
            assertEquals("服务器无响应", ping());
        } finally {
            // The site is restarted so that the @After stop in SiteTest finds it running.
            site.start();
        }
    }
}
