/*
 * Drives a CpComponent through its page-facing calls against Robolectric's shadow camera and
 * checks the JSON each call hands back through a JSCallback. setUp registers a back camera (id 0,
 * sensor turned 90) and a front camera (id 1, turned 270) before building the component, so a
 * plain start opens camera 0. Picture input is a synthetic NV21 frame pushed through
 * invokePreviewCallback. Replies pile up in a list that reply() drains one at a time, so a test
 * must take each reply before its next check.
 */
package com.zalletec.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;
import android.util.Base64;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.zalletec.free.util.PermissionUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The weex camera component as the page drives it, on Robolectric's camera (jobs 19-24). */
@RunWith(RobolectricTestRunner.class)
public class CpComponentTest {
    /**
     * Size of every synthetic frame as the sensor lies: 640x480 landscape, 480x640 once turned a
     * quarter upright.
     */
    private static final int W = 640, H = 480;

    private Application app;
    private CpComponent cp;
    /**
     * Both one-off and kept-alive callbacks land here, so the tests see single answers and
     * repeated per-frame answers the same way.
     */
    private final List<JSONObject> replies = new ArrayList<>();
    private final JSCallback cb = new JSCallback() {
        @Override public void invoke(Object data) { replies.add((JSONObject) data); }
        @Override public void invokeAndKeepAlive(Object data) { replies.add((JSONObject) data); }
    };

    @Before
    public void setUp() {
        // Emptied first so the shadow's camera list holds only the two cameras added below.
        ShadowCamera.clearCameraInfo();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        app = RuntimeEnvironment.getApplication();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The view must be created before any test runs, since camera() reaches the Camera through
        // the host view.
        cp = new CpComponent(new WXSDKInstance(activity), null, new BasicComponentData("1", "camera", "0"));
        cp.createView();
    }

    @After
    public void tearDown() {
        // destroy releases the camera; idling the main looper then runs whatever the release
        // posted before the next test starts.
        cp.destroy();
        idle();
    }

