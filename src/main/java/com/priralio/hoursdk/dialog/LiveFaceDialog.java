/*
 * Runs a full-screen live face check in a WebView and turns its outcome into listener calls.
 * getLiveToken asks the backend for a token and loads the face page with it, along with success
 * and fail redirect URLs. When the page navigates to either redirect, putLive reports it to the
 * callback endpoint. With a config bean, commintData then sends a validation report, and
 * preStatusEnum decides which listener method fires. tokenBean is set only by the token response
 * and is read by URL matching and putLive, so both rely on that response arriving first. An
 * optional countdown ends the check as EXPIRE if no result comes in time.
 */
package com.priralio.hoursdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.priralio.hoursdk.Bean.LiveFaceBean;
import com.priralio.hoursdk.Bean.LiveTokenBean;
import com.priralio.hoursdk.Bean.PostValidateModel;
import com.priralio.hoursdk.Bean.ValidateModel;
import com.priralio.hoursdk.R;
import com.priralio.hoursdk.Utils.LocationUtils;
import com.priralio.hoursdk.http.BaseUrl;
import com.priralio.hoursdk.http.HttpUtils;
import com.priralio.hoursdk.http.OnResponseListener;

import java.lang.reflect.Method;

public class LiveFaceDialog extends AppCompatDialog {
    private static final String FACE_PAGE_URL = "https://brain.baidu.com/face/print/statement/statement";
    private WebView mWebview;
    private OnListener mOnListener;
    private Activity mActivity;
    private LiveTokenBean tokenBean;
    private String mId;
    private ValidateModel.DataDTO mConfigBean;
    private CountDownTimer baiduTimer;
    private String mExpireNum;
    private String mPlayType;
    private String mStudyInfoId;
    /**
     * Holds "PASS", "NOPASS" or "EXPIRE". It starts as PASS and is overwritten by putLive or by
     * the timer before commintData reports it.
     */
    private String preStatusEnum = "PASS";
    private String mOneTotwo;

    /**
     * When configBeans is non-null, expireNum must parse as an integer, because onCreate parses it
     * to decide whether to start the timer.
     */
    public LiveFaceDialog(Activity context, String oneTotwo, ValidateModel.DataDTO configBeans, String id, String expireNum, String playType, String studyInfoId, OnListener onListener) {
        super(context);
        mActivity = context;
        mOnListener = onListener;
        mId = id;
        mConfigBean = configBeans;
        mExpireNum = expireNum;
        mPlayType = playType;
        mStudyInfoId = studyInfoId;
        mOneTotwo = oneTotwo;
    }

