/*
 * Asks the user to type the last four digits of their ID card, optionally within a time limit, and
 * reports the result to the server. onCreate may start an Android CountDownTimer that refreshes
 * the prompt each second and submits when it runs out. The verify button compares the trimmed
 * input with the config's rule value and submits on a match. commintData posts the status, the
 * input and the location to the validate-report endpoint. It then maps the status, the play type
 * and the oneTotwo mode onto onSuccess, onExpire or onCancel and dismisses the dialog.
 */
package com.priralio.hoursdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;

import com.alibaba.fastjson.JSONObject;
import com.priralio.hoursdk.Bean.PostValidateModel;
import com.priralio.hoursdk.Bean.ValidateModel;
import com.priralio.hoursdk.R;
import com.priralio.hoursdk.Utils.LocationUtils;
import com.priralio.hoursdk.http.BaseUrl;
import com.priralio.hoursdk.http.HttpUtils;
import com.priralio.hoursdk.http.OnResponseListener;

/**
 * 身份证
 */
public class CommCardDialog extends AppCompatDialog {
    private OnListener mOnListener;
    private TextView mTvTime;
    private EditText mEdtIdca;
    private TextView mBtnVerify;
    private ValidateModel.DataDTO mConfigBean;
    private CountDownTimer timer;
    private Activity mActivity;
    private String mStudyInfoId;
    private String mExpireNum;
    private String mPlayType;
    private String mOneTotwo;
    /**
     * Starts as TO_BE_VERIFIED. Every verify click sets NOPASS before checking, so an empty or
     * wrong entry leaves NOPASS; the timer's finish then keeps it rather than writing EXPIRE.
     */
    private String preStatusEnum = "TO_BE_VERIFIED";//PASS/EXPIRE/NOPASS


    public CommCardDialog(Activity activity, String oneTotwo, ValidateModel.DataDTO configBean, String expireNum,
                          String studyinfoId, String playType, OnListener listener) {
        super(activity);
        mOnListener = listener;
        mConfigBean = configBean;
        mActivity = activity;
        mStudyInfoId = studyinfoId;
        mExpireNum = expireNum;
        mPlayType = playType;
        mOneTotwo = oneTotwo;
    }

    /**
     * Assigns no fields, so the listener, config, activity and timer limit stay null with this
     * constructor.
     */
    public CommCardDialog(Context context, int theme) {
        super(context, theme);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_dialog_card_view);
        mTvTime = findViewById(R.id.tv_time);
        mEdtIdca = findViewById(R.id.edt_idca);
        mBtnVerify = findViewById(R.id.btn_verify);
        mBtnVerify.setBackground(getContext().getResources().getDrawable(R.drawable.sdk_btn_bg));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With cancel disabled, the dialog only closes through commintData's success or error
        // path.
        setCancelable(false);
        //倒计时结束后自动提交
        if (mExpireNum != null && Integer.parseInt(mExpireNum) > 0) {
            // This runs only when mExpireNum is present and positive; otherwise only a correct
            // entry ever submits. Appending "000" turns seconds into milliseconds as text: "30"
            // becomes 30000. Any value above 2147483 pushes the string past int range, and
            // parseInt throws.
            timer = new CountDownTimer(Integer.parseInt(mExpireNum + "000"), 1000L) {
                @Override
                public void onTick(long l) {
                    // Integer division truncates, so 29999 ms remaining shows as 29.
                    mTvTime.setText(Html.fromHtml("为保证学习过程中是您本人在学习<br>请在<font color='#E34D59'>" + l / 1000 +
                            "</font>秒内<br>输入您的<font color='#4674F6'>身份证后四位</font>进行校验"));
                }

                @Override
                public void onFinish() {
                    // A failed attempt before the timeout is reported as NOPASS, not EXPIRE.
                    if (!"NOPASS".equals(preStatusEnum)) {
                        preStatusEnum = "EXPIRE";//超时
                    }
                    commintData();
                }
            }.start();
        }
        mBtnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preStatusEnum = "NOPASS";//校验未通过
                String content = mEdtIdca.getText().toString().trim();
                // An empty entry counts as a failed attempt because NOPASS was already set above.
                if (content.equals("")) {
                    Toast.makeText(getContext(), "请输入身份证号码后4位", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The match is an exact string comparison with the trimmed input, so "12 34" fails
                // against "1234".
                if (!content.equals(mConfigBean.getRuleValue())) {
                    Toast.makeText(getContext(), "身份证号码错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                preStatusEnum = "PASS";//校验通过
                commintData();
            }
        });

    }


