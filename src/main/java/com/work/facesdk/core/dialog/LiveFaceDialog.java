/*
 * Full-screen liveness-check dialog that hosts a web page in a WebView. It first posts for a token
 * and loads the page with that token and the success and fail return URLs. When the page navigates
 * to one of those URLs, putLive posts the result id back and sets preStatusEnum. With a config
 * bean the outcome, or an expiry from the optional countdown, is reported through commintData;
 * without one the listener is called and the dialog closes. Network callbacks switch to the UI
 * thread before touching the view, the listener or the status field.
 */
package com.work.facesdk.core.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.work.facesdk.core.Bean.LiveFaceBean;
import com.work.facesdk.core.Bean.LiveTokenBean;
import com.work.facesdk.core.Bean.PostValidateModel;
import com.work.facesdk.core.Bean.ValidateModel;
import com.work.facesdk.core.JJBHourMonitorSDK;
import com.work.facesdk.core.Utils.LocationUtils;
import com.work.facesdk.core.http.HttpUtils;
import com.work.facesdk.core.http.OnResponseListener;
import com.work.facesdk.core.listener.DialogBaseListener;
import com.work.facesdk.uni.R;

import java.lang.reflect.Method;

public class LiveFaceDialog extends JJBBaseDialog {
    /**
     * Used both as the page loaded with the token query and as the only origin whose WebView
     * permission requests are granted.
     */
    private static final String LIVE_FACE_URL = "https://brain.baidu.com/face/print/statement/statement";
    private Activity mActivity;
    private OnListener mOnListener;
    private String mId;
    private ValidateModel.DataDTO mConfigBean;
    private String mExpireNum;
    private String mPlayType;
    private String mStudyInfoId;
    private WebView mWebview;
    private LiveTokenBean tokenBean;
    /**
     * Status sent with the report: PASS or NOPASS from the callback result, or EXPIRE when the
     * countdown ends first.
     */
    private String preStatusEnum = "PASS";
    private Gson gson = new Gson();
    /**
     * Created only when a config bean is present and the expire count is positive. Its presence
     * also tells the token error path to leave the dialog open.
     */
    private CountDownTimer baiduTimer;
    private String isToust1 = "0";
    private String isToust2 = "0";
    private String mOneTotwo;

    public LiveFaceDialog(Activity mActivity, String mOneTotwo, ValidateModel.DataDTO mConfigBean, String mId, String mExpireNum, String mPlayType, String mStudyInfoId, OnListener listener) {
        super(mActivity);
        this.mActivity = mActivity;
        this.mOnListener = listener;
        this.mId = mId;
        this.mConfigBean = mConfigBean;
        this.mExpireNum = mExpireNum;
        this.mPlayType = mPlayType;
        this.mStudyInfoId = mStudyInfoId;
        this.mOneTotwo = mOneTotwo;
    }

