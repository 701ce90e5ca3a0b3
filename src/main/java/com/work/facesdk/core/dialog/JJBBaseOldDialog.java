/*
 * Base dialog that applies the AppCompat base theme and resets font scaling on the context it is
 * given. It then passes that same context to the Dialog constructor, so dialog text ignores the
 * system font-size setting.
 */
package com.work.facesdk.core.dialog;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.appcompat.R;

public class JJBBaseOldDialog extends Dialog {
    public JJBBaseOldDialog(@NonNull Context context) {
        super(getConfigurationContext(context));
    }

    public JJBBaseOldDialog(@NonNull Context context, int themeResId) {
        super(getConfigurationContext(context), themeResId);
    }

    /**
     * Static because it runs inside the super(...) argument, before the instance exists. It
     * changes the caller's own context and its shared Resources, not a copy.
     */
    private static Context getConfigurationContext(Context context) {
        context.setTheme(R.style.Base_Theme_AppCompat);
        context.getResources().getConfiguration().fontScale=1;//1 is default size
        context.getResources().updateConfiguration(context.getResources().getConfiguration(),context.getResources().getDisplayMetrics());
        return context;
    }
}
