package com.work.facesdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.work.facesdk.SdkTestBase;
import com.work.facesdk.core.camera.CameraHelper;
import com.work.facesdk.core.dialog.CameraDialog;
import com.work.facesdk.core.dialog.CommCardDialog;
import com.work.facesdk.core.dialog.CommCodeDialog;
import com.work.facesdk.core.dialog.CommSliderDialog;
import com.work.facesdk.core.dialog.FaceDialog;
import com.work.facesdk.core.dialog.LiveFaceDialog;
import com.work.facesdk.core.dialog.WebDialog;
import com.work.facesdk.server.CourseSettings;
import com.work.facesdk.uni.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.function.BiFunction;
import java.util.function.Function;

import javax.imageio.ImageIO;

/** The check rounds (jobs 8-16) from the uni-app module, and the rules their outcomes follow. */
public class CheckRoundTest extends SdkTestBase {

    private String session;

    /** Job 8: notice, agreement, FaceDialog; the enrolled face passes, another face fails when time is up. */
    @Test
    public void faceRound() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
        demand(new CourseSettings().callRate(30).expireNum(10).rules("FACE")
                .notice("app", "school", "学习须知", "<p>请本人学习</p>"));
        // the enrolled face: a horizontal gradient. The SDK turns the frame a quarter clockwise, picture (x, y) =
        // frame (y, h - 1 - x), so the matching frame has a vertical one and the other frame a horizontal one.
        assertTrue(server.enrol(ID_CARD, jpeg(64, 64, (x, y) -> 4 * x)));

        String v = playRound(30);
        tap(awaitDialog(WebDialog.class).findViewById(R.id.btn_conmon));
        CameraDialog agreement = awaitDialog(CameraDialog.class);
        ((CheckBox) agreement.findViewById(R.id.ck_type)).setChecked(true);
        tap(agreement.findViewById(R.id.btn_verify));
        capture(awaitDialog(FaceDialog.class), (w, h) -> nv21(w, h, (x, y) -> 255 * (h - 1 - y) / h));
        assertEquals("校验成功", awaitEvent("onSuccess").getString("errMessage"));
        assertEquals(Arrays.asList("PASS"), server.reports(v));

