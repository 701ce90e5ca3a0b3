package com.zalletec.free.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Asks for runtime permissions without needing an Activity from the caller:
 * {@code PermissionUtils.permission(...).callback(...).theme(...).request()}.
 * <p>
 * A permission group (such as {@code android.permission-group.CAMERA}) stands for its permissions.
 * When all are granted, {@link FullCallback#onGranted} comes at once; otherwise
 * {@link PermissionActivity}, a small transparent activity, asks the user, and the callback comes
 * on the main thread once the user answered.
 */
public final class PermissionUtils {

    private static final String TAG = "PermissionUtils";

    /** Answers of a request. */
    public interface FullCallback {
        /** Every permission asked for is granted. */
        void onGranted(List<String> permissionsGranted);

        /**
         * Some are refused.
         *
         * @param permissionsDeniedForever the refused ones the system will not ask for again
         *                                 ("don't ask again"): only the settings page can grant them
         * @param permissionsDenied        all refused ones (the forever ones among them)
         */
        void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied);
    }

    /** Lets the caller dress the asking activity (theme, window) as it is created. */
    public interface ThemeCallback {
        void onActivityCreate(Activity activity);
    }

    private static final Map<String, String[]> GROUPS = new HashMap<>();

    static {
        GROUPS.put("android.permission-group.CAMERA", new String[]{"android.permission.CAMERA"});
        GROUPS.put("android.permission-group.MICROPHONE", new String[]{"android.permission.RECORD_AUDIO"});
        GROUPS.put("android.permission-group.LOCATION", new String[]{
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"});
        GROUPS.put("android.permission-group.STORAGE", new String[]{
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"});
        GROUPS.put("android.permission-group.CONTACTS", new String[]{
                "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS",
                "android.permission.GET_ACCOUNTS"});
        GROUPS.put("android.permission-group.CALENDAR", new String[]{
                "android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR"});
        GROUPS.put("android.permission-group.PHONE", new String[]{
                "android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE"});
        GROUPS.put("android.permission-group.SMS", new String[]{
                "android.permission.SEND_SMS", "android.permission.RECEIVE_SMS", "android.permission.READ_SMS"});
        GROUPS.put("android.permission-group.SENSORS", new String[]{"android.permission.BODY_SENSORS"});
    }

    /** The request the asking activity serves; set until it is answered. */
    private static PermissionUtils pending;

    private final Set<String> permissions = new LinkedHashSet<>();
    private FullCallback callback;
    private ThemeCallback theme;
    private final List<String> toAsk = new ArrayList<>();
    private final List<String> granted = new ArrayList<>();

    private PermissionUtils(String... permissions) {
        for (String p : permissions) {
            String[] members = GROUPS.get(p);
            this.permissions.addAll(members != null ? Arrays.asList(members) : Collections.singletonList(p));
        }
    }

    /**
     * Starts a request for these permissions or permission groups.
     */
    public static PermissionUtils permission(String... permissions) {
        return new PermissionUtils(permissions);
    }

    public PermissionUtils callback(FullCallback callback) {
        this.callback = callback;
        return this;
    }

    public PermissionUtils theme(ThemeCallback theme) {
        this.theme = theme;
        return this;
    }

    /**
     * Checks the permissions and asks for those not granted.
     */
    public void request() {
        Context context = applicationContext();
        granted.clear();
        toAsk.clear();
        for (String p : permissions) {
            if (isGranted(context, p)) {
                granted.add(p);
            } else {
                toAsk.add(p);
            }
        }
        if (toAsk.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // before Android 6 permissions are granted at install
            granted.addAll(toAsk);
            toAsk.clear();
            if (callback != null) {
                callback.onGranted(new ArrayList<>(granted));
            }
            return;
        }
        pending = this;
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The application, found without a Context from the caller. */
    private static Context applicationContext() {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (app != null) {
                return app;
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.e(TAG, "no application", e);
        }
        throw new IllegalStateException("PermissionUtils needs a running application");
    }

    /** The user answered in the asking activity. */
    private void onResult(Activity activity, String[] asked, int[] results) {
        List<String> denied = new ArrayList<>();
        List<String> deniedForever = new ArrayList<>();
        for (String p : toAsk) {
            int i = asked == null ? -1 : Arrays.asList(asked).indexOf(p);
            boolean ok = i >= 0 && results != null && i < results.length
                    ? results[i] == PackageManager.PERMISSION_GRANTED
                    : isGranted(activity, p);
            if (ok) {
                granted.add(p);
            } else {
                denied.add(p);
                if (!activity.shouldShowRequestPermissionRationale(p)) {
                    deniedForever.add(p);
                }
            }
        }
        toAsk.clear();
        if (callback == null) {
            return;
        }
        if (denied.isEmpty()) {
            callback.onGranted(new ArrayList<>(granted));
        } else {
            callback.onDenied(deniedForever, denied);
        }
    }

    /**
     * The transparent activity that shows the system's permission question for
     * {@link PermissionUtils#request()}; it finishes once answered.
     */
    public static class PermissionActivity extends Activity {

        private static final int REQUEST_CODE = 0x5045;

        private PermissionUtils request;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            request = pending;
            if (request != null && request.theme != null) {
                request.theme.onActivityCreate(this);
            }
            super.onCreate(savedInstanceState);
            if (request == null || request.toAsk.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                finish();
                return;
            }
            if (savedInstanceState == null) {
                // after a re-creation the question is still up and answers this instance
                requestPermissions(request.toAsk.toArray(new String[0]), REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode != REQUEST_CODE || request == null) {
                return;
            }
            PermissionUtils answered = request;
            request = null;
            if (pending == answered) {
                pending = null;
            }
            finish();
            answered.onResult(this, permissions, grantResults);
        }
    }
}
