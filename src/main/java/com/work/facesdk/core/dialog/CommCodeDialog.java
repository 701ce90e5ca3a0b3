/*
 * Shows a numeric code from the config and asks the learner to type it back, with an optional
 * countdown, then reports the outcome. A CountDownTimer shows the remaining seconds, and the
 * verify click compares the input with the config's rule value. preStatusEnum passes
 * TO_BE_VERIFIED, NOPASS, PASS or EXPIRE between the click and the timer. commintData cancels the
 * timer, builds a PostValidateModel with status, input, progress and optional location, and sends
 * it through the SDK with this dialog and the listener.
 */
package com.work.facesdk.core.dialog;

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

import androidx.appcompat.widget.AppCompatTextView;

import com.google.gson.Gson;
import com.work.facesdk.core.Bean.PostValidateModel;
import com.work.facesdk.core.Bean.ValidateModel;
import com.work.facesdk.core.JJBHourMonitorSDK;
import com.work.facesdk.core.Utils.BtnUtils;
import com.work.facesdk.core.Utils.LocationUtils;
import com.work.facesdk.core.listener.DialogBaseListener;
import com.work.facesdk.uni.R;

public class CommCodeDialog extends JJBBaseDialog {
    private OnListener mOnListener;
    private Gson gson = new Gson();
    private ValidateModel.DataDTO mConfigBean;
    private TextView mTvTost;
    private EditText mEdtNumber;
    private TextView mTvNumber;
    private AppCompatTextView mBtnVerify;
    private Activity mActivity;
    private String mPlayType;
    private String mExpireNum;
    private String mStudyInfoId;
    private String mOneTotwo;
    private String preStatusEnum = "TO_BE_VERIFIED";
    /**
     * Null when expiry is zero or negative; then only a matching entry sends a report.
     */
    private CountDownTimer timer;

    public CommCodeDialog(Activity mActivity, String scence, ValidateModel.DataDTO configBean, String mExpireNum,
                          String mStudyInfoId,
                          String mPlayType,
                          OnListener mOnListener) {
        super(mActivity);
        this.mOnListener = mOnListener;
        this.mConfigBean = configBean;
        this.mActivity = mActivity;
        this.mStudyInfoId = mStudyInfoId;
        this.mExpireNum = mExpireNum;
        this.mPlayType = mPlayType;
        this.mOneTotwo = scence;
    }

    public CommCodeDialog(Context context, int theme) {
        super(context, theme);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jjb_sdk_dialog_code_view);

        mTvTost = findViewById(R.id.tv_tost);
        mEdtNumber = findViewById(R.id.edt_number);
        mTvNumber = findViewById(R.id.tv_number);
        mBtnVerify = findViewById(R.id.btn_verify);
        // The expected code is displayed, and the input must equal this same rule value.
        mTvNumber.setText(mConfigBean.getRuleValue());
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);// 不能取消弹框

        // There is no null check here: mExpireNum must be a numeric string or parseInt throws.
        // Values of 0 or less skip the timer.
        if (Integer.parseInt(mExpireNum) > 0) {
            // "15" + "000" gives 15000 ms, counted down in 1000 ms steps.
            timer = new CountDownTimer(Integer.parseInt(mExpireNum + "000"), 1000L) {
                @Override
                public void onTick(long t) {
                    // Shows whole seconds left, truncated; 14500 ms shows as 14.
                    mTvTost.setText(Html.fromHtml("请在<font color='#E34D59'>" + (t / 1000) + "</font>秒内完成数字验证<br>验证通过后可继续观看"));
                }

                @Override
                public void onFinish() {
                    // A prior failed attempt keeps NOPASS, an untouched dialog becomes EXPIRE, and
                    // PASS never gets here because commintData cancels the timer.
                    if (!"NOPASS".equals(preStatusEnum)) {
                        preStatusEnum = "EXPIRE";
                    }
                    commintData();
                }
            }.start();
        }
        mBtnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores a click that BtnUtils flags as a fast repeat for this button id.
                if (BtnUtils.isFastDoubleClick(R.id.btn_verify)) {
                    return;
                }
                // Set first, so an empty or mismatched entry leaves NOPASS for the timer's finish
                // to report.
                preStatusEnum = "NOPASS";
                String content = mEdtNumber.getText().toString().trim();
                if (content.equals("")) {
                    Toast.makeText(getContext(), "请输入数字验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Exact match against trimmed input, so "0472" matches only "0472", leading zeros
                // included. A mismatch sends nothing and keeps the dialog open.
                if (!mConfigBean.getRuleValue().equals(content)) {
                    Toast.makeText(getContext(), "验证码对比失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                preStatusEnum = "PASS";
                commintData();
            }
        });
    }

    /**
     * Called once per outcome: by the click on PASS, or by the timer's finish.
     */
    private void commintData() {
        // Once a report goes out, the timer must not send a second one (EXPIRE) in its place.
        if (timer != null) {
            timer.cancel();
        }
        PostValidateModel postValidateModel = new PostValidateModel();
        postValidateModel.setId(mConfigBean.getId());
        postValidateModel.setStudyInfoId(mStudyInfoId);
        postValidateModel.setPreStatusEnum(preStatusEnum);
        // The trimmed entry is reported even for EXPIRE, when it may be empty.
        postValidateModel.setPreContent(mEdtNumber.getText().toString().trim());
        postValidateModel.setProgress(mConfigBean.getProgress());
        // Latitude and longitude are added only when a latitude exists; LocationUtils is called
        // anew for each read.
        if (LocationUtils.getLoation(mActivity).getLatitude() != null) {
            postValidateModel.setLatitude(LocationUtils.getLoation(mActivity).getLatitude());
            postValidateModel.setLongitude(LocationUtils.getLoation(mActivity).getLongitude());
        }
        // This dialog is passed to the SDK call; nothing in this method dismisses it.
        JJBHourMonitorSDK.getInstance().sendValidateReportForDialog(this, mOneTotwo, postValidateModel, mOnListener);
    }

    @Override
    public void dismiss() {
        // Cancelling after dismiss keeps the timer from updating the closed view or sending a late
        // EXPIRE report.
        super.dismiss();
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Adds nothing to DialogBaseListener; the SDK report call receives it as the outcome receiver.
     */
    public interface OnListener extends DialogBaseListener {
    }
}
