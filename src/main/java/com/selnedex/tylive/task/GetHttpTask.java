/*
 * execute needs the url first and then the form body; a missing or null entry throws outside the
 * IOException catch. The session cookie is one static value, read and replaced only by tasks whose
 * cookieFlag is true.
 */
package com.selnedex.tylive.task;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

// 在后台把参数POST到url，在主线程把返回的文本交给onGetCode（请求失败时为空串）
public class GetHttpTask extends AsyncTask<String, Void, String> {
    private static String cookie; // 保存的会话cookie

    public boolean cookieFlag = false; // 为true时带上并保存会话cookie
    private GetImageCodeTask.OnImageCodeListener listener;

    public GetHttpTask(Context context) {
    }

    public void setOnImageCodeListener(GetImageCodeTask.OnImageCodeListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Setting doOutput makes HttpURLConnection send a POST.
            conn.setDoOutput(true);
            if (cookieFlag && cookie != null) {
                conn.setRequestProperty("Cookie", cookie);
            }
            try (OutputStream out = conn.getOutputStream()) {
                out.write(params[1].getBytes(StandardCharsets.UTF_8));
            }
            // getHeaderField reads the response, and when several Set-Cookie headers are sent it
            // gives only the last one.
            String setCookie = conn.getHeaderField("Set-Cookie");
            if (cookieFlag && setCookie != null) {
                // Keeps name=value only, so "PHPSESSID=abc; path=/" becomes "PHPSESSID=abc".
                cookie = setCookie.split(";")[0];
            }
            // The \A delimiter makes next() return the whole body. An empty body gives "", and an
            // error status makes getInputStream throw, which also gives "".
            try (Scanner in = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                return in.hasNext() ? in.next() : "";
            }
        } catch (IOException e) {
            return "";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (listener != null) {
            listener.onGetCode(result);
        }
    }
}
