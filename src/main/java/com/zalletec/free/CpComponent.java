/*
 * Puts a camera preview view on Weex script pages and lets script start and stop the camera, take
 * photos, sample the preview colour at a point, and fetch single preview frames. Setters keep
 * options in fields that takePhoto reads later. Colour picking and frame listening share the
 * camera control's one detect callback, so turning either on turns the other off through
 * isGetColor and isGetFrame. Preview frames arrive as NV21 bytes, become bitmaps and are sent back
 * as colour strings or Base64 JPEG. Each result reaches script as a JSON object with a numeric
 * code: 200 on success, 201 when no listening is active, 401 when permission is denied.
 */
package com.zalletec.free;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalletec.free.util.DefaultDialog;
import com.zalletec.free.util.ImageUtil;
import com.zalletec.free.util.NV21ToBitmap;
import com.zalletec.free.util.PermissionUtils;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

/**
 * This component is used for camera
 */
public class CpComponent extends WXComponent<CameraView> {

    private CameraView customCamera;
    /**
     * Read by takePhoto both to pick the save file and to choose between returning a path and
     * returning Base64 data.
     */
    private Boolean isFile = false;//是否写入文件
    /**
     * Passed to CameraView.takePicture; kept between calls, so a width set once holds for every
     * later photo.
     */
    private int picWidth = 300;//分辨率
    private int picQuality = 90;// img质量
    private File newFile = null;

    /**
     * Becomes true only when exactly one permission is denied forever; from then on start skips
     * the request and calls the camera directly.
     */
    private boolean noPermissions = false;
    /**
     * Kept from initComponentHostView for frame conversion, the settings dialog and save-file
     * lookup.
     */
    private Context context;
    /**
     * True while getColor's detect callback is installed; the next getColor call uses it to decide
     * whether to remove that callback.
     */
    private boolean isGetColor = false;//是否打开了颜色获取
    private boolean isGetFrame = false;//是否打开了检测
    /**
     * Set by getFrameData together with isFrameCallback; the frame detect callback uses it once
     * and then clears the flag, so one request yields at most one frame.
     */
    private JSCallback frameCallback = null;
    private boolean isFrameCallback = false;
    private int frameQuality = 100;
    /**
     * Width handed to rotateCropScale for frames; getFrameData resets it to 0 whenever the request
     * has no width.
     */
    private int frameWidth = 0;
    /**
     * Crop values for takePhoto only; frames are always cropped with an empty array.
     */
    private JSONArray cropOption = new JSONArray();

    public CpComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected CameraView initComponentHostView(Context context) {
        this.context = context;
        customCamera = new CameraView(context);
        return customCamera;
    }