    /**
     * Sets none of the session fields, so the activity, listener, ids and config all stay null.
     */
    public LiveFaceDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_dialog_live_face);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Back presses and outside taps cannot close the dialog; only the listener paths below
        // call dismiss.
        this.setCancelable(false);
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        Point size = new Point();
        d.getSize(size);
        // A factor of 1.0 makes the window exactly the display size in both directions.
        p.width = (int) (size.x * 1.0);
        p.height = (int) (size.y * 1.0);
        getWindow().setAttributes(p);

        mWebview = this.findViewById(R.id.webview);

        WebSettings ws = mWebview.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        //隐藏原生的缩放控件
        ws.setBuiltInZoomControls(false);
        // Lets the face page's scripts open new windows.
        ws.setSupportMultipleWindows(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        } else {
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Web content debugging is switched on only when the host app is built debuggable, and it
        // is reached through reflection. Any exception is swallowed, which leaves debugging off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //宿主为可调试包时，开启 Web Contents Debugging 功能
            try {
                Class cls = Class.forName("android.webkit.WebView");
                Method method = cls.getMethod("setWebContentsDebuggingEnabled", boolean.class);
                if (method != null && (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    method.setAccessible(true);
                    method.invoke(null, true);
                }
            } catch (Exception e) {
            }
        }
        mWebview.setFocusable(true);
        mWebview.setDrawingCacheEnabled(true);
        mWebview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWebview.setWebChromeClient(mWebChromeClient);
        //设置不用系统浏览器打开,直接显示在当前Webview
        //设置WebViewClient类
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http and https URLs are loaded into this same WebView and reported as handled.
                // Any other scheme returns false, so the WebView deals with it itself.
                if (url.startsWith("http://") || url.startsWith("https://")) {//加载的url是http/https协议地址
                    view.loadUrl(url);
                    // The match uses exact string equality with the token's URLs, so a redirect
                    // with extra query text does not count. Each load of a matching URL calls
                    // putLive again.
                    if (url.equals(tokenBean.getData().getSuccessUrl()) || url.equals(tokenBean.getData().getFailUrl())) {
                        putLive(url);
                    }
                    return true;
                }
                return false;//处理非http和https开头的url
            }

            /**
             * 证书校验失败时拒绝加载
             */
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // Cancelling stops the load of any page whose certificate fails verification.
                handler.cancel();
            }
        });
        // The token request starts as soon as the view is built; the face page cannot load until
        // it answers.
        getLiveToken(mId);

        if (mConfigBean != null && Integer.parseInt(mExpireNum) > 0) {
            // Appending "000" turns seconds into milliseconds: an expireNum of "30" becomes 30000
            // ms. The timer only runs with a config bean and a positive count.
            baiduTimer = new CountDownTimer(Integer.parseInt(mExpireNum+ "000"), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // A NOPASS already recorded is kept, so expiry only replaces PASS.
                    if (!"NOPASS".equals(preStatusEnum)) {
                        preStatusEnum = "EXPIRE";
                    }
                    commintData();
                }
            }.start();
        }
    }

    /**
     * 获取人脸识别token
     */
    private void getLiveToken(String id) {
        LiveFaceBean liveBean = new LiveFaceBean();
        // The config bean's id takes precedence over the id argument.
        if (mConfigBean != null) {
            liveBean.setId(mConfigBean.getId());
        } else {
            liveBean.setId(id);
        }
        liveBean.setStudyInfoId(mStudyInfoId);
        HttpUtils.postRequest(
                mActivity,
                "NOFACE",
                BaseUrl.HourUrl + "/sdk/newversions/faces/living-body/mobile/token",
                JSONObject.toJSONString(liveBean),
                true,
                new OnResponseListener() {
                    @Override
                    public void onSuccess(String result) {
                        // The response is parsed on the callback's thread, but the WebView is only
                        // touched inside runOnUiThread.
                        tokenBean = JSON.parseObject(result, LiveTokenBean.class);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Uri.encode keeps each redirect URL intact as a single query
                                // value on the face page URL.
                                mWebview.loadUrl(FACE_PAGE_URL + "?token=" + tokenBean.getData().getToken() + "&successUrl=" + Uri.encode(tokenBean.getData().getSuccessUrl()) + "&failedUrl=" + Uri.encode(tokenBean.getData().getFailUrl()));
                            }
                        });
                    }

                    @Override
                    public void onError(String errorMsg) {
                        System.out.println("请求失败：" + errorMsg);
                        // Without a timer, a token failure closes the dialog with onCancel. With a
                        // timer running, the dialog stays open until expiry triggers commintData.
                        if (baiduTimer == null) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mOnListener.onCancel();
                                    dismiss();
                                }
                            });
                        }
                    }
                }
        );
    }

    private void putLive(final String url) {
        // Stopping the timer keeps expiry from also calling commintData once a result has arrived.
        if (baiduTimer != null) {
            baiduTimer.cancel();
        }
        LiveFaceBean liveBean = new LiveFaceBean();
        // The callback is keyed by the resultId returned with the token, not by the dialog's own
        // id.
        liveBean.setId(tokenBean.getData().getResultId());
        HttpUtils.postRequest(
                mActivity,
                "NOFACE",
                BaseUrl.HourUrl + "/sdk/newversions/faces/living-body/callback",
                JSONObject.toJSONString(liveBean),
                true,
                new OnResponseListener() {
                    @Override
                    public void onSuccess(String result) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The outcome comes only from which redirect URL was hit; the
                                // callback's response body is not read.
                                if (url.equals(tokenBean.getData().getSuccessUrl())) {
                                    preStatusEnum = "PASS";
                                } else {
                                    preStatusEnum = "NOPASS";
                                }
                                // With a config bean, commintData chooses the listener method.
                                // Without one, the listener is told directly and the dialog
                                // closes.
                                if (mConfigBean != null) {
                                    commintData();
                                } else {
                                    if (url.equals(tokenBean.getData().getSuccessUrl())) {
                                        mOnListener.onSuccess();
                                    } else {
                                        mOnListener.onCancel();
                                    }
                                    dismiss();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(String errorMsg) {
                        System.out.println("请求失败：" + errorMsg);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failed callback request is treated the same as a failed face
                                // check.
                                preStatusEnum = "NOPASS";
                                if (mConfigBean != null) {
                                    commintData();
                                } else {
                                    mOnListener.onCancel();
                                    dismiss();
                                }
                            }
                        });
                    }
                }
        );
    }

    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            // Alerts are confirmed at once, so no native alert dialog is shown.
            result.confirm();
            return true;
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            // Every requested resource is granted, but only to the face page's origin; all other
            // origins are denied. Below Lollipop nothing is done.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (isFacePageOrigin(request.getOrigin())) {
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
            }
        }
    };

    private static boolean isFacePageOrigin(Uri origin) {
        if (origin == null || !"https".equalsIgnoreCase(origin.getScheme())) {
            return false;
        }
        String host = Uri.parse(FACE_PAGE_URL).getHost();
        return host != null && host.equalsIgnoreCase(origin.getHost());
    }

    /**
     * onCancel has an empty default, so implementers need only supply onSuccess and onExpire.
     */
    public interface OnListener {
        void onSuccess();

        default void onCancel() {
        }

        void onExpire();
    }

    /**
     * 发送人脸检测结果到后台进行验证
     */
    private void commintData() {
        PostValidateModel postValidateModel = new PostValidateModel();
        postValidateModel.setId(mId);
        postValidateModel.setStudyInfoId(mStudyInfoId);
        postValidateModel.setPreStatusEnum(preStatusEnum);
        postValidateModel.setProgress(mConfigBean.getProgress());
        // Coordinates are added only when a latitude is available; otherwise the report goes out
        // without location.
        if (LocationUtils.getLoation(mActivity).getLatitude() != null) {
            postValidateModel.setLatitude(LocationUtils.getLoation(mActivity).getLatitude());
            postValidateModel.setLongitude(LocationUtils.getLoation(mActivity).getLongitude());
        }

        HttpUtils.postRequest(
                mActivity,
                "NOFACE",
                BaseUrl.HourUrl + "/sdk/newversions/studyinfos/validate-report",
                JSONObject.toJSONString(postValidateModel),
                true,
                new OnResponseListener() {
                    @Override
                    public void onSuccess(String result) {
                        // For LIVE play, a failed or expired status gives onCancel and anything
                        // else gives onSuccess. For other play types, a failure gives onCancel
                        // when mOneTotwo is "two" and onExpire otherwise. The listener is called
                        // straight from the response callback, while dismissal is posted to the UI
                        // thread.
                        if ("LIVE".equals(mPlayType)) {
                            if ("NOPASS".equals(preStatusEnum) || "EXPIRE".equals(preStatusEnum)) {
                                mOnListener.onCancel();
                            } else {
                                mOnListener.onSuccess();
                            }
                        } else {
                            if ("EXPIRE".equals(preStatusEnum) || "NOPASS".equals(preStatusEnum)) {
                                if ("two".equals(mOneTotwo)) {
                                    mOnListener.onCancel();
                                } else {
                                    mOnListener.onExpire();
                                }

                            } else {
                                mOnListener.onSuccess();
                            }
                        }
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Cancelling here stops a still-running timer from sending a
                                // second report after the dialog closes.
                                if (baiduTimer != null) {
                                    baiduTimer.cancel();
                                }
                                dismiss();
                            }
                        });

                    }

                    @Override
                    public void onError(String errorMsg) {
                        System.out.println("请求失败：" + errorMsg);
                        // A failed report ends with onCancel whatever the face result was.
                        mOnListener.onCancel();
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (baiduTimer != null) {
                                    baiduTimer.cancel();
                                }
                                dismiss();
                            }
                        });
                    }
                }
        );
    }
}
