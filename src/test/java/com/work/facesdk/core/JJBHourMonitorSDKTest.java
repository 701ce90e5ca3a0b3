/*
 * Checks two public surfaces of the SDK on a Robolectric activity. The first test sets up a server
 * with SdkTestBase.host, parses initJson output into a string map and passes it to the singleton
 * JJBHourMonitorSDK.init. It then waits until the listener reports success with code 200 and
 * minute 0. The second test builds a NoticeDialog through its Builder and a CommFaceTostDialog,
 * shows each one and expects its views to be inflated and to respond to taps.
 */
package com.work.facesdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.work.facesdk.SdkTestBase;
import com.work.facesdk.core.dialog.CommFaceTostDialog;
import com.work.facesdk.core.dialog.NoticeDialog;
import com.work.facesdk.core.listener.SdkListener;
import com.work.facesdk.server.CourseSettings;
import com.work.facesdk.uni.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class JJBHourMonitorSDKTest extends SdkTestBase {

    /** Job 17: the Java API reports to its SdkListener. */
    @Test
    public void javaApiInitReportsToTheListener() throws Exception {
        // Default CourseSettings are hosted through SdkTestBase before init runs, so the SDK has a
        // configured backend when it starts.
        host(new CourseSettings(), null);
        // A thread-safe list, because the listener may be called on a thread other than the one
        // polling in await.
        List<String> calls = new CopyOnWriteArrayList<>();
        SdkListener listener = new SdkListener() {
            public void onSuccess(Boolean finished, Integer code, Integer minute) { calls.add("onSuccess " + code + " " + minute); }
            public void onStarTime() { calls.add("onStarTime"); }
            public void onfail(String code, String msg) { calls.add("onfail " + code + " " + msg); }
            public void onConnectError() { calls.add("onConnectError"); }
            // Only the status number is recorded here and the message is dropped, so assertions
            // can match on status alone.
            public void studyMonitorSDKStatus(Integer status, String msg) { calls.add("status " + status); }
            public void onImgUrl() { }
        };
        // The anonymous TypeReference subclass keeps the Map<String, String> generic type, so
        // fastjson returns string values rather than guessed types.
        Map<String, String> map = JSON.parseObject(initJson("DEMAND", "600"), new TypeReference<Map<String, String>>() { });
        JJBHourMonitorSDK.getInstance().init(map, activity, listener);
        // The wait message includes every call received so far, so a timeout shows what arrived
        // instead. The exact entry needs code 200 and minute 0.
        await("onSuccess (had " + calls + ")", () -> calls.contains("onSuccess 200 0"));
        assertEquals("3.0.0", JJBHourMonitorSDK.getInstance().getSdkVersion());
    }

    /** Job 18: NoticeDialog from its Builder and CommFaceTostDialog open from their layouts. */
    @Test
    public void libraryDialogsOpenFromTheirLayouts() {
        // This test needs no hosted server, only a plain activity to own the dialogs.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A one-element array lets the lambda increment a counter even though captured locals must
        // be effectively final.
        int[] submitted = {0};
        NoticeDialog notice = new NoticeDialog.Builder(activity)
                .setContentImageResource(R.mipmap.sdk_icon_rhb1)
                .setOnSubmitListener(v -> submitted[0]++)
                .create();
        notice.show();
        ImageView icon = notice.findViewById(R.id.sdkNoticeIcon);
        // The drawable's shadow records its source resource, which proves the Builder's image
        // setting reached the sdkNoticeIcon view.
        assertEquals(R.mipmap.sdk_icon_rhb1, shadowOf(icon.getDrawable()).getCreatedFromResId());
        tap(notice.findViewById(R.id.sdkNoticeBtn));
        assertEquals(1, submitted[0]);

        // Both extra constructor arguments are null, so the dialog must still show and handle taps
        // without them.
        CommFaceTostDialog tost = new CommFaceTostDialog(activity, null, null);
        tost.show();
        assertTrue(((TextView) tost.findViewById(R.id.tv_tost)).getText().toString().contains("人脸识别校验"));
        tap(tost.findViewById(R.id.btn_verify));
        // Tapping the verify button is expected to dismiss the dialog.
        assertFalse(tost.isShowing());
    }
}
