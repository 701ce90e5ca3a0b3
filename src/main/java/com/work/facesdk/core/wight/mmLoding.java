package com.work.facesdk.core.wight;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.work.facesdk.uni.R;

/**
 * Loading dialog: a turning ring on a dark box, with an optional message under it. Built with
 * {@link Builder}; layout {@code jjb_sdk_dialog_loading}.
 */
public class mmLoding extends Dialog {
    private ImageView mImgLoding;

    public mmLoding(Context context) {
        super(context);
    }

    public mmLoding(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mImgLoding != null) {
            RotateAnimation spin = new RotateAnimation(0f, 360f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            spin.setDuration(1000L);
            spin.setRepeatCount(Animation.INFINITE);
            spin.setInterpolator(new LinearInterpolator());
            mImgLoding.startAnimation(spin);
        }
    }

    @Override
    protected void onStop() {
        if (mImgLoding != null) {
            mImgLoding.clearAnimation();
        }
        super.onStop();
    }

    /**
     * Does nothing when the dialog is not showing, and does not throw when its window is already
     * gone (for example after the activity has finished).
     */
    @Override
    public void dismiss() {
        if (!isShowing()) {
            return;
        }
        try {
            super.dismiss();
        } catch (IllegalArgumentException ignored) {
            // window no longer attached to the window manager
        }
    }

    public static class Builder {
        private final Activity mActivity;
        private String mMessage = "加载中…";
        private boolean mShowMessage = false;
        private boolean mCancelable = false;
        private boolean mCancelOutside = false;

        public Builder(Activity activity) {
            this.mActivity = activity;
        }

        /** Text under the ring; shown only with {@link #setShowMessage(boolean) setShowMessage(true)}. */
        public Builder setMessage(String message) {
            this.mMessage = message;
            return this;
        }

        public Builder setShowMessage(boolean showMessage) {
            this.mShowMessage = showMessage;
            return this;
        }

        /** Whether the back key closes the dialog. */
        public Builder setCancelable(boolean cancelable) {
            this.mCancelable = cancelable;
            return this;
        }

        /** Whether a touch outside the box closes the dialog. */
        public Builder setCancelOutside(boolean cancelOutside) {
            this.mCancelOutside = cancelOutside;
            return this;
        }

        public mmLoding create() {
            mmLoding dialog = new mmLoding(mActivity, R.style.sdk_MyDialogStyle);
            View view = LayoutInflater.from(dialog.getContext()).inflate(R.layout.jjb_sdk_dialog_loading, null);
            dialog.mImgLoding = view.findViewById(R.id.img_loding);
            TextView tip = view.findViewById(R.id.tipTextView);
            if (mShowMessage && !TextUtils.isEmpty(mMessage)) {
                tip.setText(mMessage);
                tip.setVisibility(View.VISIBLE);
            } else {
                tip.setVisibility(View.GONE);
            }
            dialog.setContentView(view);
            dialog.setCancelable(mCancelable);
            dialog.setCanceledOnTouchOutside(mCancelOutside);
            return dialog;
        }
    }
}
