/*
 * Shows a non-cancelable message dialog whose buttons depend on the code: "3001" keeps confirm and
 * cancel, while any other code hides cancel and relabels confirm as 我知道了. Confirm reports
 * onSuccess for 3001 and onCancel otherwise, and each button calls the listener before dismissing
 * the dialog.
 */
package com.work.facesdk.core.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.work.facesdk.uni.R;

public class CommonDialog extends JJBBaseDialog {
    private TextView mTvContent;
    private TextView mBtnCancel;
    private TextView mBtnConmon;
    private String mMessage;
    private OnListener mOnListener;
    private String mCode;

    public CommonDialog(Context context, String code, String message, OnListener onListener) {
        super(context);
        this.mOnListener = onListener;
        this.mCode = code;
        this.mMessage = message;
    }

    /**
     * Leaves code, message and listener null, so the dialog takes the non-3001 layout with an
     * empty message.
     */
    public CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jjb_sdk_dialog_common_view);
        mTvContent = findViewById(R.id.tv_content);
        mBtnCancel = findViewById(R.id.btn_cancel);
        mBtnConmon = findViewById(R.id.btn_conmon);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));  //设置window背景
        setCancelable(false);//false=在显示状态使之点击界面无返回
        mTvContent.setText(mMessage);
        if ("3001".equals(mCode)) {
            mTvContent.setText(mMessage);
        } else {
            mBtnCancel.setVisibility(View.GONE);
            mBtnConmon.setText("我知道了");
        }
        mBtnConmon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm counts as success only for 3001. Otherwise it reports cancel, if a listener was given.
                if ("3001".equals(mCode)) {
                    // For 3001 the listener is called without a null check, so it must be
                    // supplied.
                    mOnListener.onSuccess();
                } else if (mOnListener != null) {
                    mOnListener.onCancel();
                }
                dismiss();
            }
        });
        // Cancel is visible only for 3001 and calls onCancel directly, relying on the listener
        // being set.
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnListener.onCancel();
                dismiss();
            }
        });
    }

    /**
     * onCancel defaults to doing nothing, so implementers need only onUpImg and onSuccess; onUpImg
     * is not called in this dialog.
     */
    public interface OnListener {
        String onUpImg();

        void onSuccess();

        default void onCancel() {
        }
    }

}
