/*
 * Dialog that shows a title and an HTML message in a WebView, with one confirm button. The title
 * is wrapped in a centered bold paragraph and the message is appended unchanged. Clicking the
 * button calls the listener's onSuccess and then dismisses the dialog. onCancel and onUpImg are
 * never called here.
 */
package com.work.facesdk.core.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.work.facesdk.uni.R;

public class WebDialog extends JJBBaseOldDialog {
    private Activity mActivity;
    private OnListener mOnListener;
    private String mtitle;
    private String mMessage;
    private TextView mBtnConmon;
    private WebView mWebview;

    public WebDialog(Activity mActivity, String title, String message, OnListener onListener) {
        super(mActivity);
        this.mActivity = mActivity;
        this.mMessage = message;
        this.mtitle = title;
        this.mOnListener = onListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jjb_sdk_layout_web);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 设置点击外部不消失
        setCancelable(false);
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Point size = new Point();
        display.getSize(size);
        // Width is 90% of the display, e.g. 1080 px gives 972; the height stays as the layout sets
        // it.
        lp.width = (int) (size.x * 0.9);
        getWindow().setAttributes(lp);
        mWebview = findViewById(R.id.webview);
        mBtnConmon = findViewById(R.id.btn_conmon);

        WebSettings settings = mWebview.getSettings();
        // 支持文件操作
        settings.setAllowFileAccess(true);
        // 支持定位
        settings.setGeolocationEnabled(true);
        // 支持javascript
        settings.setJavaScriptEnabled(true);
        // 自动加载图片
        settings.setLoadsImagesAutomatically(true);

        settings.setDomStorageEnabled(true);
        // mtitle and mMessage are concatenated as raw HTML, so any markup inside them is rendered.
        String web="<div><p style=\"text-align: center; font-weight: 600; font-size: 16px;\">"+mtitle+"</p></div>";
        web=web+mMessage;
        // A null base URL means relative links and resources in the message have no base to
        // resolve against.
        mWebview.loadDataWithBaseURL(null,web, "text/html", "utf-8", null);
        mBtnConmon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onSuccess runs before dismiss, so the listener sees the dialog still showing.
                mOnListener.onSuccess();
                WebDialog.this.dismiss();
            }
        });
    }

    //回调接口
    public interface OnListener {
        void onCancel();

        void onSuccess();

        /**
         * Returns a String, unlike the other two callbacks; it is not called anywhere in this
         * dialog.
         */
        String onUpImg();
    }
}
