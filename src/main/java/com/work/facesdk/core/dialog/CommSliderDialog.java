/*
 * Shows a non-cancelable slider check that must be dragged to the end, optionally within a
 * countdown, and reports the outcome through JJBHourMonitorSDK. The constructor stores the config,
 * ids and listener, and onCreate binds the views, starts the timer and wires the seek bar.
 * preStatusEnum carries the outcome: reaching the end sets PASS and the timer running out sets
 * EXPIRE. Either path then calls commintData, which cancels the timer and builds a
 * PostValidateModel from the config, ids, status and last known location.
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
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.work.facesdk.core.Bean.PostValidateModel;
import com.work.facesdk.core.Bean.ValidateModel;
import com.work.facesdk.core.JJBHourMonitorSDK;
import com.work.facesdk.core.Utils.LocationUtils;
import com.work.facesdk.core.listener.DialogBaseListener;
import com.work.facesdk.core.wight.SliderSeekBar;
import com.work.facesdk.uni.R;

public class CommSliderDialog extends JJBBaseDialog {
    private TextView mTvTime;
    private String mStudyInfoId;
    private String mExpireNum;
    private String mPlayType;
    private SliderSeekBar mSbProgress;
    private TextView mTvTop;
    private String mOneTotwo;
    private Activity mActivity;
    private ValidateModel.DataDTO mConfigBean;
    private Gson gson = new Gson();
    private CountDownTimer timer;
    /**
     * Outcome sent in the report; it starts unverified and is overwritten with PASS or EXPIRE just
     * before commintData runs.
     */
    private String preStatusEnum = "TO_BE_VERIFIED";
    private OnListener mOnListener;

    public CommSliderDialog(Activity context, String oneTotwo, ValidateModel.DataDTO configBean, String mExpireNum, String mStudyInfoId, String mPlayType, OnListener onListener) {
        super(context);
        this.mOnListener = onListener;
        this.mConfigBean = configBean;
        this.mActivity = context;
        this.mStudyInfoId = mStudyInfoId;
        this.mExpireNum = mExpireNum;
        this.mPlayType = mPlayType;
        this.mOneTotwo = oneTotwo;
    }

    /**
     * Leaves config, ids and listener unset, so mExpireNum is null and no countdown starts.
     */
    public CommSliderDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jjb_sdk_dialog_comm_view);
        mTvTime = findViewById(R.id.tv_time);
        mSbProgress = findViewById(R.id.sb_progress);
        mTvTop = findViewById(R.id.tv_top);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));  //设置window背景
        setCancelable(false);//false=在显示状态使之点击界面无返回
        // Throws NumberFormatException on a non-numeric value. Null (theme constructor), zero or
        // negative means no timer, so EXPIRE is never reported.
        long expireTime = mExpireNum == null ? 0 : Integer.parseInt(mExpireNum);
        if (expireTime > 0)
            timer = new CountDownTimer(Integer.parseInt(mExpireNum + "000"), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Shows whole seconds left, truncated, so 29500 ms reads as 29.
                    mTvTime.setText(Html.fromHtml("请在" + "<font color='#E34D59'>" + millisUntilFinished / 1000 + "</font>" + "秒内完成滑块验证"));
                }

                @Override
                public void onFinish() {
                    // Status must be set before reporting so the payload carries EXPIRE and the
                    // content NOPASS.
                    preStatusEnum = "EXPIRE";
                    commintData();
                }
            }.start();

        mSbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires on every change, whether by drag or by code; only reaching max counts as a
                // pass.
                if (seekBar.getProgress() >= seekBar.getMax()) {
                    // Seek bar callbacks arrive on the UI thread, where runOnUiThread runs the
                    // block at once, so PASS is already set when commintData below reads it.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            seekBar.setThumb(getContext().getResources().getDrawable(R.mipmap.sdk_icon_rhb1));
                            seekBar.setThumbOffset(seekBar.getMax());
                            seekBar.setProgress(seekBar.getMax());
                            // Disabling the bar stops the user from dragging it again after the
                            // pass.
                            seekBar.setEnabled(false);
                            mTvTop.setVisibility(View.VISIBLE);
                            preStatusEnum = "PASS";
                        }
                    });
                    commintData();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing always snaps the slider back to 0, so a pass needs the end to be
                // reached in one drag; at max the thumb image and offset are reset as well.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //判断滑块是否已滑到最右端
                        if (seekBar.getProgress() >= seekBar.getMax()) {
                            seekBar.setThumb(getContext().getResources().getDrawable(R.mipmap.sdk_icon_rhb1));
                            seekBar.setThumbOffset(0);
                            seekBar.setProgress(0);
                        } else {

                            seekBar.setProgress(0);
                        }
                    }
                });
            }
        });
    }

    private void commintData() {
        // Once a report goes out, the timer must not send a second one (EXPIRE) in its place.
        if (timer != null) timer.cancel();
        PostValidateModel postValidateModel = new PostValidateModel();
        postValidateModel.setId(mConfigBean.getId());
        postValidateModel.setStudyInfoId(mStudyInfoId);
        postValidateModel.setPreStatusEnum(preStatusEnum);
        // Only a pass sends the configured rule value; EXPIRE sends the fixed text NOPASS.
        postValidateModel.setPreContent("PASS".equals(preStatusEnum) ? mConfigBean.getRuleValue() : "NOPASS");
        postValidateModel.setProgress(mConfigBean.getProgress());

        // Coordinates are added only when a latitude is known; otherwise the payload's location
        // setters are not called.
        if (LocationUtils.getLoation(mActivity).getLatitude() != null) {
            postValidateModel.setLatitude(LocationUtils.getLoation(mActivity).getLatitude());
            postValidateModel.setLongitude(LocationUtils.getLoation(mActivity).getLongitude());
        }
        JJBHourMonitorSDK.getInstance().sendValidateReportForDialog(this, mOneTotwo, postValidateModel, mOnListener);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Cancelling on dismiss stops onFinish from sending an EXPIRE report after the dialog is
        // gone.
        if (timer != null) timer.cancel();
    }

    /**
     * Adds nothing to DialogBaseListener; it only gives the callback type a name tied to this
     * dialog.
     */
    public interface OnListener extends DialogBaseListener {
    }

}