        v = playRound(60);
        capture(awaitDialog(FaceDialog.class), (w, h) -> nv21(w, h, (x, y) -> 255 * x / w));
        await("no match", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("验证失败"));
        advance(10_000);
        assertEquals("人脸验证过期", awaitEvent("onfail").getString("errMessage"));
        assertEquals(Arrays.asList("NOPASS"), server.reports(v));
    }

    /** Job 1's start check: no face on record → onstar, agreement, FaceDialog; the kept photo is enrolled, the session opens. */
    @Test
    public void startCheckEnrolsTheFace() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
        host(new CourseSettings().startValid(true, "FACE"), null);
        module.init(initJson("DEMAND", "600"), callback);
        awaitEvent("onstar");
        CameraDialog agreement = awaitDialog(CameraDialog.class);
        ((CheckBox) agreement.findViewById(R.id.ck_type)).setChecked(true);
        tap(agreement.findViewById(R.id.btn_verify));
        FaceDialog face = awaitDialog(FaceDialog.class);
        capture(face, (w, h) -> nv21(w, h, (x, y) -> 255 * x / w));
        tap(face.findViewById(R.id.tv_put)); // the user keeps the still
        assertEquals("初始化成功", awaitEvent("onSuccess").getString("errMessage"));
        assertTrue(server.enrolled(ID_CARD));
    }

    /** Job 9: the liveness page redirects to the success URL → PASS. */
    @Test
    public void livenessRound() throws Exception {
        demand(new CourseSettings().callRate(30).rules("LIVINGBODY"));
        server.enrol(ID_CARD, jpeg(8, 8, (x, y) -> 32 * x)); // a face on record: the liveness check
        String v = playRound(30);
        await("a showing LiveFaceDialog", () -> shown(LiveFaceDialog.class) != null);
        WebView page = shown(LiveFaceDialog.class).findViewById(R.id.webview);
        await("the liveness page", () -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("token="));
        String successUrl = Uri.parse(shadowOf(page).getLastLoadedUrl()).getQueryParameter("successUrl");
        HttpURLConnection redirect = (HttpURLConnection) new URL(successUrl).openConnection();
        assertEquals(200, redirect.getResponseCode());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, successUrl);
        assertEquals("校验成功", awaitEvent("onSuccess").getString("errMessage"));
        assertEquals(Arrays.asList("PASS"), server.reports(v));
    }

    /** Job 10. */
    @Test
    public void numberRound() throws Exception {
        typedRounds("NUMBER", CommCodeDialog.class, R.id.edt_number,
                d -> ((TextView) d.findViewById(R.id.tv_number)).getText().toString(),
                "请输入数字验证码", "验证码对比失败", "数字验证过期");
    }

    /** Job 11. */
    @Test
    public void idCardRound() throws Exception {
        typedRounds("IDCARD", CommCardDialog.class, R.id.edt_idca, d -> ID_CARD.substring(ID_CARD.length() - 4),
                "请输入身份证号码后4位", "身份证号码错误", "身份证验证过期");
    }

    /** Job 12: the thumb dragged to the end → PASS; left alone → EXPIRE. */
    @Test
    public void sliderRound() throws Exception {
        demand(new CourseSettings().callRate(30).expireNum(10).rules("SLIDER"));
        String v = playRound(30);
        SeekBar bar = awaitDialog(CommSliderDialog.class).findViewById(R.id.sb_progress);
        await("the slider laid out", () -> bar.getWidth() > 0);
        Rect thumb = bar.getThumb().getBounds();
        float x = bar.getPaddingLeft() - bar.getThumbOffset() + thumb.exactCenterX();
        float y = bar.getPaddingTop() + thumb.exactCenterY();
        touch(bar, MotionEvent.ACTION_DOWN, x, y);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, y);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth(), y);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth(), y);
        assertEquals("校验成功", awaitEvent("onSuccess").getString("errMessage"));
        assertEquals(Arrays.asList("PASS"), server.reports(v));

        v = playRound(60);
        awaitDialog(CommSliderDialog.class);
        advance(10_000);
        assertEquals("滑块验证过期", awaitEvent("onfail").getString("errMessage"));
        assertEquals(Arrays.asList("EXPIRE"), server.reports(v));
    }

    /** Job 13: NOT_VALIDATE, no dialog, then the notice. */
    @Test
    public void roundWithoutPreValidationIsNotValidated() throws Exception {
        demand(new CourseSettings().callRate(30).preValid(false).rules("NUMBER")
                .notice("app", "school", "学习须知", "<p>请本人学习</p>"));
        module.commitPayTime(30, 600);
        WebDialog notice = awaitDialog(WebDialog.class);
        assertEquals(Arrays.asList("NOT_VALIDATE"), server.reports(server.lastValidation(session)));
        tap(notice.findViewById(R.id.btn_conmon));
        advance(2000);
        assertTrue(events.isEmpty());
        assertNull(shown(CommCodeDialog.class));
    }

    /** Job 14; round one fails by the expire path, round two by the cancel path. */
    @Test
    public void secondRoundAfterAFailedFirst() throws Exception {
        demand(new CourseSettings().callRate(30).expireNum(5).secondValid(true, 20).rules("NUMBER"));
        String v = playRound(30);
        awaitDialog(CommCodeDialog.class);
        advance(5000);
        assertEquals("数字验证过期", awaitEvent("onfail").getString("errMessage"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("20秒后开启二次校验"));
        advance(19_000); // the second round comes after the 20 s the toast names
        assertTrue(events.isEmpty());
        advance(1000);
        awaitEvent("onstar");
        awaitDialog(CommCodeDialog.class);
        advance(5000);
        assertEquals("数字验证失败", awaitEvent("onfail").getString("errMessage"));
        assertEquals(Arrays.asList("EXPIRE", "EXPIRE"), server.reports(v));
        advance(60_000);
        assertTrue(events.isEmpty());
    }

    /** Job 15. */
    @Test
    public void hiddenPageExpiresTheRound() throws Exception {
        demand(new CourseSettings().callRate(30).rules("NUMBER"));
        activity.getWindow().getDecorView().setVisibility(View.GONE);
        String v = playRound(30);
        assertEquals("校验过期", awaitEvent("onfail").getString("errMessage"));
        assertEquals(Arrays.asList("EXPIRE"), server.reports(v));
        assertNull(shown(CommCodeDialog.class));
    }

    /** Job 16. */
    @Test
    public void serverPushes() throws Exception {
        demand(new CourseSettings().callRate(30).rules("NUMBER"));
        module.commitPayTime(12, 600);
        assertEquals(1, server.pushNotice(session));
        awaitEvent("onstar");
        assertEquals(Integer.valueOf(12), server.progress(session));
        assertEquals("NUMBER", server.ruleType(server.lastValidation(session)));

        server.pushError(session, "5001", "课程已停用");
        assertEquals("课程已停用", awaitEvent("onfail").getString("errMessage"));

        server.pushConnectError(session);
        awaitEvent("connectError");
        await("log/out", () -> server.ended(session));
    }

    /** A socket that is lost for good: after the client's reconnects give up, {code:"connectError"}. */
    @Test
    public void lostSocketEndsInConnectError() throws Exception {
        demand(new CourseSettings().callRate(30));
        server.shutdown();
        for (int retry = 0; retry <= 5 && events.isEmpty(); retry++) {
            // each failure schedules the next try 2 s later on the main looper
            await("the next reconnect", () -> !events.isEmpty() || shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
            advance(2000);
        }
        awaitEvent("connectError");
    }

    /** LIVE: a failed round takes the cancel path (onfail "…失败") and the timer runs again. */
    @Test
    public void liveFailureCancelsAndReArms() throws Exception {
        host(null, new CourseSettings().callRate(30).expireNum(5).rules("NUMBER"));
        module.init(initJson("LIVE", null), callback);
        awaitEvent("onSuccess");
        session = server.sessionOf(ID_CARD);
        module.starLivePlay();
        advance(30_000);
        awaitEvent("onstar");
        advance(2000);
        String v = server.lastValidation(session);
        type(awaitDialog(CommCodeDialog.class), R.id.edt_number, "0000".equals(server.ruleValue(v)) ? "1111" : "0000");
        advance(5000);
        assertEquals("数字验证失败", awaitEvent("onfail").getString("errMessage"));
        assertEquals(Arrays.asList("NOPASS"), server.reports(v));
        advance(30_000);
        awaitEvent("onstar");
    }

    // ------------------------------------------------------------------ helpers

    /** Hosts an on-demand course with these settings and inits it. */
    private void demand(CourseSettings course) throws Exception {
        host(course, null);
        initDemand();
        session = server.sessionOf(ID_CARD);
    }

    /** Plays to this second (one callRate past the last check): onstar, then the round's 2 s. */
    private String playRound(int second) {
        module.commitPayTime(second, 600);
        awaitEvent("onstar");
        advance(2000);
        return server.lastValidation(session);
    }

    /** NUMBER / IDCARD: the right answer passes; then empty gives a toast, wrong ones NOPASS when time is up. */
    private void typedRounds(String rule, Class<? extends Dialog> type, int field, Function<Dialog, String> answer,
                             String emptyToast, String wrongToast, String failed) throws Exception {
        demand(new CourseSettings().callRate(30).expireNum(10).rules(rule));
        String v = playRound(30);
        Dialog dialog = awaitDialog(type);
        type(dialog, field, answer.apply(dialog));
        assertEquals("校验成功", awaitEvent("onSuccess").getString("errMessage"));
        assertEquals(Arrays.asList("PASS"), server.reports(v));

        v = playRound(60);
        dialog = awaitDialog(type);
        type(dialog, field, "");
        assertEquals(emptyToast, ShadowToast.getTextOfLatestToast());
        type(dialog, field, "0000".equals(server.ruleValue(v)) ? "1111" : "0000");
        assertEquals(wrongToast, ShadowToast.getTextOfLatestToast());
        assertTrue(server.reports(v).isEmpty());
        advance(10_000);
        assertEquals(failed, awaitEvent("onfail").getString("errMessage"));
        assertEquals(Arrays.asList("NOPASS"), server.reports(v));
    }

    private static void type(Dialog dialog, int field, String text) {
        ((EditText) dialog.findViewById(field)).setText(text);
        tap(dialog.findViewById(R.id.btn_verify));
    }

    /** A showing dialog of this type (a loading dialog may have opened after it), or null. */
    private static Dialog shown(Class<? extends Dialog> type) {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (type.isInstance(d) && d.isShowing()) return d;
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        idle();
    }

    /** Delivers the frame once the dialog's camera is open, then takes the photo. */
    private static void capture(FaceDialog dialog, BiFunction<Integer, Integer, byte[]> frame)
            throws Exception {
        Field helper = FaceDialog.class.getDeclaredField("cameraHelper");
        Field camera = CameraHelper.class.getDeclaredField("mCamera");
        helper.setAccessible(true);
        camera.setAccessible(true);
        Camera[] open = new Camera[1];
        await("the face camera", () -> {
            try {
                Object h = helper.get(dialog);
                open[0] = h == null ? null : (Camera) camera.get(h);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
            return open[0] != null;
        });
        Camera.Size size = open[0].getParameters().getPreviewSize();
        shadowOf(open[0]).invokePreviewCallback(frame.apply(size.width, size.height));
        tap(dialog.findViewById(R.id.btn_verify));
    }

    private interface Grey {
        int at(int x, int y);
    }

    /** A grey NV21 frame. */
    private static byte[] nv21(int w, int h, Grey grey) {
        byte[] f = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) f[y * w + x] = (byte) (16 + grey.at(x, y) * 219 / 255);
        Arrays.fill(f, w * h, f.length, (byte) 128);
        return f;
    }

    private static byte[] jpeg(int w, int h, Grey grey) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, grey.at(x, y) * 0x010101);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /** Job 9: the callback fails after the liveness page → the round is reported NOPASS and the dialog closes. */
    @Test
    public void livenessCallbackFailureReportsNoPass() throws Exception {
        demand(new CourseSettings().callRate(30).rules("LIVINGBODY"));
        server.enrol(ID_CARD, jpeg(8, 8, (x, y) -> 32 * x));
        String v = playRound(30);
        await("a showing LiveFaceDialog", () -> shown(LiveFaceDialog.class) != null);
        Dialog dialog = shown(LiveFaceDialog.class);
        WebView page = dialog.findViewById(R.id.webview);
        await("the liveness page", () -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("token="));
        String successUrl = Uri.parse(shadowOf(page).getLastLoadedUrl()).getQueryParameter("successUrl");
        server.failCalls("faces/living-body/callback");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, successUrl);
        assertEquals("活体验证过期", awaitEvent("onfail").getString("errMessage"));
        assertEquals(Arrays.asList("NOPASS"), server.reports(v));
        assertTrue(!dialog.isShowing());
    }

    /** The liveness start check (no config, as J:980 opens it): a failed token request cancels and closes. */
    @Test
    public void livenessTokenFailureCancelsTheStartCheck() throws Exception {
        demand(new CourseSettings());
        server.failCalls("faces/living-body/mobile/token");
        String[] outcome = new String[1];
        LiveFaceDialog dialog = new LiveFaceDialog(activity, "one", null, session, "0", "DEMAND", session, new LiveFaceDialog.OnListener() {
            public void onSuccess() { outcome[0] = "success"; }
            public void onExpire() { outcome[0] = "expire"; }
            public void onCancel() { outcome[0] = "cancel"; }
        });
        dialog.show();
        await("the cancel", () -> "cancel".equals(outcome[0]));
        assertTrue(!dialog.isShowing());
    }

    /** The agreement page, or a site it links to, gets no location. */
    @Test
    public void agreementPageGetsNoLocation() throws Exception {
        host(new CourseSettings(), null);
        CameraDialog agreement = new CameraDialog(activity, "one", "FALSE", null, "id", "0", "DEMAND", "id", null);
        agreement.show();
        WebView page = agreement.findViewById(R.id.webview);
        boolean[] allowed = new boolean[1];
        shadowOf(page).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://map.example.org",
                (origin, allow, retain) -> allowed[0] = allow);
        assertTrue(!allowed[0]);
    }

    /** Job 10: the right digits in the round's last second; time runs out while the PASS is on its way. */
    @Test
    public void passInTheLastSecond() throws Exception {
        demand(new CourseSettings().callRate(30).expireNum(10).rules("NUMBER"));
        String v = playRound(30);
        Dialog dialog = awaitDialog(CommCodeDialog.class);
        advance(9000);
        type(dialog, R.id.edt_number, ((TextView) dialog.findViewById(R.id.tv_number)).getText().toString());
        assertEquals("校验成功", awaitEvent("onSuccess").getString("errMessage"));
        assertEquals(Arrays.asList("PASS"), server.reports(v));
    }

    /** Dialogs built with only a theme: the slider opens, the message dialog's button closes it. */
    @Test
    public void themeBuiltDialogs() throws Exception {
        host(null, null);
        Dialog slider = new CommSliderDialog(activity, androidx.appcompat.R.style.Theme_AppCompat_Dialog);
        slider.show();
        assertTrue(slider.isShowing());
        slider.dismiss();
        Dialog common = new com.work.facesdk.core.dialog.CommonDialog(activity, androidx.appcompat.R.style.Theme_AppCompat_Dialog);
        common.show();
        tap(common.findViewById(R.id.btn_conmon));
        assertTrue(!common.isShowing());
    }

    /** Job 8: an upload lost to the network leaves the face on record, so the next photo is matched, not enrolled. */
    @Test
    public void lostUploadStillMatchesTheEnrolledFace() throws Exception {
        FaceDialog face = faceDialogOfARound();
        String v = server.lastValidation(session);
        server.dropUploads(true);
        capture(face, (w, h) -> nv21(w, h, (x, y) -> 255 * (h - 1 - y) / h));
        await("the lost upload", () -> ShadowToast.getTextOfLatestToast() != null
                && shown(com.work.facesdk.core.wight.mmLoding.class) == null);
        server.dropUploads(false);
        capture(face, (w, h) -> nv21(w, h, (x, y) -> 255 * (h - 1 - y) / h));
        assertEquals(View.GONE, face.findViewById(R.id.tv_put).getVisibility());
        assertEquals("校验成功", awaitEvent("onSuccess").getString("errMessage"));
        assertEquals(Arrays.asList("PASS"), server.reports(v));
    }

    /** Job 8: a tap on the button before the camera has given a frame does nothing; the photo after it passes. */
    @Test
    public void tapBeforeTheFirstFrameIsIgnored() throws Exception {
        FaceDialog face = faceDialogOfARound();
        tap(face.findViewById(R.id.btn_verify));
        capture(face, (w, h) -> nv21(w, h, (x, y) -> 255 * (h - 1 - y) / h));
        assertEquals("校验成功", awaitEvent("onSuccess").getString("errMessage"));
    }

    /** An enrolled learner's FACE round at second 30, through the agreement to the showing FaceDialog. */
    private FaceDialog faceDialogOfARound() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
        demand(new CourseSettings().callRate(30).rules("FACE"));
        assertTrue(server.enrol(ID_CARD, jpeg(64, 64, (x, y) -> 4 * x)));
        playRound(30);
        CameraDialog agreement = awaitDialog(CameraDialog.class);
        ((CheckBox) agreement.findViewById(R.id.ck_type)).setChecked(true);
        tap(agreement.findViewById(R.id.btn_verify));
        return awaitDialog(FaceDialog.class);
    }
}