    public LiveFaceDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jjb_sdk_dialog_live_face);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // 设置点击外部不消失
        setCancelable(false);
        // Sizes the window to the full display size; the factor 1.0 keeps width and height equal
        // to the screen's.
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Point size = new Point();
        display.getSize(size);
        lp.width = (int) (size.x * 1.0);
        lp.height = (int) (size.y * 1.0);
        getWindow().setAttributes(lp);

        mWebview = findViewById(R.id.webview);
        WebSettings webSetting = mWebview.getSettings();

        /*运行混合模式 WebView*/
        webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        /*宿主为可调试包时，反射让其弹出调试*/
        try {
            // Enables remote WebView debugging through reflection, and only when the host app is
            // debuggable. The method is static, so it is invoked on null. Any exception is
            // ignored, which leaves debugging off.
            Class<?> clazz = Class.forName("android.webkit.WebView");
            Method method = clazz.getMethod("setWebContentsDebuggingEnabled", Boolean.TYPE);
            if (method != null && (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                method.setAccessible(true);
                method.invoke(null, true);
            }
        } catch (Exception e) {

        }
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setSupportMultipleWindows(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebview.setFocusable(true);
        mWebview.setDrawingCacheEnabled(true);
        mWebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebview.setWebChromeClient(mWebChromeClient);
        mWebview.setWebViewClient(new WebViewClient() {
            /* 在本页打开 */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Non-http(s) schemes return false, so the WebView handles them itself instead of
                // this client.
                if (!(url.startsWith("http://") || url.startsWith("https://"))) {
                    return false;
                }
                // Web links stay in this WebView. Reaching the success URL or the fail URL from
                // the token starts the result callback.
                view.loadUrl(url);
                if (url.equals(tokenBean.getData().getSuccessUrl()) || url.equals(tokenBean.getData().getFailUrl()))
                    putLive(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Cancelling aborts the load on any certificate error instead of proceeding.
                sslErrorHandler.cancel();
            }
        });

        // Asynchronous: the page loads only after the token response arrives, so the dialog is
        // blank until then.
        getLiveToken(mId);

        if (mConfigBean != null && Integer.parseInt(mExpireNum) > 0) {
            // Appending "000" turns seconds into milliseconds, e.g. mExpireNum "30" gives 30000
            // ms. mExpireNum must parse as an integer, or parseInt throws.
            baiduTimer = new CountDownTimer(Integer.parseInt(mExpireNum + "000"), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    Log.e("baiduTimer活体", mExpireNum + "------");
                }

                @Override
                public void onFinish() {
                    // An earlier NOPASS is kept; PASS becomes EXPIRE before the report is sent.
                    if (!"NOPASS".equals(preStatusEnum))//未过
                        preStatusEnum = "EXPIRE";
                    commintData();
                }
            }.start();
        }
    }

    private WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Alerts are confirmed at once, so the page never waits on a native alert box.
            result.confirm();
            return true;
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            // Grants every requested resource, such as the camera, only to the liveness page's
            // origin; any other origin is denied.
            if (isLiveFaceOrigin(request.getOrigin())) {
                request.grant(request.getResources());
            } else {
                request.deny();
            }
        }
    };

    private static boolean isLiveFaceOrigin(Uri origin) {
        if (origin == null) {
            return false;
        }
        Uri live = Uri.parse(LIVE_FACE_URL);
        return live.getScheme().equalsIgnoreCase(origin.getScheme())
                && live.getHost().equalsIgnoreCase(origin.getHost())
                && live.getPort() == origin.getPort();
    }

    /**
     * 获取活体token
     *
     * @param id 未配置时使用的 id
     */
    private void getLiveToken(String id) {
        LiveFaceBean bean = new LiveFaceBean();
        // A config bean's id takes precedence over the passed id.
        if (mConfigBean == null) {
            bean.setId(id);
        } else {
            bean.setId(mConfigBean.getId());
        }
        bean.setStudyInfoId(mStudyInfoId);

        HttpUtils.postRequest(mActivity, "NOFACE", "/sdk/newversions/faces/living-body/mobile/token", gson.toJson(bean), true, new OnResponseListener() {
            @Override
            public void onSuccess(String data) {
                tokenBean = gson.fromJson(data, LiveTokenBean.class);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The return URLs are encoded so their own "?" and "&" stay inside their
                        // parameter values, e.g. "a?b=1" becomes "a%3Fb%3D1".
                        mWebview.loadUrl(LIVE_FACE_URL + "?token=" + tokenBean.getData().getToken() + "&successUrl=" + Uri.encode(tokenBean.getData().getSuccessUrl()) + "&failedUrl=" + Uri.encode(tokenBean.getData().getFailUrl()));
                    }
                });
            }

            @Override
            public void onError(String error) {
                System.out.println("请求失败：" + error);
                // With a timer running, expiry will still report a result, so the dialog is only
                // closed when no timer exists.
                if (baiduTimer == null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mOnListener.onCancel();
                            LiveFaceDialog.this.dismiss();
                        }
                    });
                }
            }
        });
    }

    private void putLive(String url) {
        // Stops the countdown so it cannot also report EXPIRE after this result.
        if (baiduTimer != null) {
            baiduTimer.cancel();
        }
        LiveFaceBean bean = new LiveFaceBean();
        bean.setId(tokenBean.getData().getResultId());

        HttpUtils.postRequest(mActivity, "NOFACE", "/sdk/newversions/faces/living-body/callback", gson.toJson(bean), true, new OnResponseListener() {
            @Override
            public void onSuccess(String data) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The status comes from which return URL was hit.
                        if (url.equals(tokenBean.getData().getSuccessUrl())) {
                            preStatusEnum = "PASS";
                        } else {
                            preStatusEnum = "NOPASS";
                        }
                        // With a config bean, the result goes out as a report; without one, the
                        // listener gets onSuccess or onCancel directly.
                        if (mConfigBean != null) {
                            commintData();
                        } else {
                            if (url.equals(tokenBean.getData().getSuccessUrl())) {
                                mOnListener.onSuccess();
                            } else {
                                mOnListener.onCancel();
                            }
                            LiveFaceDialog.this.dismiss();
                        }
                    }
                });

            }

            @Override
            public void onError(String error) {
                System.out.println("请求失败：" + error);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed callback request counts as NOPASS whichever URL was reached.
                        preStatusEnum = "NOPASS";
                        if (mConfigBean != null) {
                            commintData();
                        } else {
                            mOnListener.onCancel();
                            LiveFaceDialog.this.dismiss();
                        }
                    }
                });
            }
        });
    }

    /**
     * Requires a non-null mConfigBean for getProgress. Both callers ensure it: the timer only
     * exists with a config, and putLive checks for one.
     */
    private void commintData() {
        PostValidateModel bean = new PostValidateModel();
        bean.setId(mId);
        bean.setStudyInfoId(mStudyInfoId);
        bean.setPreStatusEnum(preStatusEnum);
        bean.setProgress(mConfigBean.getProgress());
        // Location is fetched separately for each field. Longitude is only set when latitude is
        // non-null.
        if (LocationUtils.getLoation(mActivity).getLatitude() != null) {
            bean.setLatitude(LocationUtils.getLoation(mActivity).getLatitude());
            bean.setLongitude(LocationUtils.getLoation(mActivity).getLongitude());
        }
        // The dialog itself is handed over with the report, together with the listener.
        JJBHourMonitorSDK.getInstance().sendValidateReportForDialog(this, mOneTotwo, bean, mOnListener);
    }

    @Override
    public void dismiss() {
        // Cancelling here keeps the countdown from firing commintData after the dialog is gone.
        if (baiduTimer != null) {
            baiduTimer.cancel();
        }
        super.dismiss();
    }

    public interface OnListener extends DialogBaseListener {
    }
}
