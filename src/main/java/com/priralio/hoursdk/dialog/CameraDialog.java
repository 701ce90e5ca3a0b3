/*
 * Shows a full-screen consent screen that the back key cannot dismiss, shown before face
 * verification. onCreate sizes the window to the display, locks the activity's orientation, and
 * loads the face-service agreement into a WebView with JavaScript and DOM storage on. Tapping the
 * agreement link hides ll_view and shows ll_bot, and the back image reverses this. Pressing verify
 * requires the consent box to be ticked and then calls PrefManager.setOneFace. It then replaces
 * this dialog with a FaceDialog built from the same arguments, whose three outcomes are forwarded
 * unchanged to this dialog's listener.
 */
package com.priralio.hoursdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;

import com.priralio.hoursdk.Bean.ValidateModel;
import com.priralio.hoursdk.R;
import com.priralio.hoursdk.Utils.PrefManager;

/**
 * 请求打开相机的提示
 */
public class CameraDialog extends AppCompatDialog {
    private LinearLayout mLlYsxy;
    private TextView mTvYsxy;
    private ImageView mImgBlck;
    private WebView mWebview;
    private LinearLayout mLlBot;
    private LinearLayout mLlView;
    private CheckBox mCkType;
    private TextView mBtnVerify;
    private OnListener mOnListener;
    /**
     * This and the following string fields are only handed on to FaceDialog; this dialog never
     * reads them itself.
     */
    private ValidateModel.DataDTO mConfigBean;
    private Activity mActivity;
    private String mHalfway = "";
    private String mExpireNum;
    private String mStudyInfoId;
    private String mId;
    private String mPlayType;
    private String mOneTotwo;

    public CameraDialog(final Activity activity, String oneTotwo, String halfway, ValidateModel.DataDTO
            configBean, String id, String expireNum, String playType, String studyInfoId, OnListener listener) {
        super(activity);
        mActivity = activity;
        mOnListener = listener;
        mConfigBean = configBean;
        mHalfway = halfway;
        mExpireNum = expireNum;
        mStudyInfoId = studyInfoId;
        mId = id;
        mPlayType = playType;
        mOneTotwo = oneTotwo;
    }


    /**
     * Assigns no fields, so mActivity, mOnListener and the FaceDialog arguments stay null with
     * this constructor.
     */
    public CameraDialog(Context context, int theme) {
        super(context, theme);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_activity_camera);
        mCkType = findViewById(R.id.ck_type);
        mLlView = findViewById(R.id.ll_view);
        mImgBlck = findViewById(R.id.img_blck);
        mLlBot = findViewById(R.id.ll_bot);
        mWebview = findViewById(R.id.webview);
        mBtnVerify = findViewById(R.id.btn_verify);
        mLlYsxy = findViewById(R.id.ll_ysxy);
        mTvYsxy = findViewById(R.id.tv_ysxy);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // With cancel disabled, the back key and outside taps do nothing, so only the verify path
        // dismisses the dialog.
        setCancelable(false);
        Display display = getWindow().getWindowManager().getDefaultDisplay();//获取屏幕宽、高用
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();//获取对话框当前的参数值
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;
        // The factor 1.0 keeps the full display size; a 1080 by 2340 display gives a 1080 by 2340
        // window.
        layoutParams.width = (int) (screenWidth * 1.0);//宽度为屏幕宽度
        layoutParams.height = (int) (screenHeight * 1.0);//高度为屏幕高度
        getWindow().setAttributes(layoutParams);// 设置生效
        // The activity is held at its current rotation while the dialog is shown.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        //设置支持javascript脚本，要不然有的功能不能使用
        WebSettings webSettings = mWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);//这个是允许Webview 使用localStorage.setItem方法存取数据的
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This lets the https page load http resources. The method only exists from API 21,
            // hence the version check.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW); //注意兼容性
        }


        mWebview.loadUrl("https://h5.example/agreement/faceService");


        mTvYsxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the agreement panel; the back image restores the main view.
                mLlView.setVisibility(View.GONE);
                mLlBot.setVisibility(View.VISIBLE);
            }
        });
        mImgBlck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLlView.setVisibility(View.VISIBLE);
                mLlBot.setVisibility(View.GONE);
            }
        });

        mTvYsxy.setText(Html.fromHtml("<font color='#4674F6'>《人脸服务协议》</font>"));
        mBtnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens beyond the toast until the consent box is ticked.
                if (!mCkType.isChecked()) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), "请同意《人脸服务协议》", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                // The call is made before FaceDialog is built, so it has already happened by the
                // time face verification starts.
                PrefManager.instance().setOneFace();
                // FaceDialog gets mActivity as its context, not this dialog, so it stays usable
                // after the dismiss below.
                FaceDialog dialog = new FaceDialog(mActivity, mOneTotwo, mHalfway, mConfigBean, mId, mExpireNum,
                        mPlayType, mStudyInfoId, new FaceDialog.OnListener() {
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
                // Dismissing before show leaves only FaceDialog on screen.
                dismiss();
                dialog.show();
            }
        });
    }


    /**
     * Receives whichever outcome FaceDialog reports: success, expiry or cancel.
     */
    public interface OnListener {
        void onSuccess();

        void onExpire();

        void onCancel();
    }

}
