/*
 * Shows title and loads url, and onCreateView reads both from the public fields, so the caller
 * sets them before the dialog is shown.
 */
package com.selnedex.tylive.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.selnedex.tylive.R;

// 带标题的网页对话框
public class WebViewDialog extends DialogFragment {
    public String url;
    public String title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment adds the returned view to its dialog itself.
        View view = inflater.inflate(R.layout.dialog_webview, container, false);
        TextView titleTv = view.findViewById(R.id.txt_title);
        titleTv.setText(title);
        WebView webView = view.findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient()); // 链接在对话框里打开
        webView.loadUrl(url);
        return view;
    }
}
