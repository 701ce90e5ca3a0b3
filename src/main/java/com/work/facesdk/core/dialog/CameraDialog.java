/*
 * Shows a full-screen, non-cancelable consent dialog that loads the face service agreement into a
 * WebView and requires a ticked checkbox before face verification starts. onCreate configures the
 * WebView and the window size, then wires three clicks. The agreement link swaps ll_view out for
 * ll_bot, the back image swaps them back, and the verify button checks consent. On consent it
 * records the event via PrefManager and builds a FaceDialog from the constructor arguments, with
 * callbacks that forward to this dialog's listener. It then dismisses itself and shows the
 * FaceDialog.
 */
package com.work.facesdk.core.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.work.facesdk.core.Bean.ValidateModel;
import com.work.facesdk.core.Utils.PrefManager;
import com.work.facesdk.core.listener.DialogBaseListener;
import com.work.facesdk.uni.R;

import java.lang.reflect.Method;

public class CameraDialog extends JJBBaseDialog {

    private CheckBox mCkType;
    private LinearLayout mLlView;
    private ImageView mImgBlck;
    private LinearLayout mLlBot;
    private WebView mWebview;
    /**
     * Host activity; it posts the consent toast and becomes the FaceDialog's parent.
     */
    private Activity mActivity;
    /**
     * Passed to FaceDialog unchanged; the empty-string default remains only when the theme
     * constructor is used.
     */
    private String mHalfway = "";
    private TextView mTvYsxy;
    private TextView mBtnVerify;
    /**
     * Receives FaceDialog's success, expire and cancel outcomes; this dialog raises none of its
     * own.
     */
    private OnListener mOnListener;
    private String mPlayType;
    private String mId;
    private String mExpireNum;
    private ValidateModel.DataDTO mConfigBean;
    private String mStudyInfoId;
    private String mOneTotwo;

    /**
     * Takes its arguments in the same order as FaceDialog's constructor, and onCreate forwards
     * them in that order.
     */
    public CameraDialog(Activity mActivity, String oneTotwo, String mHalfway, ValidateModel.DataDTO configBean,
                        String mId, String mExpireNum, String mPlayType, String studyInfoId,
                        OnListener listener) {
        super(mActivity);
        this.mActivity = mActivity;
        this.mOnListener = listener;
        this.mConfigBean = configBean;
        this.mHalfway = mHalfway;
        this.mExpireNum = mExpireNum;
        this.mStudyInfoId = studyInfoId;
        this.mId = mId;
        this.mPlayType = mPlayType;
        this.mOneTotwo = oneTotwo;
    }

    /**
     * Sets none of the fields the other constructor fills, so the activity, listener and config
     * stay null.
     */
    public CameraDialog(Context context, int theme) {

        super(context, theme);
    }

    boolean isLand = true;
    private LinearLayout mLlYsxy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jjb_sdk_activity_camera);

        mCkType = findViewById(R.id.ck_type);
        mLlView = findViewById(R.id.ll_view);
        mImgBlck = findViewById(R.id.img_blck);
        mLlBot = findViewById(R.id.ll_bot);

        mWebview = findViewById(R.id.webview);


        WebSettings webSettings = mWebview.getSettings();
        // JavaScript and DOM storage are enabled so pages relying on scripts and localStorage can
        // run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);// 开启 DOM storage API 功能
        webSettings.setBuiltInZoomControls(false);//屏蔽缩放控件
        //设置混合内容请求模式: 总是允许https和http
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // 宿主为可调试包时，反射执行 setWebContentsDebuggingEnabled，开启 WebView 调试
        try {
            // Any lookup or invoke failure is swallowed by the empty catch, leaving debugging at
            // its default and letting onCreate continue.
            Class webViewClass = Class.forName("android.webkit.WebView");
            Method method = webViewClass.getMethod("setWebContentsDebuggingEnabled", boolean.class);
            if (method != null && (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                method.setAccessible(true);
                method.invoke(null, true);
            }
        } catch (Exception e) {
        }
        mWebview.setFocusable(true);
        mWebview.setDrawingCacheEnabled(true);
        mWebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // The superclass call runs first, then the request is answered with allow=false
                // and retain=false, so the refusal is not remembered and the page may ask again.
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                //协议页面无需定位，不授予定位权限
                callback.invoke(origin, false, false);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                //在这里你可以做一些关于进度条的操作

            }
        });
        mWebview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //非 http(s) 链接交给 WebView 默认处理，http(s) 链接在当前 WebView 中打开
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    // Returning false lets WebView proceed with the load itself.
                    return false;
                }
                view.loadUrl(url);
                return true;
            }

            // Cancelling aborts the load, so a page with a certificate problem is not shown.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书错误时挂起连接
                handler.cancel();
            }
        });
        mWebview.loadUrl("https://h5.vendor.example/agreement/faceService");

        // Opaque white background, unlike the card and code dialogs, which use a transparent one.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setCancelable(false);// 不能取消弹框
        // Both factors are 1.0, so a reported size of 1080x2340 gives a dialog width of 1080 and
        // height of 2340.
        Display d = getWindow().getWindowManager().getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        Point size = new Point();
        d.getSize(size);
        p.width = (int) (size.x * 1.0);    //宽度设置为当前手机屏幕的宽度
        p.height = (int) (size.y * 1.0);
        getWindow().setAttributes(p);     //设置生效

        mBtnVerify = findViewById(R.id.btn_verify);
        mLlYsxy = findViewById(R.id.ll_ysxy);
        mTvYsxy = findViewById(R.id.tv_ysxy);
        // After either click exactly one of ll_view and ll_bot is visible; this one shows ll_bot
        // and the back image below shows ll_view again.
        mTvYsxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLlView.setVisibility(View.GONE);
                mLlBot.setVisibility(View.VISIBLE);
            }
        });
        mImgBlck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLlView.setVisibility(View.VISIBLE);
                mLlBot.setVisibility(View.GONE);
            }
        });
        // The link text is built from HTML so it renders in the blue font color.
        mTvYsxy.setText(Html.fromHtml("<font color='#4674F6'>《人脸服务协议》</font>"));
        mBtnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the checkbox ticked, only a toast appears and the dialog stays open. The
                // click already runs on the UI thread, so runOnUiThread executes the toast
                // immediately.
                if (!mCkType.isChecked()) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), "请先同意《人脸服务协议》", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                // Recorded through PrefManager before the face dialog is created.
                PrefManager.instance().setOneFace();
                // Each FaceDialog outcome is passed one-to-one to this dialog's listener, so
                // callers receive it as this dialog's result.
                FaceDialog dialog = new FaceDialog(mActivity, mOneTotwo, mHalfway, mConfigBean, mId, mExpireNum, mPlayType, mStudyInfoId, new FaceDialog.OnListener() {
                    @Override
                    public void onSuccess() {
                        mOnListener.onSuccess();
                    }

                    @Override
                    public void onExpire() {
                        mOnListener.onExpire();
                    }

                    @Override
                    public void onCancel() {
                        mOnListener.onCancel();
                    }
                });
                // This dialog is dismissed before the FaceDialog is shown, so only one of the two
                // is on screen.
                dismiss();
                dialog.show();
            }
        });

    }

    /**
     * Adds nothing to DialogBaseListener; onSuccess, onExpire and onCancel come from there, as the
     * forwarding above shows.
     */
    public interface OnListener extends DialogBaseListener {
    }
}
