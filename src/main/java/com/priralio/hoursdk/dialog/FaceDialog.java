/*
 * Runs a full-screen face check dialog. Once the preview view is laid out, it opens a camera
 * through CameraHelper and keeps the newest preview frame. On a tap it turns that frame into a
 * rotated bitmap, compresses it to JPEG and uploads it. The returned image path goes either to a
 * collection endpoint (when the ckFace preference is "false", after the user confirms the photo)
 * or to a match endpoint, and both set preStatusEnum. When a config bean is present, that result,
 * or the end of the countdown, is sent through commintData, whose response picks the OnListener
 * callback before the dialog dismisses itself and releases the camera.
 */
package com.priralio.hoursdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.priralio.hoursdk.Bean.CommonBean;
import com.priralio.hoursdk.Bean.FaceMatch;
import com.priralio.hoursdk.Bean.PostValidateModel;
import com.priralio.hoursdk.Bean.ValidateModel;
import com.priralio.hoursdk.R;
import com.priralio.hoursdk.Utils.BtnUtils;
import com.priralio.hoursdk.Utils.FileUtils;
import com.priralio.hoursdk.Utils.LocationUtils;
import com.priralio.hoursdk.Utils.PrefManager;
import com.priralio.hoursdk.camera.CameraHelper;
import com.priralio.hoursdk.camera.CameraListener;
import com.priralio.hoursdk.http.BaseUrl;
import com.priralio.hoursdk.http.HttpUtils;
import com.priralio.hoursdk.http.OnResponseListener;
import com.priralio.hoursdk.wight.RadiusImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FaceDialog extends AppCompatDialog implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * 预览区域
     */
    private View previewView;
    /**
     * Host activity, used as the HTTP context, for the window metrics and files directories, and
     * to post view changes back to the UI thread from network callbacks.
     */
    private Activity mActivity;

    private TextView mTvTitle, mTvFash;
    private RadiusImageView mImgFace;
    private TextView mBtnVerify, mTvPut, mTvNew;
    /**
     * Latest NV21 frame from the camera preview callback; a verify tap converts whatever frame is
     * stored at that moment.
     */
    private byte[] previewFrame = null;
    private Camera.Size previewSize;
    /**
     * Bitmap from the most recent verify tap; the "star" upload reuses it, and dismiss recycles
     * it, so it must not be used after the dialog closes.
     */
    private Bitmap headBmp;
    private File file;
    /**
     * Server path of the last uploaded face image, sent as preContent in the validation report.
     */
    private String FaceImgUrl = "";
    private String mExpireNum, mHalfway;//时间（即时检测时）        半路是否是开的
    private String mStudyInfoId;
    private String mId, mPlayType;
    /**
     * Outcome sent by commintData: "PASS", "NOPASS" after a failed match, or "EXPIRE" when the
     * countdown runs out; it starts as "PASS".
     */
    private String preStatusEnum = "PASS";
    private ValidateModel.DataDTO mConfigBean;//检测对象
    /**
     * Camera id handed to CameraHelper; it is non-null here, so the front-facing fallback in
     * initCamera is not taken.
     */
    private Integer rgbCameraID = 1;
    private CameraHelper cameraHelper;
    private OnListener mOnListener;
    /**
     * Compared with "two" only when a non-live report carries a failure, to choose onCancel over
     * onExpire.
     */
    private String mOneTotwo;

    /**
     * Countdown that exists only when the dialog is not "halfway" and has a config bean;
     * commintData and the report response cancel it.
     */
    private CountDownTimer timer;


    /**
     * Callbacks that commintData picks from the report response; putOneFaceImg and matchFace also
     * call onSuccess directly when there is no config bean.
     */
    public interface OnListener {

        void onSuccess();

        /**
         * No-op by default; the skip button, a failed live or "two" report, and a failed report
         * request call it.
         */
        default void onCancel() {

        }

        void onExpire();

    }


    /**
     * oneTotwo decides between cancel and expire on failure for non-live play.
     */
    public FaceDialog(@NonNull Activity context, String oneTotwo, String halfway, ValidateModel.DataDTO bean, String id, String expireNum, String playType, String studyInfoId, OnListener listener) {
        super(context);
        mActivity = context;
        mOnListener = listener;
        mConfigBean = bean;
        mHalfway = halfway;
        mExpireNum = expireNum;
        mStudyInfoId = studyInfoId;
        mId = id;
        mPlayType = playType;
        mOneTotwo = oneTotwo;
    }

    /**
     * Leaves the listener, config bean and ids unset, so onCreate takes the branch that shows the
     * skip button with no countdown.
     */
    public FaceDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_activity_face);
        // Not cancelable, so the dialog only closes through dismiss calls made by the skip button
        // or by the network results.
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // 消除边距
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);


        previewView = findViewById(com.priralio.hoursdk.R.id.texture_preview);
        mTvTitle = this.findViewById(com.priralio.hoursdk.R.id.tv_title);
        mTvFash = this.findViewById(com.priralio.hoursdk.R.id.tv_fash);
        mImgFace = this.findViewById(R.id.img_face);
        mBtnVerify = this.findViewById(R.id.btn_verify);
        mTvPut = this.findViewById(R.id.tv_put);
        mTvNew = this.findViewById(R.id.tv_new);
        //在布局结束后才做初始化操作
        previewView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        mTvFash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The skip button is shown only on paths that create no countdown, so skipping
                // never leaves a timer running.
                mOnListener.onCancel();
                FaceDialog.this.dismiss();
            }
        });
        mBtnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BtnUtils.isFastDoubleClick(R.id.btn_verify)) {
                    return;
                }
                // previewSize and previewFrame are filled only by the camera callbacks, so until the
                // camera is open and has delivered a preview frame a tap does nothing.
                if (previewSize == null || previewFrame == null) {
                    return;
                }
                // This rect spans the full frame; nv21ToBitmap encodes the whole width and height
                // either way.
                Rect rect = new Rect();
                rect.left = 0;
                rect.top = 0;
                rect.right = previewSize.width;
                rect.bottom = previewSize.height;
                headBmp = nv21ToBitmap(previewFrame, rect, previewSize.width, previewSize.height);
                // When ckFace is "false", the tap only freezes the captured photo and offers
                // upload or retake; otherwise the photo goes straight to matching and the live
                // preview stays.
                if ("false".equals(PrefManager.instance().getckFace())) {
                    mImgFace.setVisibility(View.VISIBLE);
                    previewView.setVisibility(View.GONE);
                    mTvPut.setVisibility(View.VISIBLE);
                    mBtnVerify.setVisibility(View.GONE);
                    mImgFace.setImageBitmap(headBmp);
                    mTvNew.setVisibility(View.VISIBLE);
                } else {
                    mTvPut.setVisibility(View.GONE);
                    mTvNew.setVisibility(View.GONE);
                    mBtnVerify.setVisibility(View.VISIBLE);
                    mImgFace.setVisibility(View.INVISIBLE);
                    previewView.setVisibility(View.VISIBLE);
                    // "noStar" makes the upload result go to matchFace.
                    uploadPhoto(headBmp, "noStar");
                }
            }
        });

        mTvPut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BtnUtils.isFastDoubleClick(R.id.tv_put)) {
                    return;
                }
                // "star" sends the photo frozen by the last verify tap to putOneFaceImg for
                // collection.
                uploadPhoto(headBmp, "star");
            }
        });
        mTvNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BtnUtils.isFastDoubleClick(R.id.tv_new)) {
                    return;
                }
                // Retake hides the frozen photo and brings back the preview; headBmp is replaced
                // on the next verify tap.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTvPut.setVisibility(View.GONE);
                        mTvNew.setVisibility(View.GONE);
                        mBtnVerify.setVisibility(View.VISIBLE);
                        mImgFace.setVisibility(View.INVISIBLE);
                        previewView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });


        //做判断，如果半路是开得话 则 没时间，否则有时间
        if ("TRUE".equals(mHalfway)) {
            mTvFash.setVisibility(View.VISIBLE);
            mTvTitle.setText("为保证学习过程中是您本人在学习请完成人脸识别校验");
        } else {
            if (mConfigBean != null) {
                mTvFash.setVisibility(View.GONE);
                // Integer.parseInt throws NumberFormatException on a null or non-numeric
                // expireNum, and onCreate does not catch it.
                int seconds = Integer.parseInt(mExpireNum);
                if (seconds > 0) {
                    // Appending "000" multiplies by 1000, so "30" becomes 30000 ms; a value above
                    // 2147483 seconds gives a string beyond int range and parseInt throws.
                    int millis = Integer.parseInt(seconds + "000");

                    timer = new CountDownTimer(millis, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            String html1 = "为保证学习过程中是您本人在学习请完成人脸识别校验";
                            String html2 = "请在";
                            // Integer division shows whole seconds left, e.g. 29999 ms is shown as
                            // 29.
                            String html3 = "<font color='#E34D59'>" + millisUntilFinished / 1000 + "</font>";
                            String html4 = "秒内完成人脸验证";
                            mTvTitle.setText(Html.fromHtml(html1 + html2 + html3 + html4));
                        }

                        @Override
                        public void onFinish() {
                            // A failed match already set "NOPASS", so expiry keeps that result;
                            // any other state is reported as "EXPIRE".
                            if (!"NOPASS".equals(preStatusEnum)) {
                                preStatusEnum = "EXPIRE";
                            }
                            commintData();
                        }
                    }.start();
                }

            } else {
                mTvFash.setVisibility(View.VISIBLE);
                mTvTitle.setText("为保证学习过程中是您本人在学习请完成人脸识别校验");

            }
        }
    }


    /**
     * Registers an uploaded photo as the user's face. A "true" data value counts as PASS, and
     * "null" or any other value asks for a new photo. On a halfway "TRUE" dialog the id is read
     * from mConfigBean, so that path expects a config bean.
     */
    private void putOneFaceImg(String path) {
        FaceImgUrl = path;
        FaceMatch faceMatch = new FaceMatch();
        faceMatch.setFaceUrl(path);
        if ("TRUE".equals(mHalfway)) {
            faceMatch.setId(mConfigBean.getId());
        } else {
            faceMatch.setId(mStudyInfoId);
        }

        HttpUtils.postRequest(mActivity, "NOFACE", BaseUrl.HourUrl + "/sdk/newversions/faces/collection", JSONObject.toJSONString(faceMatch), true, new OnResponseListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = JSONObject.parseObject(result);

                    String data = object.getString("data");
                    // A missing data field is handled like a rejection: in confirm mode the view
                    // goes back to live preview and a retry toast appears.
                    if (data == null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if ("false".equals(PrefManager.instance().getckFace())) {
                                    mTvPut.setVisibility(View.GONE);
                                    mTvNew.setVisibility(View.GONE);
                                    mBtnVerify.setVisibility(View.VISIBLE);
                                    mImgFace.setVisibility(View.INVISIBLE);
                                    previewView.setVisibility(View.VISIBLE);
                                }
                                Toast.makeText(getContext(), "采集失败！请重新拍照上传。", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        if ("true".equals(data)) {
                            preStatusEnum = "PASS";
                            // With a config bean the pass is reported to the server; without one,
                            // ckFace is set to "true", so later verify taps skip confirmation and
                            // go straight to matching.
                            if (mConfigBean != null) {
                                commintData();
                            } else {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        PrefManager.instance().setckFace("true");
                                        mOnListener.onSuccess();
                                        dismiss();
                                    }
                                });
                            }
                        } else {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if ("false".equals(PrefManager.instance().getckFace())) {
                                        mTvPut.setVisibility(View.GONE);
                                        mTvNew.setVisibility(View.GONE);
                                        mBtnVerify.setVisibility(View.VISIBLE);
                                        mImgFace.setVisibility(View.INVISIBLE);
                                        previewView.setVisibility(View.VISIBLE);
                                    }
                                    Toast.makeText(getContext(), "采集失败！请重新拍照上传。", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    // A response that is not JSON is only logged, so the views and preStatusEnum
                    // stay as they were.
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String msg) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A network error only shows a toast; in confirm mode the frozen photo
                        // stays and upload can be tapped again.
                        Toast.makeText(getContext(), "采集失败！请重新拍照上传。", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Sends the current preStatusEnum, image path and progress to the validation endpoint. It
     * dereferences mConfigBean, and every caller calls it only when a config bean exists: the
     * timer is built only in that case, and putOneFaceImg and matchFace check for it.
     */
    private void commintData() {
        PostValidateModel postVM = new PostValidateModel();
        postVM.setId(mId);
        postVM.setStudyInfoId(mStudyInfoId);
        postVM.setPreStatusEnum(preStatusEnum);
        postVM.setPreContent(FaceImgUrl);
        postVM.setProgress(mConfigBean.getProgress());
        // Latitude and longitude are sent only when a latitude is available.
        if (LocationUtils.getLoation(mActivity).getLatitude() != null) {
            postVM.setLatitude(LocationUtils.getLoation(mActivity).getLatitude());
            postVM.setLongitude(LocationUtils.getLoation(mActivity).getLongitude());
        }
        // The countdown stops once the report goes out, so onFinish cannot send a second one.
        if (timer != null) {
            timer.cancel();
        }
        HttpUtils.postRequest(mActivity, "NOFACE", BaseUrl.HourUrl + "/sdk/newversions/studyinfos/validate-report", JSONObject.toJSONString(postVM), true, new OnResponseListener() {
            @Override
            public void onSuccess(String result) {
                // For "LIVE", any failure maps to onCancel. For other play types a failure maps to
                // onCancel when oneTotwo is "two" and to onExpire otherwise. A pass maps to
                // onSuccess in every case.
                if ("LIVE".equals(mPlayType)) {
                    if ("NOPASS".equals(preStatusEnum) || "EXPIRE".equals(preStatusEnum)) {
                        mOnListener.onCancel();
                    } else {
                        mOnListener.onSuccess();
                    }
                } else {
                    if ("EXPIRE".equals(preStatusEnum) || "NOPASS".equals(preStatusEnum)) {
                        if ("two".equals(mOneTotwo)) {
                            mOnListener.onCancel();
                        } else {
                            mOnListener.onExpire();
                        }
                    } else {
                        mOnListener.onSuccess();
                    }
                }

                // The listener is called in the response callback first; the dismiss that releases
                // the camera is posted to the UI thread afterwards.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (timer != null) {
                            timer.cancel();
                        }
                        dismiss();
                    }
                });

            }

            @Override
            public void onError(String msg) {
                System.out.println("请求失败：" + msg);
                // A failed report request does not dismiss the dialog here; it only tells the
                // listener to cancel.
                mOnListener.onCancel();
            }
        });
    }

    /**
     * Compares an uploaded photo with the stored face, using the config bean id when there is one
     * and the study info id otherwise. A failure sets "NOPASS", so a countdown that ends later
     * reports NOPASS instead of EXPIRE.
     */
    private void matchFace(String path) {
        FaceImgUrl = path;
        FaceMatch faceMatch = new FaceMatch();
        if (mConfigBean == null) {
            faceMatch.setFaceUrl(path);
            faceMatch.setId(mStudyInfoId);
        } else {
            faceMatch.setFaceUrl(path);
            faceMatch.setId(mConfigBean.getId());
        }
        HttpUtils.postRequest(mActivity, "FACE", BaseUrl.HourUrl + "/sdk/newversions/faces/match", JSONObject.toJSONString(faceMatch), true, new OnResponseListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = JSONObject.parseObject(result);
                    String data = object.getString("data");
                    if (data == null) {
                        preStatusEnum = "NOPASS";
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if ("false".equals(PrefManager.instance().getckFace())) {
                                    mTvPut.setVisibility(View.GONE);
                                    mTvNew.setVisibility(View.GONE);
                                    mBtnVerify.setVisibility(View.VISIBLE);
                                    mImgFace.setVisibility(View.INVISIBLE);
                                    previewView.setVisibility(View.VISIBLE);
                                }
                                Toast.makeText(getContext(), "识别失败！请重新拍照上传。", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        if ("true".equals(data)){
                            // A match resets the state to PASS, so an earlier failed attempt does
                            // not count against the report.
                            preStatusEnum = "PASS";
                            if (mConfigBean != null){
                                commintData();
                            }else {
                                mOnListener.onSuccess();
                                dismiss();
                            }
                        }else {
                            preStatusEnum = "NOPASS";
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if ("false".equals(PrefManager.instance().getckFace())) {
                                        mTvPut.setVisibility(View.GONE);
                                        mTvNew.setVisibility(View.GONE);
                                        mBtnVerify.setVisibility(View.VISIBLE);
                                        mImgFace.setVisibility(View.INVISIBLE);
                                        previewView.setVisibility(View.VISIBLE);
                                    }
                                    Toast.makeText(getContext(), "识别失败！请重新拍照上传。", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String msg) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), "识别失败！请重新拍照上传。", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }


    /**
     * Global layout can fire many times, so the listener is removed first to open the camera only
     * once.
     */
    @Override
    public void onGlobalLayout() {
        previewView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        initCamera();
    }

    private void initCamera() {

        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        CameraListener cameraListener = new CameraListener() {
            @Override
            public void onCameraOpened(Camera camera, int cameraId, int displayOrientation, boolean isMirror) {
                Camera.Parameters parameters = camera.getParameters(); //获取各项参数
                // Stored for the verify handler, which needs the frame width and height to decode
                // previewFrame.
                previewSize = parameters.getPreviewSize(); //获取尺寸
            }

            @Override
            public void onPreview(byte[] nv21, Camera camera) {

                previewFrame = nv21;
            }

            @Override
            public void onCameraClosed() {

            }

            @Override
            public void onCameraError(Exception e) {

            }

            @Override
            public void onCameraConfigurationChanged(int cameraID, int displayOrientation) {

            }
        };

        // The measured preview size is valid here because this runs after layout; rotation is the
        // current display rotation.
        cameraHelper = new CameraHelper.Builder()
                .previewViewSize(new Point(previewView.getMeasuredWidth(), previewView.getMeasuredHeight()))
                .rotation(mActivity.getWindowManager().getDefaultDisplay().getRotation())
                .specificCameraId(rgbCameraID != null ? rgbCameraID : Camera.CameraInfo.CAMERA_FACING_FRONT)
                .isMirror(false)
                .previewOn(previewView)
                .cameraListener(cameraListener)
                .build();
        cameraHelper.init();

        cameraHelper.start();
    }


    /**
     * Compresses the bitmap to at most about 500 KB, writes it to faceImg.jpg, uploads it, and
     * sends the returned path to putOneFaceImg for "star" or to matchFace for any other type.
     */
    private void uploadPhoto(Bitmap bmp, String type) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos); // 质量压缩方法，把压缩后的数据存放到baos中 (100表示不压缩，0表示压缩到最小)
        // The limit uses integer KB, so up to 513023 bytes passes. A 700 KB result at quality 100
        // is encoded again at 90, then 80, and so on until it fits.
        while (baos.toByteArray().length / 1024 > 500) { // 循环判断如果压缩后图片是否大于500kb,大于继续压缩
            baos.reset(); // 重置baos即让下一次的写入覆盖之前的内容
            quality -= 10;// 图片质量每次减少10
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos); // 压缩quality%，把压缩后的数据存放到baos中
        }
        String path = mActivity.getFilesDir() + "/images/";
        // If the internal images directory is missing, the file goes to the app's external
        // Pictures directory; each capture overwrites the same file name.
        if (!FileUtils.fileIsExist(path)) {
            Log.d("Save Bitmap", "TargetPath isn't exist");
            //需要创建一个新的file对象
            file = new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "faceImg.jpg");
        } else {
            file = new File(path, "faceImg.jpg");
        }

        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);

            try {
                outputStream.write(baos.toByteArray());
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                // A write failure sets file to null, so the code below shows the failure toast and
                // does not upload.
                file = null;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            file = null;
        }

        //等待1秒
        try {
            Thread.sleep(1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (file == null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), "人脸图片上传失败", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            HttpUtils.PostFile("FACE", mActivity, BaseUrl.HourImgUrl + "/sdk/newversions/files/upload", file, new OnResponseListener() {
                @Override
                public void onSuccess(String result) {
                    CommonBean commonBean = JSON.parseObject(result, CommonBean.class);
                    // A response that cannot be parsed or that reports failure gets the same toast
                    // as a network error, and nothing is sent on for matching or collection.
                    if (commonBean != null && commonBean.isSuccess()) {
                        if ("star".equals(type)) {
                            putOneFaceImg(commonBean.getData());
                        } else {
                            matchFace(commonBean.getData());
                        }
                    } else {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(), "人脸图片上传失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                }

                @Override
                public void onError(String msg) {
                    Log.e("FaceActivityerror", msg);
                    // An upload error leaves ckFace as it is, so an enrolled user is still matched.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), "人脸图片上传失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }


            });
        }

    }

    /**
     * Releases the camera and recycles the captured bitmap before closing; cameraHelper is set to
     * null so a second dismiss does not release it again.
     */
    @Override
    public void dismiss() {

        if (cameraHelper != null) {
            cameraHelper.release();
            cameraHelper = null;
        }
        if (headBmp != null) {
            headBmp.recycle();
        }

        super.dismiss();
    }

    /**
     * Encodes the NV21 frame to JPEG at quality 90 over the full width and height, decodes it, and
     * rotates it by 270 degrees. A 640x480 frame becomes a 480x640 bitmap.
     */
    public static Bitmap nv21ToBitmap(byte[] nv21, Rect rect, int width, int height) {


        Matrix matrix = new Matrix();
        matrix.postRotate(270);
        Bitmap bitmap;
        YuvImage image = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        image.compressToJpeg(new Rect(0, 0, width, height), 90, stream);

        byte[] data = stream.toByteArray();
        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        try {
            stream.close();
        } catch (
                IOException e) {
            e.printStackTrace();
        }
        return rotated;

    }
}
