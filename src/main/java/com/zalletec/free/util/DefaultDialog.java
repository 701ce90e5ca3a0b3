/*
 * Collects a title, a message and one negative button in a Builder, then create turns them into a
 * new DefaultDialog, applying only what was set; the dialog is returned unshown, so the caller
 * still shows it.
 */
package com.zalletec.free.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A plain message dialog with a title, a message and one button.
 */
public class DefaultDialog extends AlertDialog {

    protected DefaultDialog(Context context) {
        super(context);
    }

    public static class Builder {

        private final Context context;
        private String title;
        private String message;
        private String negativeText;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The button ({@link DialogInterface#BUTTON_NEGATIVE}); with a null listener it just closes
         * the dialog.
         */
        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Each call makes a fresh dialog from the current fields, so one builder can make several
         * dialogs; later setter calls affect only dialogs created after them.
         */
        public DefaultDialog create() {
            DefaultDialog dialog = new DefaultDialog(context);
            if (title != null) {
                dialog.setTitle(title);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            // A listener given with null text is dropped, since the button is added only when it
            // has text.
            if (negativeText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            return dialog;
        }
    }
}
