/*
 * Non-cancelable notice dialog with a transparent window, configured through a nested Builder. The
 * Builder creates the dialog immediately and writes the click listener and image id into its
 * fields. onCreate, which runs on first show, applies them to the layout's button and icon.
 */
package com.work.facesdk.core.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.work.facesdk.uni.R;

public class NoticeDialog extends JJBBaseOldDialog {
    private View.OnClickListener submitListener;
    private int contentImageResId = 0;

    public static class Builder {
        private final Activity context;
        NoticeDialog dialog;

        /**
         * The dialog exists from this point; create() only returns it, so setters must run before
         * it is first shown.
         */
        public Builder(Activity context) {
            this.context = context;
            dialog = new NoticeDialog(context);
        }

        public NoticeDialog create() {
            return dialog;
        }

        public Builder setOnSubmitListener(View.OnClickListener listener) {
            dialog.submitListener = listener;
            return this;
        }

        public Builder setContentImageResource(@DrawableRes int resid) {
            // An id of 0 is ignored, leaving the layout's own icon.
            if (resid != 0)
                dialog.contentImageResId = resid;
            return this;
        }
    }

    public NoticeDialog(Activity context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jjb_sdk_notice_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Back-press cancelling is off; closing depends on the submit listener, if one was set.
        setCancelable(false);
        if (submitListener != null)
            findViewById(R.id.sdkNoticeBtn).setOnClickListener(submitListener);
        if (contentImageResId != 0)
            ((ImageView) findViewById(R.id.sdkNoticeIcon)).setImageResource(contentImageResId);
    }
}
