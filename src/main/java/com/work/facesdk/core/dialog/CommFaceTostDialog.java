/*
 * Shows a non-cancelable notice on a transparent window, asking the user to finish face
 * recognition before starting to study. Tapping its button simply dismisses it, and onCreate and
 * the click handler call none of the listener's methods.
 */
package com.work.facesdk.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.work.facesdk.core.Bean.ConfigBean;
import com.work.facesdk.uni.R;

public class CommFaceTostDialog extends Dialog {
    private OnListener mOnListener;
    private TextView mBtnVerify, mTvTost;
    private ConfigBean.DataDTO.ValidateInfosDTO mConfigBean;
    private Activity mActivity;

    public CommFaceTostDialog(Activity activity, ConfigBean.DataDTO.ValidateInfosDTO configBean, OnListener listener) {
        super(activity);
        this.mActivity = activity;
        this.mOnListener = listener;
        this.mConfigBean = configBean;
    }

    /**
     * Leaves the listener and config unset.
     */
    public CommFaceTostDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jjb_sdk_dialog_face_view);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);

        mTvTost = findViewById(R.id.tv_tost);
        mBtnVerify = findViewById(R.id.btn_verify);

        // Html.fromHtml renders the font tag, colouring the phrase about face verification.
        mTvTost.setText(Html.fromHtml("请您在开始学习前完成<font color='#3980EB'>人脸识别校验</font>"));

        mBtnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is the button's only effect; no listener callback fires here.
                dismiss();
            }
        });
    }



    /**
     * onUpImg returns a String to its caller, unlike the two void callbacks.
     */
    public interface OnListener {
        void onSuccess();

        void onCancel();
        String onUpImg();
    }
}
