/*
 * Runs a full-screen face check. It opens camera 1 once the preview has been laid out and keeps
 * the latest NV21 frame. On a tap it crops and rotates that frame into a bitmap, uploads it as a
 * JPEG and sends the returned URL to either an enrolment request or a match request. The stored
 * ckFace flag picks the route: "false" shows the photo for review and enrols it, and any other
 * value matches at once. With a config bean, results and an optional countdown's expiry are
 * reported through commintData using the shared preStatusEnum and FaceImgUrl; without one, a
 * success calls the listener and closes the dialog.
 */
package com.work.facesdk.core.dialog;

import android.app.Activity;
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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.arcsoft.imageutil.ArcSoftImageFormat;
import com.arcsoft.imageutil.ArcSoftImageUtil;
import com.arcsoft.imageutil.ArcSoftImageUtilError;
import com.arcsoft.imageutil.ArcSoftRotateDegree;
import com.google.gson.Gson;
import com.work.facesdk.core.Bean.CommonBean;
import com.work.facesdk.core.Bean.FaceMatch;
import com.work.facesdk.core.Bean.PostValidateModel;
import com.work.facesdk.core.Bean.ValidateModel;
import com.work.facesdk.core.JJBHourMonitorSDK;
import com.work.facesdk.core.Utils.BtnUtils;
import com.work.facesdk.core.Utils.FileUtils;
import com.work.facesdk.core.Utils.LocationUtils;
import com.work.facesdk.core.Utils.PrefManager;
import com.work.facesdk.core.camera.CameraHelper;
import com.work.facesdk.core.camera.CameraListener;
import com.work.facesdk.core.http.HttpUtils;
import com.work.facesdk.core.http.OnResponseListener;
import com.work.facesdk.core.listener.DialogBaseListener;
import com.work.facesdk.uni.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceDialog extends JJBBaseDialog implements ViewTreeObserver.OnGlobalLayoutListener {

    private OnListener mOnListener;
    private Activity mActivity;

    /**
     * A non-null value selects config mode, where results are reported through commintData; null
     * sends results straight to the listener.
     */
    private ValidateModel.DataDTO mConfigBean;
    private View previewView;
    /**
     * Holds the latest NV21 preview frame; each onPreview replaces the reference, so a capture
     * uses whichever frame arrived last.
     */
    private byte[] previewFrame = null;
    private CameraHelper cameraHelper;
    private Camera.Size previewSize;
    private Gson gson = new Gson();
    private Bitmap headBmp;
    /**
     * Only the exact string "TRUE" selects midway mode; any other value, including null, falls
     * through to the config or no-config branches.
     */
    private String mHalfway = "";
    private String mId;
    private String mOneTotwo;
    private String mPlayType;
    private CountDownTimer timer;
    private String mExpireNum;
    private String mStudyInfoId;
    private TextView mTvTitle;
    private TextView mTvFash;
    private CardView mCrview;
    private ImageView mImgFace;
    private TextView mBtnVerify;
    private File file;
    private TextView mTvPut;
    /**
     * URL of the most recently uploaded photo, set by putOneFaceImg and matchFace and sent as the
     * report content; it stays empty if the countdown ends before any upload succeeds.
     */
    private String FaceImgUrl = "";
    private TextView mTvNew;
    /**
     * Outcome sent by commintData: "PASS" from the start and after a positive server reply,
     * "NOPASS" after a failed match, and "EXPIRE" when the countdown ends without a prior
     * "NOPASS".
     */
    private String preStatusEnum = "PASS";
    /**
     * With the value 1, the null check in initCamera never picks the front-facing fallback.
     */
    private Integer rgbCameraID = 1;//使用哪个摄像头

    public FaceDialog(Activity activity, String oneTotwo, String isHalfway, ValidateModel.DataDTO configBean, String id, String expireNum, String playType, String studyInfoId, OnListener onListener) {
        super(activity);
        this.mActivity = activity;
        this.mOnListener = onListener;
        this.mConfigBean = configBean;
        this.mHalfway = isHalfway;
        this.mExpireNum = expireNum;
        this.mStudyInfoId = studyInfoId;
        this.mId = id;
        this.mPlayType = playType;
        this.mOneTotwo = oneTotwo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jjb_sdk_activity_face);
        setCancelable(false);
        // 替换Dialog默认背景
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        WindowManager.LayoutParams params = getWindow().getAttributes();
        //设置dialog边距
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        // 初始化View
        previewView = findViewById(R.id.texture_preview);
        mTvTitle = findViewById(R.id.tv_title);
        mTvFash = findViewById(R.id.tv_fash);
        mCrview = findViewById(R.id.crview);
        mImgFace = findViewById(R.id.img_face);
        mBtnVerify = findViewById(R.id.btn_verify);
        mTvPut = findViewById(R.id.tv_put);
        mTvNew = findViewById(R.id.tv_new);

        // Camera setup waits for this layout callback, because before layout the preview view's
        // measured size is zero.
        previewView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        //中途弹窗
        if ("TRUE".equals(mHalfway)) {
            mTvFash.setVisibility(View.VISIBLE);
            mTvTitle.setText("为保证学习过程中是您本人在学习请完成人脸识别校验");
        } else if (mConfigBean != null) {
            //开始弹窗
            mTvFash.setVisibility(View.GONE);
            // mExpireNum must parse as an integer here; a value of 0 or below starts no countdown,
            // so the dialog waits for the user with no expiry.
            if (Integer.parseInt(mExpireNum) > 0) {
                // Appending "000" multiplies the seconds by 1000 as text, so "30" becomes 30000
                // ms, ticking once per second.
                timer = new CountDownTimer(Integer.parseInt(mExpireNum + "000"), 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Integer division shows whole seconds left, so 29999 ms displays 29.
                        mTvTitle.setText(Html.fromHtml("为保证学习过程中是您本人在学习请完成人脸识别校验请在" + "<font color='#E34D59'>" + millisUntilFinished / 1000 + "</font>" + "秒内完成人脸验证"));

                    }

                    @Override
                    public void onFinish() {
                        // A face that has already failed to match keeps "NOPASS", so the report
                        // shows the failure instead of a timeout.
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


        // The cancel text is visible only in the midway and no-config modes, so a config-mode
        // countdown cannot be skipped this way.
        mTvFash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnListener.onCancel();
                dismiss();
            }
        });


        //点击拍照
        mBtnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BtnUtils.isFastDoubleClick(R.id.btn_verify)) {
                    return;
                }
                // previewSize and previewFrame are filled only by the camera callbacks; until the camera
                // has opened and delivered a preview frame, a tap does nothing.
                if (previewSize == null || previewFrame == null) {
                    return;
                }
                // The crop region covers the whole frame, and masking with ~3 rounds both sides
                // down to a multiple of 4, so 1278 becomes 1276.
                Rect rect = new Rect();
                rect.left = 0;
                rect.top = 0;
                rect.right = previewSize.width;
                rect.bottom = previewSize.height;
                rect.right = rect.right & ~3;
                rect.bottom = rect.bottom & ~3;
                // Orientation 3 makes getHeadImage rotate by 90 degrees and swap the sides, so a
                // 640x480 frame yields a 480x640 bitmap.
                headBmp = getHeadImage(previewFrame, rect.right, rect.bottom, 3, rect, ArcSoftImageFormat.NV21);
                // When the stored flag is "false", the capture is shown for review and tv_put
                // sends it for enrolment; otherwise it goes straight to matching while the live
                // preview stays up.
                if ("false".equals(PrefManager.instance().getckFace())) {
                    mCrview.setVisibility(View.VISIBLE);
                    previewView.setVisibility(View.GONE);
                    mTvPut.setVisibility(View.VISIBLE);
                    mBtnVerify.setVisibility(View.GONE);
                    mImgFace.setImageBitmap(headBmp);
                    mTvNew.setVisibility(View.VISIBLE);
                } else {
                    mTvPut.setVisibility(View.GONE);
                    mTvNew.setVisibility(View.GONE);
                    mBtnVerify.setVisibility(View.VISIBLE);
                    mCrview.setVisibility(View.INVISIBLE);
                    previewView.setVisibility(View.VISIBLE);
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
                // Uploads the reviewed capture with type "star", which routes the returned URL to
                // putOneFaceImg.
                uploadPhoto(headBmp, "star");
            }
        });

        mTvNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BtnUtils.isFastDoubleClick(R.id.tv_new)) {
                    return;
                }
                // Returns from review to the live preview so another frame can be captured;
                // headBmp is replaced on the next verify tap.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTvPut.setVisibility(View.GONE);
                        mTvNew.setVisibility(View.GONE);
                        mBtnVerify.setVisibility(View.VISIBLE);
                        mCrview.setVisibility(View.INVISIBLE);
                        previewView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }


    /**
     * Sends the uploaded photo URL to the collection endpoint, keyed by the config id in midway
     * mode and by mStudyInfoId otherwise, so midway mode needs a non-null mConfigBean.
     */
    private void putOneFaceImg(String faceUrl) {
        FaceImgUrl = faceUrl;
        FaceMatch faceMatch = new FaceMatch();
        faceMatch.setFaceUrl(faceUrl);
        if ("TRUE".equals(mHalfway)) {
            faceMatch.setId(mConfigBean.getId());

        } else {
            faceMatch.setId(mStudyInfoId);
        }

        HttpUtils.postRequest(mActivity, "NOFACE", "/sdk/newversions/faces/collection", gson.toJson(faceMatch), true, new OnResponseListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String data = object.getString("data");
                    // Any reply other than "true" restores the live preview when in review mode
                    // and asks the user to retake the photo.
                    if (data == null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if ("false".equals(PrefManager.instance().getckFace())) {
                                    mTvPut.setVisibility(View.GONE);
                                    mTvNew.setVisibility(View.GONE);
                                    mBtnVerify.setVisibility(View.VISIBLE);
                                    mCrview.setVisibility(View.INVISIBLE);
                                    previewView.setVisibility(View.VISIBLE);
                                }

                                Toast.makeText(getContext(), "采集失败！请重新拍照上传。", Toast.LENGTH_SHORT).show();
                            }
                        });

                    } else if ("true".equals(data)) {
                        // In config mode a successful enrolment is reported as "PASS" through
                        // commintData; without config the stored flag becomes "true", so later
                        // captures skip review and go to matchFace.
                        preStatusEnum = "PASS";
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
                                    mCrview.setVisibility(View.INVISIBLE);
                                    previewView.setVisibility(View.VISIBLE);
                                }

                                Toast.makeText(getContext(), "采集失败！请重新拍照上传。", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A reply without a "data" key ends here with only a stack trace, leaving the
                    // UI as it is.
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String message) {
                // A transport failure only shows a toast; the review screen stays up, so tv_put
                // can retry the same bitmap.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), "采集失败！请重新拍照上传。", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void commintData() {
        // The countdown stops once a report goes out, so onFinish cannot send a second one.
        if (timer != null) {
            timer.cancel();
        }
        // Builds the report from shared state (both ids, preStatusEnum, FaceImgUrl and the
        // config's progress), so it needs a non-null mConfigBean. It is reached after a positive
        // server reply in config mode or when the countdown ends.
        PostValidateModel postModel = new PostValidateModel();
        postModel.setId(mId);
        postModel.setStudyInfoId(mStudyInfoId);
        postModel.setPreStatusEnum(preStatusEnum);
        postModel.setPreContent(FaceImgUrl);
        postModel.setProgress(mConfigBean.getProgress());
        // Coordinates are added only when a latitude is available; otherwise the report goes
        // without location.
        if (LocationUtils.getLoation(mActivity).getLatitude() != null) {
            postModel.setLatitude(LocationUtils.getLoation(mActivity).getLatitude());
            postModel.setLongitude(LocationUtils.getLoation(mActivity).getLongitude());
        }
        //更新提交数据
        JJBHourMonitorSDK.getInstance().sendValidateReportForDialog(this, mOneTotwo, postModel, mOnListener);
    }


    /**
     * Uses the same request shape as putOneFaceImg but targets the match endpoint, and the id
     * choice depends on whether a config exists rather than on midway mode.
     */
    private void matchFace(String faceUrl) {
        FaceImgUrl = faceUrl;
        FaceMatch faceMatch = new FaceMatch();
        if (mConfigBean == null) {
            faceMatch.setFaceUrl(faceUrl);
            faceMatch.setId(mStudyInfoId);
        } else {
            faceMatch.setFaceUrl(faceUrl);
            faceMatch.setId(mConfigBean.getId());
        }

        HttpUtils.postRequest(mActivity, "FACE", "/sdk/newversions/faces/match", gson.toJson(faceMatch), true, new OnResponseListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String data = object.getString("data");
                    if (data == null) {
                        // A negative result records "NOPASS", which the countdown's end then keeps
                        // instead of turning it into "EXPIRE".
                        preStatusEnum = "NOPASS";
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if ("false".equals(PrefManager.instance().getckFace())) {
                                    mTvPut.setVisibility(View.GONE);
                                    mTvNew.setVisibility(View.GONE);
                                    mBtnVerify.setVisibility(View.VISIBLE);
                                    mCrview.setVisibility(View.INVISIBLE);
                                    previewView.setVisibility(View.VISIBLE);
                                }
                                Toast.makeText(getContext(), "验证失败！请将人脸对准摄像头重新拍摄。", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else if ("true".equals(data)) {

                        preStatusEnum = "PASS";
                        //是否需要commit  如果有Config则要commit
                        if (mConfigBean != null) {
                            commintData();
                        } else {
                            // Without config, a match succeeds by notifying the listener and
                            // closing the dialog directly.
                            mOnListener.onSuccess();
                            dismiss();
                        }

                    } else {
                        preStatusEnum = "NOPASS";
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if ("false".equals(PrefManager.instance().getckFace())) {
                                    mTvPut.setVisibility(View.GONE);
                                    mTvNew.setVisibility(View.GONE);
                                    mBtnVerify.setVisibility(View.VISIBLE);
                                    mCrview.setVisibility(View.INVISIBLE);
                                    previewView.setVisibility(View.VISIBLE);
                                }
                                Toast.makeText(getContext(), "验证失败！请将人脸对准摄像头重新拍摄。", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                // A network failure leaves preStatusEnum unchanged and only tells the user to
                // retake the photo.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), "验证失败！请将人脸对准摄像头重新拍摄。", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Override
    public void onGlobalLayout() {
        // Removing the listener first makes the camera start once, not on every later layout pass.
        previewView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        initCamera();
    }

    private void initCamera() {
        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        CameraListener cameraListener = new CameraListener() {

            @Override
            public void onCameraOpened(Camera camera, int cameraId, int displayOrientation, boolean isMirror) {
                // The preview size read here sets the crop region used by the verify tap.
                previewSize = camera.getParameters().getPreviewSize();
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
        // Passes the measured preview size and the current display rotation, requests camera 1
        // with mirroring off, and routes frames to the listener above.
        cameraHelper = new CameraHelper.Builder().previewViewSize(new Point(previewView.getMeasuredWidth(), previewView.getMeasuredHeight())).rotation(mActivity.getWindowManager().getDefaultDisplay().getRotation()).specificCameraId(rgbCameraID != null ? rgbCameraID : Camera.CameraInfo.CAMERA_FACING_FRONT).isMirror(false).previewOn(previewView).cameraListener(cameraListener).build();
        cameraHelper.init();
        cameraHelper.start();
    }

    /**
     * Copies the face rectangle out of the NV21 frame, optionally rotates it and converts it to an
     * RGB_565 bitmap. Each ArcSoft step returns a code, and any non-success code is thrown as a
     * RuntimeException.
     */
    private Bitmap getHeadImage(byte[] nv21, int width, int height, int cameraDisplayOrientation, Rect face, ArcSoftImageFormat arcSoftImageFormat) {
        int crop = 0;
        //采用ArcSoft的图片格式转换工具
        byte[] headData = ArcSoftImageUtil.createImageData(face.width(), face.height(), arcSoftImageFormat);
        crop = ArcSoftImageUtil.cropImage(nv21, headData, width, height, face, arcSoftImageFormat);
        if (crop != ArcSoftImageUtilError.CODE_SUCCESS) {
            throw new RuntimeException("crop image failed, code is " + crop + " width:" + width + " height:" + height);
        }
        // Orientations 2 and 3 are quarter turns, so the output bitmap swaps width and height; 4
        // is a half turn and keeps them.
        int bitmapWidth = (cameraDisplayOrientation == 2 || cameraDisplayOrientation == 3) ? face.height() : face.width();
        int bitmapHeight = (cameraDisplayOrientation == 2 || cameraDisplayOrientation == 3) ? face.width() : face.height();

        byte[] rotateHeadData = null;
        ArcSoftRotateDegree rotateDegree = null;
        switch (cameraDisplayOrientation) {
            case 2:
                rotateHeadData = headData;
                rotateDegree = ArcSoftRotateDegree.DEGREE_270;
                break;
            case 3:
                rotateHeadData = headData;
                rotateDegree = ArcSoftRotateDegree.DEGREE_90;
                break;
            case 4:
                rotateHeadData = headData;
                rotateDegree = ArcSoftRotateDegree.DEGREE_180;
                break;
            // Any other orientation value skips rotation and converts the cropped data as it is.
            default:
                rotateHeadData = headData;
                break;
        }

        if (rotateDegree != null) {
            // Rotation writes into a fresh buffer of the same length, because a rotated image in
            // the same format holds the same number of bytes.
            rotateHeadData = new byte[headData.length];
            int rotate = ArcSoftImageUtil.rotateImage(headData, rotateHeadData, face.width(), face.height(), rotateDegree, arcSoftImageFormat);

            if (rotate != ArcSoftImageUtilError.CODE_SUCCESS) {
                throw new RuntimeException("rotate image failed, code is " + rotate);
            }
        }
        Bitmap headBmp = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.RGB_565);

        int transform = ArcSoftImageUtil.imageDataToBitmap(rotateHeadData, headBmp, arcSoftImageFormat);

        if (transform != ArcSoftImageUtilError.CODE_SUCCESS) {
            throw new RuntimeException("failed to transform image data to bitmap");
        }
        return headBmp;
    }


    /**
     * Turns a whole NV21 frame into a bitmap by compressing it to JPEG at quality 90 through
     * YuvImage and decoding that JPEG back.
     */
    public static Bitmap nv21ToBitmap(byte[] nv21, int width, int height, int cameraDisplayOrientation) {
        boolean isMirrored = false;
        boolean isVFlip = false;
        int angle = 0;
        switch (cameraDisplayOrientation) {
            case 0:
                angle = 0;

                break;
            case 1:
                angle = 90;
                isVFlip = true;

                break;
            case 2:
                angle = 180;
                isMirrored = true;

                break;
            case 3:
                angle = 270;
                isMirrored = true;
                isVFlip = true;
                break;
        }
        Matrix matrix = new Matrix();
        if (isMirrored) {
            matrix.postScale(-1, 1);
        }
        if (isVFlip) {
            matrix.postScale(1, -1);
        }
        matrix.postRotate(angle);
        YuvImage image = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        image.compressToJpeg(new Rect(0, 0, width, height), 90, stream);

        byte[] bytes = stream.toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Encodes the bitmap as JPEG, stores it as faceImg.jpg and uploads it; type "star" sends the
     * returned URL to putOneFaceImg, and any other type sends it to matchFace.
     */
    private void uploadPhoto(Bitmap bitmapToUpload, String type) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmapToUpload.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Quality drops by 10 until the whole-KB count is at most 500, so 620 KB at 100 followed
        // by 480 KB at 90 stops there; the integer division lets up to 513023 bytes pass.
        while (baos.toByteArray().length / 1024 > 500) {
            baos.reset();
            quality -= 10;
            bitmapToUpload.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        String saveDir = mActivity.getFilesDir() + "/images/";

        //判断是否存在images文件夹
        if (!FileUtils.fileIsExist(saveDir)) {
            Log.d("Save Bitmap", "TargetPath isn't exist");
            file = new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "faceImg.jpg");
        } else {
            file = new File(saveDir, "faceImg.jpg");
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            try {
                fos.write(baos.toByteArray());
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                // A failed write nulls the file, so the check below stops before any upload.
                file = null;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            file = null;
        }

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

            return;
        }

        HttpUtils.PostFile("FACE", mActivity, "/sdk/newversions/files/upload", file, "utf-8", new OnResponseListener() {
            @Override
            public void onSuccess(String result) {
                // The server's data string is the uploaded file's URL, which is passed on as the
                // face URL.
                CommonBean commonBean = gson.fromJson(result, CommonBean.class);
                if (commonBean != null && commonBean.isSuccess()) {
                    //人脸识别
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
            public void onError(String message) {
                // A failed upload leaves ckFace as it is, so an enrolled user is still matched.
                Log.e("FaceActivityerror", message);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), "人脸图片上传失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }


    public interface OnListener extends DialogBaseListener {

    }

    @Override
    public void dismiss() {
        // Releases the camera and nulls the helper so a second dismiss does not release it again,
        // then recycles the captured bitmap and stops the countdown before closing.
        if (cameraHelper != null) {
            cameraHelper.release();
            cameraHelper = null;
        }

        if (headBmp != null) {
            headBmp.recycle();
        }
        if(timer!=null){
            timer.cancel();
        }

        super.dismiss();
    }
}
