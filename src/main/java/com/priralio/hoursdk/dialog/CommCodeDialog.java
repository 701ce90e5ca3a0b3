/*
 * Shows a non-cancelable dialog that asks the user to type the number from the validation config,
 * with an optional countdown. A correct entry, or the end of the countdown, calls commintData.
 * commintData posts one validate report carrying the resulting status, then maps that status to a
 * listener callback and dismisses. preStatusEnum is the shared state: the click handler and the
 * timer both write it, and commintData reads it when building the report and again when the
 * response arrives.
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

public class CommCodeDialog extends AppCompatDialog {
    private OnListener mOnListener;
    private TextView mBtnVerify, mTvTost, mTvNumber;
    private EditText mEdtNumber;
    private ValidateModel.DataDTO mConfigBean;
    private Activity mActivity;
    private String mStudyInfoId, mExpireNum, mPlayType, mOneTotwo;
    private CountDownTimer timer;
    /**
     * Starts as "TO_BE_VERIFIED". It becomes "NOPASS" on any tap of the verify button, "PASS" on a
     * match, or "EXPIRE" when the countdown ends with no earlier tap.
     */
    private String preStatusEnum = "TO_BE_VERIFIED";


    /**
     * Only this constructor fills in the config, ids and listener that onCreate and commintData
     * read; mExpireNum must be a decimal integer string because onCreate parses it.
     */
    public CommCodeDialog(Activity activity, String oneTotwo, ValidateModel.DataDTO configBean,
                          String expireNum, String studyInfoId, String playType, OnListener listener) {
        super(activity);
        this.mOnListener = listener;
        this.mConfigBean = configBean;
        this.mActivity = activity;
        this.mStudyInfoId = studyInfoId;
        this.mExpireNum = expireNum;
        this.mPlayType = playType;
        this.mOneTotwo = oneTotwo;
    }

    /**
     * Leaves the listener, config and ids unset.
     */
    public CommCodeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_dialog_code_view);

        mTvTost = findViewById(R.id.tv_tost);
        mEdtNumber = findViewById(R.id.edt_number);
        mTvNumber = findViewById(R.id.tv_number);
        mBtnVerify = findViewById(R.id.btn_verify);
        // The expected answer is displayed straight from the config's rule value, and the click
        // handler compares the input against that same value.
        mTvNumber.setText(mConfigBean.getRuleValue());

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The back key and outside taps cannot close the dialog, so it closes only through the
        // report callbacks.
        setCancelable(false);

        // A value of zero or less shows no countdown, so the dialog waits for a correct entry.
        if (Integer.parseInt(mExpireNum) > 0) {
            // Appending "000" turns seconds into milliseconds, so "30" becomes 30000 ms, with one
            // tick per second.
            timer = new CountDownTimer(Integer.parseInt(mExpireNum + "000"), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division floors the remaining time, so 29500 ms shows as 29.
                    mTvTost.setText(Html.fromHtml("请在<font color='#E34D59'>" + millisUntilFinished / 1000 + "</font>秒内完成数字验证<br>验证通过后可继续观看"));
                }

                @Override
                public void onFinish() {
                    // A user who tapped verify at least once keeps "NOPASS", so a timeout after a
                    // wrong or empty entry is reported as a failure rather than an expiry.
                    if (!"NOPASS".equals(preStatusEnum)) {
                        preStatusEnum = "EXPIRE";
                    }
                    commintData();
                }
            }.start();
        }

        mBtnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the checks so that even an empty or wrong attempt marks the session
                // as tried; these early returns submit nothing and the dialog stays open.
                preStatusEnum = "NOPASS";
                String code = mEdtNumber.getText().toString().trim();
                if (code.equals("")) {
                    Toast.makeText(getContext(), "请输入数字验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Exact string match after trimming, so "0123" against "123" fails.
                if (!mConfigBean.getRuleValue().equals(code)) {
                    Toast.makeText(getContext(), "验证码对比失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                preStatusEnum = "PASS";
                commintData();
            }
        });
    }

    private void commintData() {
        //只提交一次
        mBtnVerify.setEnabled(false);
        // Cancelling stops onFinish from submitting a second report after a successful tap.
        if (timer != null) {
            timer.cancel();
        }
        PostValidateModel postValidateModel = new PostValidateModel();
        postValidateModel.setId(mConfigBean.getId());
        postValidateModel.setStudyInfoId(mStudyInfoId);
        postValidateModel.setPreStatusEnum(preStatusEnum);
        // Sends whatever the field holds, which on a timeout may be empty or a wrong number.
        postValidateModel.setPreContent(mEdtNumber.getText().toString().trim());
        postValidateModel.setProgress(mConfigBean.getProgress());
        // Coordinates are added only when a latitude is available; otherwise the report goes out
        // without them.
        if (LocationUtils.getLoation(mActivity).getLatitude() != null) {
            postValidateModel.setLatitude(LocationUtils.getLoation(mActivity).getLatitude());
            postValidateModel.setLongitude(LocationUtils.getLoation(mActivity).getLongitude());
        }
        HttpUtils.postRequest(mActivity, "NOFACE", BaseUrl.HourUrl + "/sdk/newversions/studyinfos/validate-report", JSONObject.toJSONString(postValidateModel), true, new OnResponseListener() {
            @Override
            public void onSuccess(String data) {

                // Live playback treats a failure or timeout as a cancel. Other playback types call
                // onExpire, unless mOneTotwo is "two", which also cancels. "PASS" leads to
                // onSuccess.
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

                // Dismissal goes through runOnUiThread so it runs on the UI thread, whichever
                // thread delivers the response.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (timer != null) {
                            timer.cancel();
                        }
                        dismiss();
                    }
                });


            }

            @Override
            public void onError(String errorMsg) {
                System.out.println("请求失败：" + errorMsg);
                // A failed request is reported as a cancel whatever the verification outcome was.
                mOnListener.onCancel();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }
        });
    }

    public interface OnListener {
        void onSuccess();

        void onExpire();

        /**
         * No-op default, so implementers need only supply onSuccess and onExpire.
         */
        default void onCancel() {
        }
        ;
    }
}
