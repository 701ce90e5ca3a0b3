/*
 * Shows a modal dialog that renders a bold centered title above caller-supplied HTML in a WebView.
 * A single button calls the listener's onSuccess and then closes the dialog.
 */
package com.priralio.hoursdk.dialog;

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

import androidx.appcompat.app.AppCompatDialog;

import com.work.facesdk.uni.R;

public class WebDialog extends AppCompatDialog {
    private TextView mBtnConmon;
    private WebView mWebview;
    private Activity mActivity;
    private String mMessage;
    private String mtitle;
    private OnListener mOnListener;

    public WebDialog(Activity context, String title, String message, OnListener onListener) {
        super(context);
        mActivity = context;
        mMessage = message;
        mtitle = title;
        mOnListener = onListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jjb_sdk_layout_web);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog cannot be cancelled, so the button is its only way out.
        this.setCancelable(false);
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        Point size = new Point();
        d.getSize(size);
        // The width is set to 90% of the display width; the height is left as the layout gives it.
        p.width = (int) (size.x * 0.9);
        getWindow().setAttributes(p);

        mWebview = findViewById(R.id.webview);
        mBtnConmon = findViewById(R.id.btn_conmon);

        WebSettings webSettings = mWebview.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);

        StringBuffer stringBuffer = new StringBuffer();
        // The title and message are joined as raw HTML, so any markup in either one is rendered
        // rather than shown as text.
        stringBuffer.append("<div><p style=\"text-align: center; font-weight: 600; font-size: 16px;\">"+mtitle+"</p></div>");
        stringBuffer.append(mMessage);
        // With a null base URL, the HTML loads without any page origin of its own.
        mWebview.loadDataWithBaseURL(null, stringBuffer.toString(), "text/html", "utf-8", null);


        mBtnConmon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onSuccess runs before dismissal, so the listener is called while the dialog is
                // still showing.
                mOnListener.onSuccess();
                dismiss();
            }
        });
    }

    public interface OnListener {
        void onSuccess();

        void onCancel();

        String onUpImg();
    }

}