    /**
     * 开始识别
     */
    @JSMethod
    public void start(JSONObject options, final JSCallback jsCallback) {
        if (noPermissions) {
            customCamera.start();
            return;
        }
        // Asks for the camera permission group; the camera is started only in onGranted, so a
        // denial leaves the preview off.
        PermissionUtils.permission("android.permission-group.CAMERA")
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        customCamera.start();
                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                        JSONObject postData = new JSONObject();
                        postData.put("code", 401);
                        postData.put("message", "照相机权限获取失败");
                        // The settings dialog is shown, and later requests skipped, only when
                        // exactly one permission is denied forever; the 401 result is sent on
                        // every denial.
                        if (permissionsDeniedForever.size() == 1) {
                            noPermissions = true;
                            showOpenSetting();
                        }
                        if (jsCallback != null) {
                            jsCallback.invoke(postData);
                        }
                    }
                })
                .theme(new PermissionUtils.ThemeCallback() {
                    @Override
                    public void onActivityCreate(Activity activity) {

                    }
                })
                .request();
    }

    /**
     * 停止识别
     */
    @JSMethod
    public void stop() {
        customCamera.stop();
    }

    /**
     * 设置图片保存质量
     *
     * @param num
     */
    @JSMethod
    public void setQuality(int num) {
        picQuality = num;
    }

    /**
     * 设置图片尺寸
     *
     * @param num
     */
    @JSMethod
    public void setWidth(int num) {
        picWidth = num;
    }

    /**
     * 设置是否返还的保存图片
     *
     * @param returnFile
     */
    @JSMethod
    public void setReturnFile(Boolean returnFile) {
        isFile = returnFile;
    }

    /**
     * 选择摄像头
     *
     * @param isBack
     */
    @JSMethod
    public void setIsbackCamera(Boolean isBack) {
        // Replacing the camera drops the detect callback, so color picking and frame listening are
        // marked off to keep them in step.
        isGetColor = false;
        isGetFrame = false;
        customCamera.getCameraControl().setDetectCallback(null);
        customCamera.setIsBack(isBack);
    }


    /**
     * 重新设置一遍分辨率，在调用setIsbackCamera后调用
     *
     * @param result
     */
    @JSMethod
    public void reSetPreviewSize(Boolean result) {
        // The Boolean argument is not read; the call only makes the camera control pick its
        // preview size again.
        customCamera.getCameraControl().reSetPreviewSize();
    }

    /**
     * 设置自定义图片方向
     *
     * @param num
     */
    @JSMethod
    public void setImgOrientaion(int num) {
        customCamera.imgOrientaion = num;
    }

    @JSMethod
    public void setCropOption(JSONArray array) {
        cropOption = array;
    }

    /**
     * 设置手电筒的开闭
     *
     * @param on
     */
    @JSMethod
    public void setFlash(Boolean on) {
        customCamera.setFlashMode(on);
    }

    /**
     * 开启数据监听
     */
    @JSMethod
    public void startFrameListen(JSCallback callback) {
        // A second call while listening does nothing, and its callback is never invoked.
        if (!isGetFrame) {
            isGetFrame = true;
            isGetColor = false;//检测替换了取色
            customCamera.getCameraControl().setDetectCallback(new ICameraControl.OnDetectPictureCallback() {
                @Override
                public int onDetect(byte[] data, int previewFormat) {
                    // The callback runs on every preview frame, but work is done only after
                    // getFrameData arms the flag; clearing it first makes each request deliver one
                    // frame.
                    if (isFrameCallback) {
                        isFrameCallback = false;
                        // Preview size is read for every frame, so it follows a camera switch or
                        // reSetPreviewSize.
                        int imageHeight = customCamera.getCameraControl().geCameraParameters().getPreviewSize().height;
                        int imageWidth = customCamera.getCameraControl().geCameraParameters().getPreviewSize().width;
                        Bitmap resBitmap = new NV21ToBitmap(context).nv21ToBitmap(data, imageWidth, imageHeight);
                        //获取摄像头属性
                        int cameraId = customCamera.getCameraControl().getCameraId();
                        Camera.CameraInfo info = new Camera.CameraInfo();
                        Camera.getCameraInfo(cameraId, info);
                        // The sensor orientation from Camera.CameraInfo rotates the frame,
                        // frameWidth scales it, and an empty crop array means no crop. If null
                        // comes back, the armed request is used up with no reply.
                        Bitmap newBitmap = customCamera.rotateCropScale(resBitmap, info.orientation, frameWidth, new JSONArray());
                        if (newBitmap != null) {
                            try {
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                newBitmap.compress(Bitmap.CompressFormat.JPEG, frameQuality, baos);
                                String base64Image = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
                                JSONObject res = new JSONObject();
                                res.put("code", 200);
                                res.put("data", base64Image);
                                res.put("msg", "获取成功");
                                // invoke, unlike invokeAndKeepAlive in getColor, ends the JS
                                // callback after one use, so each getFrameData call must bring its
                                // own.
                                frameCallback.invoke(res);
                                baos.flush();
                                baos.close();
                                resBitmap.recycle();
                                newBitmap.recycle();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return 1;
                }
            });
            JSONObject res = new JSONObject();
            res.put("code", 200);
            res.put("msg", "监听开始");
            callback.invoke(res);
        }
    }

    /**
     * 关闭数据监听
     */
    @JSMethod
    public void stopFrameListen(JSCallback callback) {
        // Removes the detect callback whatever is installed, including getColor's, but leaves
        // isGetColor as it is.
        isGetFrame = false;
        customCamera.getCameraControl().setDetectCallback(null);
        JSONObject res = new JSONObject();
        res.put("code", 200);
        res.put("msg", "监听停止");
        callback.invoke(res);
    }

    @JSMethod
    public void getFrameData(JSONObject options, JSCallback callback) {
        // Frames flow only while startFrameListen's detect callback is installed; without it
        // nothing would ever answer this callback, so 201 is returned at once.
        if (!isGetFrame) {
            JSONObject res = new JSONObject();
            res.put("code", 201);
            res.put("msg", "请先开始监听");
            callback.invoke(res);
            return;
        }
        //选项
        frameQuality = options.containsKey("quality") ? options.getIntValue("quality") : 100;
        frameWidth = options.containsKey("width") ? options.getIntValue("width") : 0;
        this.frameCallback = callback;
        this.isFrameCallback = true;
    }

    /**
     * 获取特定颜色参数
     *
     * @param options 位置信息
     * @param callback 回调
     */
    @JSMethod
    public void getColor(JSONArray options, JSCallback callback) {
        // Positions arrive as percentages and are kept within 0 to 1.
        float width_per = Math.max(0, Math.min((options.getFloatValue(0) / 100), 1));//像素比
        // Both values are clamped, so for example -10 becomes 0 and 150 becomes 1 before being
        // mapped onto the frame.
        float height_per = Math.max(0, Math.min((options.getFloatValue(1) / 100), 1));//像素比
        // 每次调用在开启和关闭之间切换
        boolean wasGetColor = isGetColor;
        isGetColor = !wasGetColor;
        isGetFrame = false;//取色替换了检测
        if (wasGetColor) {
            customCamera.getCameraControl().setDetectCallback(null);
        } else {
            customCamera.getCameraControl().setDetectCallback(new ICameraControl.OnDetectPictureCallback() {
                @Override
                public int onDetect(byte[] data, int format) {
                    int imageHeight = customCamera.getCameraControl().geCameraParameters().getPreviewSize().height;
                    int imageWidth = customCamera.getCameraControl().geCameraParameters().getPreviewSize().width;
                    Bitmap resBitmap = new NV21ToBitmap(context).nv21ToBitmap(data, imageWidth, imageHeight);
                    //获取摄像头属性
                    int cameraId = customCamera.getCameraControl().getCameraId();
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    Camera.getCameraInfo(cameraId, info);
                    //取色坐标，预览帧相对屏幕是旋转的
                    int X = 0;
                    int Y = 0;
                    // The frame is rotated against the screen, so the screen's vertical share
                    // selects the frame column and its horizontal share selects the row from the
                    // far edge. For a 640x480 frame at 90 degrees with width_per 0.25 and
                    // height_per 0.5, X = round(0.5*640) = 320 and Y = round(0.75*480) = 360.
                    if (info.orientation == 90) {
                        X = Math.round(height_per * imageWidth);
                        Y = Math.round((1 - width_per) * imageHeight);
                    }
                    // At 270 degrees both axes count from the far edge. For any other orientation
                    // X and Y stay 0, which is the top-left pixel.
                    if (info.orientation == 270) {
                        X = Math.round((1 - height_per) * imageWidth);
                        Y = Math.round((1 - width_per) * imageHeight);
                    }
                    // A share of exactly 1 rounds to the full width or height, one past the last
                    // pixel, so min brings it back to width-1 or height-1.
                    int pixel = resBitmap.getPixel(Math.min(X, imageWidth - 1), Math.min(Y, imageHeight - 1));
                    int red = Color.red(pixel);
                    int green = Color.green(pixel);
                    int blue = Color.blue(pixel);
                    JSONObject res = new JSONObject();
                    res.put("code", 200);
                    res.put("color", red+","+green+","+blue);
                    // invokeAndKeepAlive keeps the JS callback alive, so script gets a new "r,g,b"
                    // string for every preview frame until getColor is called again.
                    callback.invokeAndKeepAlive(res);
                    resBitmap.recycle();
                    return 1;
                }
            });
        }
    }

    /**
     * 设置缩放比例
     *
     * @param num
     */
    @JSMethod
    public void setZoom(int num) {
        customCamera.getCameraControl().setZoom(num);
    }

    /**
     * 聚焦
     */
    @JSMethod
    public void autoFocus() {
        customCamera.getCameraControl().autoFocus();
    }

    /**
     * 开始聚焦
     */
    @JSMethod
    public void startAutoFocus() {
        customCamera.getCameraControl().satrtAutoFocus();
    }

    /**
     * 结束聚焦
     */
    @JSMethod
    public void cancelAutoFocus() {
        customCamera.getCameraControl().cancelAutoFocus();
    }

    /**
     * 拍照方法
     *
     * @param options  参数
     * @param callback 回调
     */
    @JSMethod
    public void takePhoto(JSONObject options, final JSCallback callback) {
        // Each option found is written into the shared fields, so it stays in force for later
        // photos that leave it out.
        if (options.containsKey("quality")) {
            setQuality(options.getIntValue("quality"));
        }
        if (options.containsKey("width")) {
            setWidth(options.getIntValue("width"));
        }
        if (options.containsKey("returnFile")) {
            setReturnFile(options.getBoolean("returnFile"));
        }
        if (options.containsKey("crop")) {
            setCropOption(options.getJSONArray("crop"));
        }
        // 获取保存文件
        newFile = ImageUtil.getSaveFile(context, isFile);
        customCamera.takePicture(picWidth, picQuality, newFile, cropOption, new CameraView.OnTakePictureCallback() {
            @Override
            public void onPictureTaken(Bitmap bitmap) {
                JSONObject postData = new JSONObject();
                postData.put("code", 200);
                if (isFile) {
                    postData.put("url", newFile.getAbsolutePath());
                } else {
                    // When no file result is wanted, the picture is still written to newFile first
                    // and then read back here as Base64.
                    postData.put("data", imageToBase64(newFile.getAbsolutePath()));
                }
                if (callback != null) {
                    callback.invoke(postData);
                }
            }
        });
    }

    @Override
    @JSMethod
    public void destroy() {
        customCamera.stop();
    }

    /**
     * 显示是否设置
     */
    private void showOpenSetting() {
        new DefaultDialog.Builder(context)
                .setTitle("权限申请")
                .setMessage("为了保证本功能的正常使用，需要您授权相机权限！")
                .setNegativeButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        // The package URI points the app-details settings screen at this app,
                        // where the user can grant the camera permission.
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        intent.setData(uri);
                        context.startActivity(intent);
                        dialog.cancel();
                    }
                })
                .create()
                .show();
    }

    /**
     * 将图片转换成Base64编码的字符串
     */
    public String imageToBase64(String path) {
        // Null or empty paths return null without opening anything.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        FileInputStream is = null;
        byte[] data = null;
        String result = null;
        // The array is sized from available() and filled by one read. Any exception leaves result
        // null, and finally closes the stream whether or not the read worked.
        try {
            is = new FileInputStream(path);
            //创建一个字节数组
            data = new byte[is.available()];
            //将文件中的内容读取到字节数组中
            is.read(data);
            //将字节数组转换为String类型的Base64编码
            result = Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    //----------------------------------------------------yuv-----------------------------------------------------
    public void decodeYUV420SP(int[] rgba, byte[] yuv420sp, int width, int height) {
        final int frameSize = width * height;

        for (int j = 0, yp = 0; j < height; j++) {
            // Each chroma row serves two luma rows, so rows j and j+1 (j even) start at the same
            // uvp. For width 4 and height 2, both rows start at offset 8.
            int uvp = frameSize + (j >> 1) * width, u = 0, v = 0;
            for (int i = 0; i < width; i++, yp++) {
                int y = (0xff & yuv420sp[yp]) - 16;
                if (y < 0) {
                    y = 0;
                }
                // One V,U pair covers two neighbouring pixels, so it is read only at even columns
                // and reused at the odd one.
                if ((i & 1) == 0) {
                    v = (0xff & yuv420sp[uvp++]) - 128;
                    u = (0xff & yuv420sp[uvp++]) - 128;
                }

                int y1192 = 1192 * y;
                int r = (y1192 + 1634 * v);
                int g = (y1192 - 833 * v - 400 * u);
                int b = (y1192 + 2066 * u);

                // Clamping to 262143 (2^18-1) keeps each channel within 18 bits, whose top 8 bits
                // (bits 10 to 17) hold the 0 to 255 value.
                r = r < 0 ? 0 : ((r > 262143) ? 262143 : r);
                g = g < 0 ? 0 : ((g > 262143) ? 262143 : g);
                b = b < 0 ? 0 : ((b > 262143) ? 262143 : b);

                // Shifting by 6, 2 and 10 moves bits 10 to 17 of r, g and b into the red, green
                // and blue bytes; OR-ing 0xff000000 sets full alpha.
                rgba[yp] = ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff) | 0xff000000;
            }
        }
    }
}
