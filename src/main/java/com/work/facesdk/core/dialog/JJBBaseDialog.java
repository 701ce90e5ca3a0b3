/*
 * Makes every dialog built on it use the AppCompat base theme and a font scale of 1, by changing
 * the given context's theme and resource configuration in place before the AppCompatDialog
 * constructor runs.
 */
package com.work.facesdk.core.dialog;

import android.content.Context;

import androidx.appcompat.R;
import androidx.appcompat.app.AppCompatDialog;

public class JJBBaseDialog extends AppCompatDialog {
    private static Context getConfigurationContext(Context context){
        context.setTheme(R.style.Base_Theme_AppCompat);
        context.getResources().getConfiguration().fontScale = 1F;
        context.getResources().updateConfiguration(context.getResources().getConfiguration(), context.getResources().getDisplayMetrics());
        return context;
    }

    public JJBBaseDialog(Context context) {
        super(getConfigurationContext(context));
    }

    public JJBBaseDialog(Context context, int theme) {
        super(getConfigurationContext(context), theme);
    }

}
