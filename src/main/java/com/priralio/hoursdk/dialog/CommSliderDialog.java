/*
 * Shows a non-cancelable slider dialog. Dragging the thumb to the end marks the check as passed
 * and submits a validate report, while an optional countdown submits an "EXPIRE" report when it
 * runs out. Releasing the thumb short of the end snaps it back to zero, so only a full drag
 * counts. commintData stops the timer, builds the report from the config, the ids and
 * preStatusEnum, and posts it; on the response it picks onSuccess, onExpire or onCancel, then
 * dismisses.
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
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.alibaba.fastjson.JSONObject;
import com.priralio.hoursdk.Bean.PostValidateModel;
import com.priralio.hoursdk.Bean.ValidateModel;
import com.priralio.hoursdk.R;
import com.priralio.hoursdk.Utils.LocationUtils;
import com.priralio.hoursdk.http.BaseUrl;
import com.priralio.hoursdk.http.HttpUtils;
import com.priralio.hoursdk.http.OnResponseListener;
import com.priralio.hoursdk.wight.SliderSeekBar;

public class CommSliderDialog extends AppCompatDialog {
    private OnListener mOnListener;
    private SliderSeekBar mSbProgress;
    private TextView mTvTop ,mTvTime;
    private ValidateModel.DataDTO mConfigBean;
    private Activity mActivity;
    private String mStudyInfoId, mExpireNum, mPlayType,mOneTotwo;
    private CountDownTimer timer;
    /**
     * Stays "TO_BE_VERIFIED" until the slider reaches its end ("PASS") or the countdown finishes
     * ("EXPIRE").
     */
    private String preStatusEnum = "TO_BE_VERIFIED";

    /**
     * mExpireNum may be null here, which onCreate treats as no countdown.
     */
    public CommSliderDialog(Activity activity,String oneTotwo, ValidateModel.DataDTO configBean, String expireNum,String studyInfoId, String playType, OnListener listener) {
        super(activity);
        this.mOnListener = listener;
        this.mConfigBean = configBean;
        this.mActivity = activity;
        this.mStudyInfoId =  studyInfoId;
        this.mExpireNum =  expireNum;
        this.mPlayType =  playType;
        this.mOneTotwo =  oneTotwo;
    }

    /**
     * Leaves the listener, config and ids unset.
     */
    public CommSliderDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_dialog_comm_view);

        mTvTime = findViewById(R.id.tv_time);
        mSbProgress = findViewById(R.id.sb_progress);
        mTvTop = findViewById(R.id.tv_top);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);

        // A null value, or a value of zero or less, skips the countdown entirely.
        if (mExpireNum!=null && Integer.parseInt(mExpireNum)>0){
            // Appending "000" converts seconds to milliseconds, so "15" gives 15000 ms with one
            // tick per second.
            timer = new CountDownTimer(Integer.parseInt(mExpireNum+"000"), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    mTvTime.setText( Html.fromHtml("请在<font color='#E34D59'>"+millisUntilFinished/1000+"</font>秒内完成滑块验证"));
                }
                @Override
                public void onFinish() {
                    // The timeout here always reports "EXPIRE", since a partial drag leaves no
                    // record in preStatusEnum.
                    preStatusEnum = "EXPIRE";
                    commintData();
                }
            }.start();
        }

        mSbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Uses >= so any progress at or past the maximum counts as a completed drag,
                // whether it comes from the user or from setProgress.
                if(seekBar.getProgress() >= seekBar.getMax()){
                    // The listener already runs on the UI thread, where runOnUiThread executes the
                    // runnable immediately, so preStatusEnum is "PASS" before commintData below
                    // reads it.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            seekBar.setThumb(getContext().getResources().getDrawable(R.mipmap.sdk_icon_rhb1));
                            seekBar.setThumbOffset(seekBar.getMax());
                            seekBar.setProgress(seekBar.getMax());
                            // Disabling the bar keeps the thumb pinned at the end after success.
                            seekBar.setEnabled(false);
                            mTvTop.setVisibility(View.VISIBLE);
                            preStatusEnum = "PASS";
                        }
                    });
                    commintData();
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the bar is put back to zero; a completed drag also swaps the thumb
                // image and resets its offset.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(seekBar.getProgress() >= seekBar.getMax()){
                            seekBar.setThumb(getContext().getResources().getDrawable(R.mipmap.sdk_icon_rhb1));
                            seekBar.setThumbOffset(0);
                            seekBar.setProgress(0);
                        }else {
                            seekBar.setProgress(0);
                        }
                    }
                });
            }
        });
    }

    private void commintData() {
        // Cancelling first keeps onFinish from submitting an "EXPIRE" report after a pass.
        if (timer!=null){
            timer.cancel();
        }
        PostValidateModel postValidateModel = new PostValidateModel();
        postValidateModel.setId(mConfigBean.getId());
        postValidateModel.setStudyInfoId(mStudyInfoId);
        postValidateModel.setPreStatusEnum(preStatusEnum);
        postValidateModel.setProgress(mConfigBean.getProgress());
        if (LocationUtils.getLoation(mActivity).getLatitude()!=null){
            postValidateModel.setLatitude(LocationUtils.getLoation(mActivity).getLatitude());
            postValidateModel.setLongitude( LocationUtils.getLoation(mActivity).getLongitude());
        }
        // A pass sends the config's rule value as the content; any other status sends the literal
        // "NOPASS".
        postValidateModel.setPreContent("PASS".equals(preStatusEnum) ?  mConfigBean.getRuleValue():"NOPASS");
        HttpUtils.postRequest(mActivity, "NOFACE", BaseUrl.HourUrl + "/sdk/newversions/studyinfos/validate-report", JSONObject.toJSONString(postValidateModel), true, new OnResponseListener() {
            @Override
            public void onSuccess(String data) {
                // Live playback cancels on "NOPASS" or "EXPIRE". Other types call onExpire, or
                // onCancel when mOneTotwo is "two". Anything else, including "PASS", calls
                // onSuccess.
                if ("LIVE".equals(mPlayType)){
                    if("NOPASS".equals(preStatusEnum) || "EXPIRE".equals(preStatusEnum)){
                        mOnListener.onCancel();
                    }else {
                        mOnListener.onSuccess();
                    }
                }else{
                    if ("EXPIRE".equals(preStatusEnum) || "NOPASS".equals(preStatusEnum)){
                        if ("two".equals(mOneTotwo)){
                            mOnListener.onCancel();
                        }else {
                            mOnListener.onExpire();
                        }
                    }else {
                        mOnListener.onSuccess();
                    }
                }
                // Dismissal goes through runOnUiThread so it runs on the UI thread regardless of
                // which thread delivers the response.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (timer!=null){
                            timer.cancel();
                        }
                        dismiss();
                    }
                });
            }

            @Override
            public void onError(String errorMsg) {
                System.out.println("请求失败：" + errorMsg);
                // A request failure always ends as a cancel, even after a pass.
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
         * No-op default, so listeners may skip onCancel.
         */
        default void onCancel(){};
    }
}