    /**
     * Builds and posts the single validation report. Its outcome goes to the listener and then the
     * dialog closes.
     */
    private void commintData() {
        //只提交一次
        mBtnVerify.setEnabled(false);
        // Disabling the button and cancelling the timer mean neither the button nor onFinish can
        // submit a second time.
        if (timer != null) {
            timer.cancel();
        }
        PostValidateModel postValidateModel = new PostValidateModel();
        postValidateModel.setId(mConfigBean.getId());
        postValidateModel.setStudyInfoId(mStudyInfoId);
        postValidateModel.setPreStatusEnum(preStatusEnum);//PASS/EXPIRE/NOPASS
        postValidateModel.setPreContent(mEdtIdca.getText().toString().trim());//输入的身份证后四位
        postValidateModel.setProgress(mConfigBean.getProgress());
        // Coordinates are only sent when a latitude is available. Each line calls getLoation
        // again.
        if (LocationUtils.getLoation(mActivity).getLatitude() != null) {
            postValidateModel.setLatitude(LocationUtils.getLoation(mActivity).getLatitude());  //纬度
            postValidateModel.setLongitude(LocationUtils.getLoation(mActivity).getLongitude());  //经度
        }
        HttpUtils.postRequest(mActivity, "NOFACE",
                BaseUrl.HourUrl + "/sdk/newversions/studyinfos/validate-report", JSONObject.toJSONString
                        (postValidateModel), true, new OnResponseListener() {
                    @Override
                    public void onSuccess(String jsonData) {
                        // For LIVE, NOPASS or EXPIRE gives onCancel, otherwise onSuccess. For any
                        // other play type, a failure gives onCancel when oneTotwo is "two" and
                        // onExpire otherwise. For example, a timeout on a non-live course with
                        // oneTotwo null gives onExpire.
                        if ("LIVE".equals(mPlayType)) {
                            //直播课程
                            if ("NOPASS".equals(preStatusEnum) || "EXPIRE".equals(preStatusEnum)) {
                                mOnListener.onCancel();//校验失败，取消
                            } else {
                                mOnListener.onSuccess();//校验通过
                            }
                        } else {
                            //非直播课程
                            if ("EXPIRE".equals(preStatusEnum) || "NOPASS".equals(preStatusEnum)) {
                                if ("two".equals(mOneTotwo)) {
                                    mOnListener.onCancel();//校验失败，取消
                                } else {
                                    mOnListener.onExpire();//校验失败，过期
                                }
                            } else {
                                mOnListener.onSuccess();//校验通过
                            }
                        }
                        // The listener is told first. Dismiss is posted to the UI thread, whatever
                        // thread HttpUtils calls back on.
                        mActivity.runOnUiThread(() -> {
                            if (timer != null) {
                                timer.cancel();
                            }
                            dismiss();
                        });
                    }

                    @Override
                    public void onError(String errString) {
                        System.out.println("请求失败：" + errString);
                        // A failed request always reports onCancel, whatever the status. The
                        // button stays disabled, so there is no retry within this dialog.
                        mOnListener.onCancel();
                        mActivity.runOnUiThread(() -> dismiss());
                    }
                });
    }

    public interface OnListener {
        void onSuccess();

        void onExpire();

        /**
         * An empty default lets implementers ignore cancellation.
         */
        default void onCancel() {
        }
    }
}