    @Test
    public void startWithPermissionRunsThePreview() {
        // start() grants CAMERA before starting, so no asking activity is involved and the camera
        // opens at once.
        start();
        assertTrue(shadowOf(camera()).isPreviewing());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void refusalReports401AndRefusalForGoodOffersTheSettingsPage() {
        // With a rationale still to show, a refusal counts as one that may be asked again: the
        // page gets 401 and no dialog appears.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        cp.start(new JSONObject(), cb);
        refuseCamera();
        assertEquals(JSON.parse("{code:401,message:'照相机权限获取失败'}"), reply());
        assertNull(camera());
        assertNull(ShadowDialog.getLatestDialog());

        // Without a rationale, the refusal is taken as final: besides 401, an AlertDialog offers
        // the system's app-details settings page for this package.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        cp.start(new JSONObject(), cb);
        refuseCamera();
        assertEquals(401, reply().getIntValue("code"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("权限申请", shadowOf(dialog).getTitle().toString());
        // The negative button is the one that leads to settings; after it the dialog is gone.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void stopAndDestroyReleaseTheCamera() {
        start();
        Camera first = camera();
        // stop releases the camera and drops it, so camera() is null and the next start opens a
        // new Camera object.
        cp.stop();
        assertTrue(shadowOf(first).isReleased());
        assertNull(camera());
        cp.start(new JSONObject(), cb);
        Camera second = camera();
        assertTrue(shadowOf(second).isPreviewing());
        // destroy both stops the preview and releases, unlike stop, which this test sees only
        // through the release.
        cp.destroy();
        assertTrue(shadowOf(second).isReleased());
        assertFalse(shadowOf(second).isPreviewing());
    }

    @Test
    public void takePhotoHandsAnUprightBase64Jpeg() {
        start();
        // A frame is fed to the preview callback first, so the photo has preview data to come
        // from.
        shadowOf(camera()).invokePreviewCallback(frame(false));
        JSONObject r = photo("{}");
        assertEquals(200, r.getIntValue("code"));
        byte[] jpeg = Base64.decode(r.getString("data"), Base64.DEFAULT);
        // 300x400 is portrait with the sensor frame's 3:4 ratio, so the 640x480 frame has been
        // turned upright.
        assertEquals("300x400", jpegSize(jpeg));
    }

    @Test
    public void takePhotoWithReturnFileWritesTheFile() throws Exception {
        start();
        shadowOf(camera()).invokePreviewCallback(frame(false));
        JSONObject r = photo("{returnFile:true}");
        assertEquals(200, r.getIntValue("code"));
        // With returnFile the picture goes to a file named by url, and no base64 data is sent.
        assertFalse(r.containsKey("data"));
        File file = new File(r.getString("url"));
        assertTrue(file.isFile());
        assertEquals("300x400", jpegSize(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void qualityWidthAndCropShapeThePicture() {
        start();
        // The upright frame here is 480x640: the crop's 50% by 50% gives 240x320, and width 1000
        // does not scale that cut up. A width of 200 keeps 3:4, 200 * 400 / 300 = 266.7, which
        // comes out as 267.
        shadowOf(camera()).invokePreviewCallback(frame(true));
        assertEquals("200x267", jpegSize(base64(photo("{width:200}"))));
        // crop: [x, y, w, h] in percent of the upright picture; a width above the cut's leaves it as cut
        assertEquals("240x320", jpegSize(base64(photo("{width:1000,crop:[25,50,50,50]}"))));
        // Sizes are compared on the decoded bytes; the white quarter gives the encoder detail, so
        // quality 5 comes out smaller than quality 100.
        int high = base64(photo("{quality:100}")).length;
        int low = base64(photo("{quality:5}")).length;
        assertTrue(low + " < " + high, low < high);
    }

    @Test
    public void frameListenHandsTheNextFrameWhileListening() {
        start();
        cp.getFrameData(new JSONObject(), cb);
        // Asking for a frame while not listening is answered at once with 201.
        assertEquals(JSON.parse("{code:201,msg:'请先开始监听'}"), reply());
        cp.startFrameListen(cb);
        assertEquals(JSON.parse("{code:200,msg:'监听开始'}"), reply());
        shadowOf(camera()).invokePreviewCallback(frame(false));
        // Listening alone sends nothing; a frame is handed over only when a getFrameData request
        // is waiting for it.
        assertTrue(replies.isEmpty());
        cp.getFrameData(JSON.parseObject("{quality:80}"), cb);
        shadowOf(camera()).invokePreviewCallback(frame(false));
        JSONObject r = reply();
        assertEquals(200, r.getIntValue("code"));
        assertEquals("获取成功", r.getString("msg"));
        // The handed frame is the whole upright frame, 480x640, not the 300x400 that takePhoto
        // produces.
        assertEquals("480x640", jpegSize(base64(r)));
        shadowOf(camera()).invokePreviewCallback(frame(false));
        // The request is used up by one frame, so the frame after it brings no reply.
        assertTrue(replies.isEmpty());
        cp.stopFrameListen(cb);
        assertEquals(JSON.parse("{code:200,msg:'监听停止'}"), reply());
        cp.getFrameData(new JSONObject(), cb);
        assertEquals(201, reply().getIntValue("code"));
    }

    @Test
    public void colorPickingAndCameraSwitchEndFrameListening() {
        start();
        cp.startFrameListen(cb);
        reply();
        // picking a color takes the frames over: frames wait for startFrameListen again
        cp.getColor(JSON.parseArray("[75,75]"), cb);
        // getColor ended listening, so this request is refused with 201.
        cp.getFrameData(new JSONObject(), cb);
        assertEquals(201, reply().getIntValue("code"));
        cp.startFrameListen(cb);
        assertEquals("监听开始", reply().getString("msg"));
        // and listening takes them back: the next getColor picks again
        cp.getColor(JSON.parseArray("[75,75]"), cb);
        shadowOf(camera()).invokePreviewCallback(frame(true));
        // Luma 235 with neutral chroma comes back as 254 in each channel.
        assertEquals("254,254,254", reply().getString("color"));
        cp.startFrameListen(cb);
        reply();
        // Switching cameras also ends listening, so the request below gets 201 until listening
        // starts again.
        cp.setIsbackCamera(false);
        cp.getFrameData(new JSONObject(), cb);
        assertEquals(201, reply().getIntValue("code"));
        cp.startFrameListen(cb);
        assertEquals("监听开始", reply().getString("msg"));
        cp.getFrameData(new JSONObject(), cb);
        shadowOf(camera()).invokePreviewCallback(frame(false));
        assertEquals("获取成功", reply().getString("msg"));
    }

    @Test
    public void getColorReportsThePointOnEachFrameUntilCalledAgain() {
        start();
        // the frame lies turned a quarter: screen (75%, 75%) is frame pixel (480, 120), in its white part
        cp.getColor(JSON.parseArray("[75,75]"), cb);
        shadowOf(camera()).invokePreviewCallback(frame(true));
        assertEquals(JSON.parse("{code:200,color:'254,254,254'}"), reply());
        // The same pick keeps reporting on every frame: this black frame gives 0,0,0.
        shadowOf(camera()).invokePreviewCallback(frame(false));
        assertEquals("0,0,0", reply().getString("color"));
        // Calling getColor again with a pick already running stops it, so the frame below gets no
        // reply.
        cp.getColor(JSON.parseArray("[75,75]"), cb);
        shadowOf(camera()).invokePreviewCallback(frame(true));
        assertTrue(replies.isEmpty());
        // the screen's edges are on the frame too
        cp.getColor(JSON.parseArray("[0,100]"), cb);
        // (0%, 100%) lands on frame pixel (640, 480), taken as the last column and row, in the
        // black bottom half.
        shadowOf(camera()).invokePreviewCallback(frame(true));
        assertEquals("0,0,0", reply().getString("color"));
        // and a point past them is taken at the edge
        cp.getColor(JSON.parseArray("[0,100]"), cb);
        // The call just before stops the previous pick; (75%, -10%) lands on frame x -64, taken as
        // column 0 at row 120, left of the white quarter, so black.
        cp.getColor(JSON.parseArray("[75,-10]"), cb);
        shadowOf(camera()).invokePreviewCallback(frame(true));
        assertEquals("0,0,0", reply().getString("color"));
    }

    @Test
    public void cameraSettingsReachTheCamera() {
        start();
        Camera cam = camera();
        // The shadow parameters report no zoom until these are set, which gives setZoom(4) a range
        // of 0 to 10 to fall in.
        cam.getParameters().set("zoom-supported", "true");
        cam.getParameters().set("max-zoom", "10");
        shadowOf(cam.getParameters()).setSupportedFocusModes("auto", "continuous-picture");
        cp.setZoom(4);
        assertEquals(4, cam.getParameters().getZoom());
        cp.autoFocus();
        assertTrue(shadowOf(cam).hasRequestedAutoFocus());
        cp.startAutoFocus();
        assertEquals("continuous-picture", cam.getParameters().getFocusMode());
        cp.cancelAutoFocus();
        assertEquals("auto", cam.getParameters().getFocusMode());
        cp.setFlash(true);
        assertEquals("on", cam.getParameters().getFlashMode());
        cp.setFlash(false);
        assertEquals("off", cam.getParameters().getFlashMode());

        // a picture as the sensor lies, not turned upright
        shadowOf(cam).invokePreviewCallback(frame(false));
        // Orientation 0 leaves the picture landscape: 300 wide at the sensor's 640:480 gives 300 *
        // 480 / 640 = 225 high.
        cp.setImgOrientaion(0);
        assertEquals("300x225", jpegSize(base64(photo("{}"))));

        // Switching to the front camera releases the back one and opens id 1 with its preview
        // running.
        cp.setIsbackCamera(false);
        assertTrue(shadowOf(cam).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        Camera front = camera();
        assertTrue(shadowOf(front).isPreviewing());
        // a square view: reSetPreviewSize picks the square preview size the front camera offers
        shadowOf(front.getParameters()).addSupportedPreviewSize(480, 480);
        // A 400x400 layout makes the view square, so the 480x480 size just added is the one that
        // fits.
        cp.getHostView().layout(0, 0, 400, 400);
        cp.reSetPreviewSize(true);
        assertEquals(480, front.getParameters().getPreviewSize().width);
        assertEquals(480, front.getParameters().getPreviewSize().height);
        assertTrue(shadowOf(front).isPreviewing());
    }

    // ------------------------------------------------------------------ helpers

    private static void addCamera(int id, int facing, int orientation) {
        // Registered with the shadow so that opening this id yields a camera with this facing and
        // sensor orientation.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    private void start() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        cp.start(new JSONObject(), cb);
        idle();
    }

    /** The user refuses the camera in the asking activity the request started. */
    private void refuseCamera() {
        idle();
        // The permission request starts PermissionActivity; building it from that intent makes it
        // ask for CAMERA as it would on a device.
        Intent asking = shadowOf(app).getNextStartedActivity();
        PermissionUtils.PermissionActivity a =
                Robolectric.buildActivity(PermissionUtils.PermissionActivity.class, asking).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        // A denial is handed to the activity as the user's answer to the exact request it made.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // The refusal travels back to the component through the main looper, so it must run before
        // reply() looks.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Camera camera() {
        // Null once stop or destroy has released the camera.
        return ((Camera1Control) cp.getHostView().getCameraControl()).getCamera();
    }

    private JSONObject photo(String options) {
        cp.takePhoto(JSON.parseObject(options), cb);
        idle();
        return reply();
    }

    /** The one reply that came since the last look. */
    private JSONObject reply() {
        // The assertion message lists the replies whenever there are none or more than one;
        // removing the reply leaves only newer ones for the next look.
        assertEquals(replies.toString(), 1, replies.size());
        return replies.remove(0);
    }

    private static byte[] base64(JSONObject r) {
        return Base64.decode(r.getString("data"), Base64.DEFAULT);
    }

    private static String jpegSize(byte[] jpeg) {
        // FF D8 is the JPEG start-of-image marker; inJustDecodeBounds then reads the size without
        // decoding pixels.
        assertEquals(0xFF, jpeg[0] & 0xFF);
        assertEquals(0xD8, jpeg[1] & 0xFF);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, o);
        return o.outWidth + "x" + o.outHeight;
    }

    /** An NV21 frame, black, or with its top-right quarter (x >= 320, y < 240) white; neutral chroma. */
    private static byte[] frame(boolean whiteQuarter) {
        // 640 * 480 * 3 / 2 = 460800 bytes: a 307200-byte Y plane, then 153600 bytes of
        // interleaved V/U.
        byte[] nv21 = new byte[W * H * 3 / 2];
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                // 235 and 16 are video-range white and black luma.
                nv21[y * W + x] = (byte) (whiteQuarter && x >= W / 2 && y < H / 2 ? 235 : 16);
            }
        }
        // Chroma 128 carries no colour, so every pixel is a grey whose level is set by its luma
        // alone.
        Arrays.fill(nv21, W * H, nv21.length, (byte) 128);
        return nv21;
    }
}
