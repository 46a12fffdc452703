/*
 * Only holds the callback interface through which GetHttpTask delivers its text result.
 */
package com.selnedex.tylive.task;

import android.graphics.Bitmap;

public class GetImageCodeTask {

    // 请求结果的回调：文本结果或图片验证码
    public interface OnImageCodeListener {
        void onGetCode(String result);

        void onGetBitmap(Bitmap bitmap);
    }
}
