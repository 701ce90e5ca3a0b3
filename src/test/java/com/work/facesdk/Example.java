package com.work.facesdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;

import com.alibaba.fastjson.JSONObject;
import com.r642859490.zov.wxapi.WXEntryActivity;
import com.r642859490.zov.wxapi.WXPayEntryActivity;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.work.facesdk.server.CourseSettings;
import com.zalletec.free.Camera1Control;
import com.zalletec.free.CpComponent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/**
 * The example: does the host's part and no more, with Robolectric as the Android host, and prints each
 * call and every payload that comes back. It asserts nothing. Run it with
 * {@code mvn -B test -Dtest=Example}.
 */
public class Example extends SdkTestBase {

    @Test
    public void run() throws Exception {
        // Only an on-demand course is given, with NUMBER as its check rule; there is no live
        // course.
        host(new CourseSettings().callRate(30).rules("NUMBER"), null);
        say("study-hour server stand-in at " + server.host() + ", one on-demand course, callRate 30 s");
        events.clear();

        say("init " + initJson("DEMAND", "600"));
        print(initDemand());

        say("check()");
        module.check();
        print(awaitEvent("studyMonitorSDKStatus"));

        say("commitPayTime(0..31, 600): the page reports the playing position every second");
        // Positions 0 to 31 are 32 calls; with callRate 30 the run then waits for onstar, the
        // start of a round.
        for (int play = 0; play <= 31; play++) {
            module.commitPayTime(play, 600);
        }
        print(awaitEvent("onstar"));
        // The dialog is expected only after the round's 2 s have passed on the main looper.
        advance(2000);
        await("the check dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        say("the round opened " + dialog.getClass().getSimpleName());

        say("destroy()");
        module.destroy();
        // Runs the main looper's posted work before the wait polls the server.
        idle();
        await("the session's log-out", () -> server.ended(server.sessionOf(ID_CARD)));
        say("server: session ended at position " + server.progress(server.sessionOf(ID_CARD)));

        say("init again");
        print(initDemand());

        say("CpComponent, as weex creates it");
        // One camera is registered, back-facing with orientation 90, so it is the only camera
        // Robolectric reports.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        CpComponent camera = new CpComponent(new WXSDKInstance(activity), null, new BasicComponentData("1", "camera", "0"));
        camera.createView();
        say("start({})");
        camera.start(new JSONObject(), jsCallback("start"));
        idle();
        Camera device = ((Camera1Control) camera.getHostView().getCameraControl()).getCamera();
        say("camera " + (device == null ? "not open" : "previewing: " + shadowOf(device).isPreviewing()));
        // A frame is fed only if start opened the camera; otherwise takePhoto is called without
        // any preview frame.
        if (device != null) shadowOf(device).invokePreviewCallback(frame(640, 480));
        say("takePhoto({quality: 80})");
        JSONObject options = new JSONObject();
        options.put("quality", 80);
        camera.takePhoto(options, jsCallback("takePhoto"));
        idle();
        camera.destroy();

        // These intents carry no command type, unlike those in WXCallbackActivityTest; the printed
        // finishing and paid values show how the activities take them.
        Intent login = new Intent().putExtra("_wxapi_baseresp_errcode", 0).putExtra("_wxapi_sendauth_resp_token", "code-1");
        say("WeChat login reply → WXEntryActivity finishing: "
                + Robolectric.buildActivity(WXEntryActivity.class, login).setup().get().isFinishing());
        Intent pay = new Intent().putExtra("_wxapi_baseresp_errcode", 0).putExtra("_wxapi_payresp_prepayid", "prepay-1");
        say("WeChat pay reply → WXPayEntryActivity finishing: "
                + Robolectric.buildActivity(WXPayEntryActivity.class, pay).setup().get().isFinishing()
                + ", paid: " + WXPayEntryActivity.getLastResult().paid);
    }

    private static void say(String line) {
        System.out.println("[example] " + line);
    }

    private static void print(JSONObject payload) {
        say("  ← " + payload.toJSONString());
    }

    private static JSCallback jsCallback(String call) {
        return new JSCallback() {
            @Override
            public void invoke(Object data) {
                say("  ← " + call + ": " + shorten(data.toString()));
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                // Goes through invoke, so both kinds of callback print the same way.
                invoke(data);
            }
        };
    }

    private static String shorten(String text) {
        // A 300-character text prints as its first 120 characters followed by …(300 chars).
        return text.length() > 120 ? text.substring(0, 120) + "…(" + text.length() + " chars)" : text;
    }

    /** A grey NV21 frame with a gradient, as the camera would deliver it. */
    private static byte[] frame(int width, int height) {
        // NV21 is a full luma plane of width*height bytes, then half as many chroma bytes; 640x480
        // gives 307200 + 153600 = 460800.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // Luma grows with the column: column 0 gives 0 and column 639 gives 639*255/640 = 254,
        // stored in a signed byte.
        for (int i = 0; i < width * height; i++) nv21[i] = (byte) (i % width * 255 / width);
        // Setting every chroma byte to 128 leaves the picture grey.
        for (int i = width * height; i < nv21.length; i++) nv21[i] = (byte) 128;
        return nv21;
    }
}
