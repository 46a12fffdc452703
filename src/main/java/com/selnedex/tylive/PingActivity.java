/*
 * Times one empty POST to the site's root through GetHttpTask and shows the elapsed milliseconds,
 * or a no-answer message when the task returns the empty string it gives on any IOException.
 */
package com.selnedex.tylive;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selnedex.tylive.task.GetHttpTask;
import com.selnedex.tylive.task.GetImageCodeTask;

// 测试服务器：请求首页并显示用了多少毫秒
public class PingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ping);
        final TextView pingTv = findViewById(R.id.txt_ping);
        // elapsedRealtime is unaffected by wall-clock changes, and it is taken before execute, so
        // the figure includes connecting and the handshake.
        final long start = SystemClock.elapsedRealtime();

        GetHttpTask task = new GetHttpTask(this);
        task.execute(new String[]{ "https://www.live-site.example/", "" });
        task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {

            @Override
            public void onGetCode(String result) {
                // A server that answers with an empty body is also shown as not responding.
                if (result.isEmpty()) {
                    pingTv.setText("服务器无响应");
                } else {
                    // A start of 1000 and a callback at 1240 show 240 ms.
                    pingTv.setText("服务器响应时间：" + (SystemClock.elapsedRealtime() - start) + " ms");
                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
    }
}
