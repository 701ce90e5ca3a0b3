/*
 * Supervises study time for a course player from one shared instance, reporting to its JS layer
 * through UniJSCallback. init picks the base URLs, checks permissions, then chains a
 * course-on-other check, study-info registration and an optional opening face check. Later,
 * progress reports for recorded courses, or mLiveTimer for live ones, call getValidata, which asks
 * whether a check is due and routes via getMessage to a check dialog in showDialog. Outcomes reach
 * the callback as JSON with code and errMessage; endPlay stops the timers and logs out. All
 * members share mActivity, configBeanV3, mStudyInfoId and progress counters set up by init.
 */
package com.priralio.hoursdk;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.priralio.hoursdk.Bean.ConfigBeanV3;
import com.priralio.hoursdk.Bean.FaceBean;
import com.priralio.hoursdk.Bean.InitStuBean;
import com.priralio.hoursdk.Bean.IsFormal;
import com.priralio.hoursdk.Bean.MessageBean;
import com.priralio.hoursdk.Bean.PostValidateModel;
import com.priralio.hoursdk.Bean.StopBean;
import com.priralio.hoursdk.Bean.ValidateData;
import com.priralio.hoursdk.Bean.ValidateModel;
import com.priralio.hoursdk.Bean.WebMessBean;
import com.priralio.hoursdk.Utils.LocationUtils;
import com.priralio.hoursdk.Utils.PrefManager;
import com.priralio.hoursdk.Utils.SdkCode;
import com.priralio.hoursdk.countdowntimer.CountDownTimerSupport;
import com.priralio.hoursdk.countdowntimer.OnCountDownTimerListener;
import com.priralio.hoursdk.dialog.CameraDialog;
import com.priralio.hoursdk.dialog.CommCardDialog;
import com.priralio.hoursdk.dialog.CommCodeDialog;
import com.priralio.hoursdk.dialog.CommSliderDialog;
import com.priralio.hoursdk.dialog.CommonDialog;
import com.priralio.hoursdk.dialog.FaceDialog;
import com.priralio.hoursdk.dialog.LiveFaceDialog;
import com.priralio.hoursdk.dialog.WebDialog;
import com.priralio.hoursdk.http.BaseUrl;
import com.priralio.hoursdk.http.HttpUtils;
import com.priralio.hoursdk.http.OnResponseListener;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class JJBHourMonitorSDK {
    /**
     * Set by init and used as the context for every request, dialog, toast and runOnUiThread call.
     * commmitPayTime, starLivePlay and endPlay test it for null before doing their work.
     */
    private Activity mActivity;
    private static JJBHourMonitorSDK instance;
    /**
     * Server config for the current session, loaded by getStudyConfig and read by every later
     * step. While it is null, commmitPayTime and starLivePlay return early and endPlay skips the
     * log-out. It is set to null by init once permissions pass, by both outcomes of the log-out,
     * and by cancelling an opening face check.
     */
    private ConfigBeanV3 configBeanV3;
    /**
     * mLiveTimer drives periodic checks for live courses and is re-armed after each check ends.
     * mSecondTimer runs one delayed second check after an expired one.
     */
    private CountDownTimerSupport mLiveTimer, mSecondTimer;
    private static final String SDKVERSION = "3.0.0";


    /**
     * Parsed from the pay parameters in init. Its host flag chooses the base URLs, and its device
     * code goes into the study-info registration body.
     */
    private IsFormal isFormal;

    /**
     * callRate is the check interval in seconds from the config, and 0 turns periodic checks off.
     * callTime is the progress second of the last check baseline, where 0 means no baseline yet.
     */
    private Integer callRate, callTime;
    /**
     * Last progress second passed to commmitPayTime. It is -1 after init so that the first report
     * is never treated as a duplicate. It is sent as progress in the check request and the
     * validate reports, and is stamped on the rule in getValidata and startSecondTimer.
     */
    private Integer playTime;
    /**
     * Session id taken from the registration response and sent with every later request. It is
     * empty between sessions.
     */
    private String mStudyInfoId;
    /**
     * isLive comes from the course type and decides whether check outcomes re-arm mLiveTimer.
     * isFiveTime latches the end-of-course call so that endPlay runs at most once per init from
     * progress reports.
     */
    private Boolean isLive, isFiveTime;


    //动态权限申请
    private static final String[] NEEDED_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };


    /**
     * Private so that instances come only from getInstance. The starting values are the same ones
     * init resets, so a fresh instance and a re-initialised one track progress alike.
     */
    private JJBHourMonitorSDK() {
        callTime = 0;
        playTime = -1;
        callRate = 0;
        mStudyInfoId = "";
        isLive = false;
        isFiveTime = false;
    }

    /**
     * Creates the instance lazily under the class lock, so concurrent first calls all receive the
     * same object. The field is returned after the lock is released.
     */
    public static JJBHourMonitorSDK getInstance() {
        synchronized (JJBHourMonitorSDK.class) {
            if (instance == null) {
                instance = new JJBHourMonitorSDK();
            }
        }
        return instance;
    }


    /**
     * Starts a new session from the JSON pay parameters. initCallback is kept alive and may
     * receive several messages over the chained requests, for example onstar followed by onSuccess
     * or onfail. Both timers are stopped but not dropped, so a later starLivePlay replaces them.
     */
    public void init(String payParams, Activity activity, UniJSCallback initCallback) {
        // These resets match the constructor, so a repeated init tracks progress like the first
        // one. callRate is not reset here and keeps its last value until getStudyConfig reads a
        // new one.
        playTime = -1;
        callTime = 0;
        isFiveTime = false;
        isLive = false;
        if (mLiveTimer != null) {
            mLiveTimer.stop();
        }

        if (mSecondTimer != null) {
            mSecondTimer.stop();
        }


        mActivity = activity;
        // payParams must parse into IsFormal. The same text is later posted unchanged to
        // course-on-other/check and parsed again in getStudyConfig.
        isFormal = JSON.parseObject(payParams, IsFormal.class);

        // The static BaseUrl fields are replaced on each init that reaches this point. Every later
        // request builds its URL from HourUrl, so the host chosen here holds until init runs
        // again.
        if (isFormal.isHost()) {
            BaseUrl.HourUrl = "https://staging.hourmonitor.example/smp/cipher";
            BaseUrl.HourImgUrl = "https://staging.hourmonitor.example/smp";
        } else {
            BaseUrl.HourUrl = "https://api.hourmonitor.example/smp/cipher";
            BaseUrl.HourImgUrl = "https://api.hourmonitor.example/smp";
        }

        // Every entry of NEEDED_PERMISSIONS must already be granted. Otherwise the system request
        // is launched, initCallback gets onfail at once, and init stops without retrying, so the
        // caller has to call init again once the user has granted them.
        if (!checkPermissions(NEEDED_PERMISSIONS)) {
            ActivityCompat.requestPermissions(mActivity, NEEDED_PERMISSIONS, 0);
            JSONObject data = new JSONObject();
            data.put("code", "onfail");
            data.put("errMessage", "请求服务超时");
            initCallback.invokeAndKeepAlive(data);

            // Posted through runOnUiThread so that the toast is shown on the UI thread, whichever
            // thread called init.
            mActivity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mActivity, "权限获取失败", Toast.LENGTH_LONG).show();
                        }
                    }
            );
        } else {
            // PrefManager is initialised before any request because the face lookups store the
            // face flags there and showDialog reads them. Clearing configBeanV3 and mStudyInfoId
            // keeps commmitPayTime and starLivePlay idle until getStudyConfig loads the new
            // session.
            PrefManager.instance().init(mActivity);
            configBeanV3 = null;
            mStudyInfoId = "";
            inquireStudyinfo(payParams, initCallback);
        }


    }


    /**
     * Returns true only when all listed permissions are granted, and also returns true for a null
     * or empty array. After the first denial the && short-circuits, so later permissions are not
     * queried and the result stays false.
     */
    protected boolean checkPermissions(String[] permissions) {
        boolean granted = true;
        if (permissions == null || permissions.length == 0) {
            return granted;
        }
        for (String permission : permissions) {
            granted = granted && ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        return granted;
    }


    /**
     * Takes the player's current second and the total length, both in seconds. Near the end it
     * ends the session; otherwise it starts a check once callRate seconds of play have passed
     * since the baseline. A repeated second returns at once, so a player that reports several
     * times per second causes only one evaluation.
     */
    public void commmitPayTime(Integer second, Integer totalTime, UniJSCallback endCallback) {
        if (second.equals(playTime)) {
            return;
        }

        // playTime is stored before the guards below, so even a report that is ignored updates the
        // progress that later requests send.
        playTime = second;

        try {
            // No activity or no config means init has not finished, or the session was ended. A
            // callRate of 0 or null turns off the periodic checks, and it also skips the near-end
            // branch below.
            if (mActivity == null || configBeanV3 == null) {
                return;
            }

            if (callRate == null) {
                return;
            }

            if (callRate == 0) {
                return;
            }
        } catch (Exception e) {
            return;
        }


        // Within the last five seconds of a positive total, the session ends once. With totalTime
        // 600, second 596 leaves 4 and calls endPlay(600, ...), which logs out with the total as
        // its progress. isFiveTime stays true until the next init, so later reports in that window
        // do nothing. A totalTime of 0 or less skips this branch.
        if (totalTime > 0 && totalTime - playTime <= 5) {
            if (!isFiveTime) {
                isFiveTime = true;
                endPlay(totalTime, endCallback);
            }
        } else {
            // callTime 0 means no baseline yet, so the first report only sets it; a baseline set
            // at second 0 therefore counts as unset and is replaced by the next report. A report
            // earlier than the baseline (seeking back) moves the baseline there. Once the gap
            // reaches callRate, the baseline advances and a check runs. With callRate 300 and a
            // baseline of 120, second 420 gives 300 and calls getValidata, and the next check
            // falls due at 720.
            if (callTime == 0) {
                callTime = playTime;
            } else {
                if (playTime - callTime < 0) {
                    callTime = playTime;
                }

                if (playTime - callTime >= callRate) {
                    callTime = playTime;
                    getValidata(endCallback);
                }
            }
        }

    }

    /**
     * Static, so it can be called before getInstance or init.
     */
    public static String getSdkVersion() {
        return SDKVERSION;
    }


    public void stopPlay(){

    }


    /**
     * Starts periodic checks for a live course and needs a loaded config. Both timers are stopped
     * and dropped first so that only one countdown runs. If callRate is null or 0, the method
     * returns after stopping them and leaves no timer running.
     */
    public void starLivePlay(UniJSCallback livebackCallback) {
        if (mActivity == null || configBeanV3 == null) {
            return;
        }

        if (mLiveTimer != null) {
            mLiveTimer.stop();
            mLiveTimer = null;
        }
        if (mSecondTimer != null) {
            mSecondTimer.stop();
            mSecondTimer = null;
        }
        if (callRate == null || callRate == 0) {
            return;
        }
        // callRate is in seconds, and appending "000" to its text converts it to milliseconds, so
        // 60 becomes 60000. The timer ticks every 1000 ms.
        mLiveTimer = new CountDownTimerSupport(Long.parseLong(callRate + "000"), 1000);
        mLiveTimer.setOnCountDownTimerListener(new OnCountDownTimerListener() {
            @Override
            public void onTick(long ms) {
                // Each tick tests whether the activity is finishing and stops the countdown if so,
                // so no check fires for a closed page.
                if (mActivity.isFinishing()) {
                    mLiveTimer.stop();
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onFinish() {

                // The timer is not restarted here. Each outcome of this check calls reset and
                // start while isLive is true, so a running check never overlaps the next
                // countdown. For a course whose type is not LIVE, isLive is false and the
                // countdown fires only once.
                getValidata(livebackCallback);
            }

        });
        mLiveTimer.start();

    }

    /**
     * Ends the session. Stopping both timers first keeps a pending live check or second check from
     * firing after the log-out. Without an activity or a config there is no session to log out, so
     * success is reported directly and no request is sent.
     */
    public void endPlay(int courseProgress, UniJSCallback completeCallback) {
        if (mLiveTimer != null) {
            mLiveTimer.stop();
        }
        if (mSecondTimer != null) {
            mSecondTimer.stop();
        }

        if (mActivity == null || configBeanV3 == null) {
            JSONObject data = new JSONObject();
            data.put("code", "onSuccess");
            data.put("errMessage", "成功");
            completeCallback.invokeAndKeepAlive(data);
            return;
        }

        // courseProgress is turned into text because the log-out body carries progress as a
        // string.
        endPlayVide(courseProgress + "", completeCallback);
    }


    /**
     * Asks the server whether a check is due at the current playTime. If the response has no data,
     * none is due and only the live timer is re-armed. If it has data, preValidEnum "TRUE" leads
     * through the notice step to a check dialog; otherwise commintData records the rule as
     * NOT_VALIDATE and no dialog appears. It is called from commmitPayTime and from the live
     * countdown.
     */
    private void getValidata(UniJSCallback getValidateCallback) {
        ValidateData validateData = new ValidateData();
        validateData.setProgress(playTime);
        validateData.setStudyInfoId(mStudyInfoId);
        validateData.setTerminalCode("ANDROID");
        HttpUtils.postRequest(mActivity, "NOFACE", BaseUrl.HourUrl + "/sdk/newversions/studyinfos/check-validate-info", JSONObject.toJSONString(validateData), true, new OnResponseListener() {
            @Override
            public void onSuccess(String string) {
                ValidateModel validateModel = JSON.parseObject(string, ValidateModel.class);
                // An unsuccessful response opens a notice dialog with code 3002 and the server's
                // message, and its listener methods do nothing. Processing still continues below
                // with whatever data came back.
                if (!validateModel.getSuccess()) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonDialog commonDialog = new CommonDialog(mActivity, "3002", validateModel.getErrMessage(), new CommonDialog.OnListener() {

                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public String onUpImg() {
                                    return null;
                                }

                            });
                            commonDialog.show();
                        }
                    });
                }
                // No data means no check is due. Re-arming here keeps the live cycle going,
                // because mLiveTimer is restarted only by check outcomes.
                if (validateModel.getData() == null) {
                    if (isLive) {
                        if (mLiveTimer != null) {
                            mLiveTimer.reset();
                            mLiveTimer.start();
                        }
                    }
                } else {

                    // The current progress is stamped on the rule, so the model passed on to the
                    // dialogs and reports carries the second at which the check began.
                    validateModel.getData().setProgress(playTime + "");
                    if ("TRUE".equals(configBeanV3.getData().getPreValidEnum())) { //是否首先校验

                        // onstar tells the JS layer that a check is starting, before the
                        // one-second delay and before any dialog.
                        JSONObject data = new JSONObject();
                        data.put("code", "onstar");
                        data.put("errMessage", "校验开始");
                        getValidateCallback.invokeAndKeepAlive(data);


                        // new Handler() binds to the Looper of the thread running this callback,
                        // so that thread must have one. After 1000 ms the rule type chooses the
                        // path. FACE and LIVINGBODY first refresh the stored face flag through
                        // getIsFaceImg, because showDialog picks its dialog from that flag.
                        // NUMBER, IDCARD and SLIDER go straight to getMessage. Any other type
                        // starts nothing, and the live timer stays stopped.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if ("FACE".equals(validateModel.getData().getRuleTypeEnum())) {
                                    getIsFaceImg(validateModel.getData(), getValidateCallback);
                                }
                                if ("LIVINGBODY".equals(validateModel.getData().getRuleTypeEnum())) {
                                    getIsFaceImg(validateModel.getData(), getValidateCallback);
                                }

                                if ("NUMBER".equals(validateModel.getData().getRuleTypeEnum())) {
                                    getMessage("one", "TRUE", mActivity, validateModel.getData(), getValidateCallback);
                                }

                                if ("IDCARD".equals(validateModel.getData().getRuleTypeEnum())) {
                                    getMessage("one", "TRUE", mActivity, validateModel.getData(), getValidateCallback);
                                }
                                if ("SLIDER".equals(validateModel.getData().getRuleTypeEnum())) {
                                    getMessage("one", "TRUE", mActivity, validateModel.getData(), getValidateCallback);
                                }
                            }
                        }, 1000);

                    } else {
                        // Without pre-validation the rule is only reported as NOT_VALIDATE.
                        // commintData then calls getMessage with "FALSE", which shows any pending
                        // notice and re-arms the live timer but never opens a check dialog.
                        commintData("one", validateModel.getData(), getValidateCallback);
                    }
                }
            }

            @Override
            public void onError(String error) {
                // A failed check request reaches the callback as onfail with the error text, and a
                // live course continues with a fresh countdown.
                JSONObject data = new JSONObject();
                data.put("code", "onfail");
                data.put("errMessage", error);
                getValidateCallback.invokeAndKeepAlive(data);

                if (isLive) {
                    if (mLiveTimer != null) {
                        mLiveTimer.reset();
                        mLiveTimer.start();
                    }
                }

            }
        });

    }

    /**
     * Reports the rule as NOT_VALIDATE, then calls getMessage with "FALSE", so at most a notice
     * appears. contextId is only passed through to getMessage. An exception thrown while the
     * report is built or sent is handled like a request error: onfail is reported and the live
     * timer is re-armed.
     */
    private void commintData(String contextId, ValidateModel.DataDTO model, UniJSCallback commintDataCallback) {
        try {
            PostValidateModel postValidate = new PostValidateModel();
            postValidate.setId(model.getId());
            postValidate.setStudyInfoId(mStudyInfoId);
            postValidate.setPreStatusEnum("NOT_VALIDATE");
            // A missing ruleValue becomes an empty string, so preContent is never null in the
            // posted JSON.
            postValidate.setPreContent(model.getRuleValue() == null ? "" : model.getRuleValue());
            postValidate.setProgress(playTime + "");

            // Coordinates are added only when the location lookup has a latitude; otherwise the
            // report is sent without them. The lookup is repeated once for each field.
            if (LocationUtils.getLoation(mActivity).getLatitude() != null) {
                postValidate.setLatitude(LocationUtils.getLoation(mActivity).getLatitude());
                postValidate.setLongitude(LocationUtils.getLoation(mActivity).getLongitude());
            }

            HttpUtils.postRequest(mActivity, "NOFACE", BaseUrl.HourUrl + "/sdk/newversions/studyinfos/validate-report", JSONObject.toJSONString(postValidate), true, new OnResponseListener() {
                @Override
                public void onSuccess(String string) {
                    // A successful report leads to the notice step with "FALSE", which ends by
                    // restarting the live countdown.
                    getMessage(contextId, "FALSE", mActivity, model, commintDataCallback);

                }

                @Override
                public void onError(String error) {
                    System.out.println("请求失败：" + error);
                    JSONObject data = new JSONObject();
                    data.put("code", "onfail");
                    data.put("errMessage", error);
                    commintDataCallback.invokeAndKeepAlive(data);

                    if (isLive) {
                        if (mLiveTimer != null) {
                            mLiveTimer.reset();
                            mLiveTimer.start();
                        }
                    }
                }
            });

        } catch (Exception e) {
            JSONObject data = new JSONObject();
            data.put("code", "onfail");
            data.put("errMessage", e.toString());
            commintDataCallback.invokeAndKeepAlive(data);
            if (isLive) {
                if (mLiveTimer != null) {
                    mLiveTimer.reset();
                    mLiveTimer.start();
                }
            }
        }

    }


    /**
     * Called by showDialog when the activity is not visible. It reports the rule as EXPIRE with
     * the current progress, the rule content and any coordinates, built the same way as in
     * commintData.
     */
    private void commintExpireData(ValidateModel.DataDTO model,UniJSCallback expireCallback){
        PostValidateModel postValidate = new PostValidateModel();
        postValidate.setId(model.getId());
        postValidate.setStudyInfoId(mStudyInfoId);
        postValidate.setPreStatusEnum("EXPIRE");
        postValidate.setPreContent(model.getRuleValue() == null ? "" : model.getRuleValue());
        postValidate.setProgress(playTime + "");
        if (LocationUtils.getLoation(mActivity).getLatitude() != null) {
            postValidate.setLatitude(LocationUtils.getLoation(mActivity).getLatitude());
            postValidate.setLongitude(LocationUtils.getLoation(mActivity).getLongitude());
        }


        HttpUtils.postRequest(mActivity, "NOFACE", BaseUrl.HourUrl + "/sdk/newversions/studyinfos/validate-report", JSONObject.toJSONString(postValidate), true, new OnResponseListener() {
            @Override
            public void onSuccess(String string) {
                // Success and error send the same onfail expiry message, so the callback cannot
                // tell whether the report reached the server. Both outcomes re-arm the live timer.
                JSONObject data = new JSONObject();
                data.put("code", "onfail");
                data.put("errMessage", "校验过期");
                expireCallback.invokeAndKeepAlive(data);
                if (isLive) {
                    if (mLiveTimer != null) {
                        mLiveTimer.reset();
                        mLiveTimer.start();
                    }
                }

            }

            @Override
            public void onError(String error) {
                System.out.println("请求失败：" + error);
                JSONObject data = new JSONObject();
                data.put("code", "onfail");
                data.put("errMessage", "校验过期");
                expireCallback.invokeAndKeepAlive(data);

                if (isLive) {
                    if (mLiveTimer != null) {
                        mLiveTimer.reset();
                        mLiveTimer.start();
                    }
                }
            }
        });
    }

    /**
     * Asks the server whether the user's ID card has a face on file and stores the returned data
     * text as ckFace, which showDialog reads to choose a dialog. It then continues with
     * getMessage("one", "TRUE") so that a check dialog follows. A request error reports onfail and
     * re-arms the live timer.
     */
    private void getIsFaceImg(ValidateModel.DataDTO validateModel, UniJSCallback getFaceImgCallback) {

        FaceBean faceBean = new FaceBean();
        faceBean.setIdCard(configBeanV3.getData().getBusinessCO().getIdCard());
        HttpUtils.postRequest(mActivity, "NOFACE", BaseUrl.HourUrl + "/sdk/newversions/faces/check", JSONObject.toJSONString(faceBean), true, new OnResponseListener() {
            @Override
            public void onSuccess(String string) {
                // The data field is stored as text, and later code compares it with "true" and
                // "false".
                JSONObject jsonObject = JSONObject.parseObject(string);
                String data = jsonObject.getString("data");
                PrefManager.instance().setckFace(data);
                getMessage("one", "TRUE", mActivity, validateModel, getFaceImgCallback);

            }

            @Override
            public void onError(String error) {
                System.out.println("人脸查询请求失败：" + error);
                JSONObject data = new JSONObject();
                data.put("code", "onfail");
                data.put("errMessage", error);
                getFaceImgCallback.invokeAndKeepAlive(data);
                if (isLive) {
                    if (mLiveTimer != null) {
                        mLiveTimer.reset();
                        mLiveTimer.start();
                    }
                }


            }
        });

    }


    /**
     * Sends the log-out with the given progress text. Both outcomes clear configBeanV3 and
     * mStudyInfoId, so later progress reports and live starts are ignored until init runs again. A
     * failed request is reported with SdkCode.HTTPCODE.
     */
    private void endPlayVide(String progress, UniJSCallback videoEndCallback) {
        try {
            StopBean stopBean = new StopBean();
            stopBean.setProgress(progress + "");
            stopBean.setStudyInfoId(mStudyInfoId);
            // The body carries the study-info id and the progress text. The session fields are
            // cleared only in the response handlers, so they stay set while the request is in
            // flight.
            HttpUtils.postRequest(mActivity, "NOFACE", BaseUrl.HourUrl + "/sdk/newversions/studyinfos/log/out", JSONObject.toJSONString(stopBean), true, new OnResponseListener() {
                @Override
                public void onSuccess(String string) {
                    configBeanV3 = null;
                    mStudyInfoId = "";

                    JSONObject data = new JSONObject();
                    data.put("code", "onSuccess");
                    data.put("errMessage", "成功");
                    videoEndCallback.invokeAndKeepAlive(data);

                }

                @Override
                public void onError(String error) {
                    configBeanV3 = null;
                    mStudyInfoId = "";
                    System.out.println("请求失败：" + error);

                    JSONObject data = new JSONObject();
                    data.put("code", SdkCode.HTTPCODE);
                    data.put("errMessage", "请求失败");
                    videoEndCallback.invokeAndKeepAlive(data);
                }
            });
        } catch (Exception e) {
            // If building or sending the log-out throws, a live timer is stopped; the session
            // fields are left as they were.
            if (isLive) {
                if (mLiveTimer != null) {
                    mLiveTimer.stop();
                }
            }
        }


    }


    /**
     * Performs the same face lookup as getIsFaceImg, but passes courseName, isDialog and context
     * through to getMessage and turns a parse failure into onfail. On a request error it reports
     * onfail without re-arming the live timer. startSecondTimer uses it with "two" for the second
     * check.
     */
    private void getFaceImg(String courseName, String isDialog, Activity context, ValidateModel.DataDTO model, UniJSCallback getFaceImgCallback) {
        FaceBean faceBean = new FaceBean();
        faceBean.setIdCard(configBeanV3.getData().getBusinessCO().getIdCard());
        HttpUtils.postRequest(mActivity, "NOFACE", BaseUrl.HourUrl + "/sdk/newversions/faces/check", JSONObject.toJSONString(faceBean), true, new OnResponseListener() {
            @Override
            public void onSuccess(String string) {

                try {
                    JSONObject jsonObject = JSONObject.parseObject(string);
                    String data = jsonObject.getString("data");
                    PrefManager.instance().setckFace(data);
                    getMessage(courseName, isDialog, context, model, getFaceImgCallback);
                } catch (Exception e) {
                    JSONObject data = new JSONObject();
                    data.put("code", "onfail");
                    data.put("errMessage", e.toString());
                    getFaceImgCallback.invokeAndKeepAlive(data);
                }

            }

            @Override
            public void onError(String error) {
                System.out.println("人脸查询请求失败：" + error);
                JSONObject data = new JSONObject();
                data.put("code", "onfail");
                data.put("errMessage", error);
                getFaceImgCallback.invokeAndKeepAlive(data);
            }
        });

    }

    /**
     * Runs the opening face check that SettingData starts before study begins. After refreshing
     * ckFace, a registered face with a living-body start opens LiveFaceDialog. Otherwise ckFace
     * "false" opens CameraDialog, oneFace "true" opens FaceDialog, and any other value opens
     * CameraDialog. Success reports onSuccess, and the empty onExpire handlers report nothing.
     */
    private void getFaceData(String liveTyupe, UniJSCallback getLiveCallback) {
        FaceBean faceBean = new FaceBean();
        faceBean.setIdCard(configBeanV3.getData().getBusinessCO().getIdCard());
        HttpUtils.postRequest(mActivity, "NOFACE", BaseUrl.HourUrl + "/sdk/newversions/faces/check", JSONObject.toJSONString(faceBean), true, new OnResponseListener() {
            @Override
            public void onSuccess(String string) {
                try {
                    JSONObject jsonObject = JSONObject.parseObject(string);
                    String data = jsonObject.getString("data");
                    PrefManager.instance().setckFace(data);

                    // Both conditions must hold. A living-body start with no registered face falls
                    // through to the camera dialog below.
                    if ("true".equals(data) && "livebody".equals(liveTyupe)) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Compared with the calls in showDialog, the model argument here
                                // is null, the rule-id argument is the study-info id and the
                                // expiry is "0", because no rule exists at this point.
                                LiveFaceDialog liveFaceDialog = new LiveFaceDialog(mActivity, "one", null, mStudyInfoId, "0", configBeanV3.getData().getBusinessCO().getCourseTypeEnum(), mStudyInfoId, new LiveFaceDialog.OnListener() {
                                    @Override
                                    public void onSuccess() {
                                        JSONObject data = new JSONObject();
                                        data.put("code", "onSuccess");
                                        data.put("errMessage", "校验成功");
                                        getLiveCallback.invokeAndKeepAlive(data);
                                    }

                                    @Override
                                    public void onExpire() {

                                    }

                                    @Override
                                    public void onCancel() {
                                        // Cancelling the opening check clears the session fields,
                                        // so commmitPayTime and starLivePlay stay idle and endPlay
                                        // skips the log-out until init runs again.
                                        configBeanV3 = null;
                                        mStudyInfoId = "";
                                        JSONObject data = new JSONObject();
                                        data.put("code", "onfail");
                                        data.put("errMessage", "校验失败");
                                        getLiveCallback.invokeAndKeepAlive(data);
                                    }
                                });
                                liveFaceDialog.show();
                            }
                        });
                    } else {
                        // The three dialogs below differ only in their class; their success and
                        // cancel handling is the same as for LiveFaceDialog above.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if ("false".equals(PrefManager.instance().getckFace())) {
                                    CameraDialog cameraDialog = new CameraDialog(mActivity, "one", "FALSE", null, mStudyInfoId, "0", configBeanV3.getData().getBusinessCO().getCourseTypeEnum(), mStudyInfoId, new CameraDialog.OnListener() {
                                        @Override
                                        public void onSuccess() {
                                            JSONObject data = new JSONObject();
                                            data.put("code", "onSuccess");
                                            data.put("errMessage", "校验成功");
                                            getLiveCallback.invokeAndKeepAlive(data);
                                        }

                                        @Override
                                        public void onExpire() {

                                        }

                                        @Override
                                        public void onCancel() {
                                            configBeanV3 = null;
                                            mStudyInfoId = "";
                                            JSONObject data = new JSONObject();
                                            data.put("code", "onfail");
                                            data.put("errMessage", "校验失败");
                                            getLiveCallback.invokeAndKeepAlive(data);
                                        }
                                    });
                                    cameraDialog.show();
                                } else if ("true".equals(PrefManager.instance().getOneFace())) {
                                    FaceDialog faceDialog = new FaceDialog(mActivity, "one", "FALSE", null, mStudyInfoId, "0", configBeanV3.getData().getBusinessCO().getCourseTypeEnum(), mStudyInfoId, new FaceDialog.OnListener() {
                                        @Override
                                        public void onSuccess() {
                                            JSONObject data = new JSONObject();
                                            data.put("code", "onSuccess");
                                            data.put("errMessage", "校验成功");
                                            getLiveCallback.invokeAndKeepAlive(data);
                                        }

                                        @Override
                                        public void onExpire() {

                                        }

                                        @Override
                                        public void onCancel() {
                                            configBeanV3 = null;
                                            mStudyInfoId = "";
                                            JSONObject data = new JSONObject();
                                            data.put("code", "onfail");
                                            data.put("errMessage", "校验失败");
                                            getLiveCallback.invokeAndKeepAlive(data);
                                        }
                                    });

                                    faceDialog.show();
                                } else {
                                    CameraDialog cameraDialog = new CameraDialog(mActivity, "one", "FALSE", null, mStudyInfoId, "0", configBeanV3.getData().getBusinessCO().getCourseTypeEnum(), mStudyInfoId, new CameraDialog.OnListener() {
                                        @Override
                                        public void onSuccess() {
                                            JSONObject data = new JSONObject();
                                            data.put("code", "onSuccess");
                                            data.put("errMessage", "校验成功");
                                            getLiveCallback.invokeAndKeepAlive(data);
                                        }

                                        @Override
                                        public void onExpire() {

                                        }

                                        @Override
                                        public void onCancel() {
                                            configBeanV3 = null;
                                            mStudyInfoId = "";
                                            JSONObject data = new JSONObject();
                                            data.put("code", "onfail");
                                            data.put("errMessage", "校验失败");
                                            getLiveCallback.invokeAndKeepAlive(data);
                                        }
                                    });
                                    cameraDialog.show();
                                }
                            }
                        });

                    }
                } catch (JSONException e) {
                    // A malformed answer is reported as onfail and restarts the countdown for live
                    // courses. The onError path below reports onfail without touching the timer.
                    e.printStackTrace();
                    JSONObject data = new JSONObject();
                    data.put("code", "onfail");
                    data.put("errMessage", e.toString());
                    getLiveCallback.invokeAndKeepAlive(data);
                    if (isLive) {
                        if (mLiveTimer != null) {
                            mLiveTimer.reset();
                            mLiveTimer.start();
                        }
                    }
                }

            }

            @Override
            public void onError(String error) {
                Log.e("SettingData", "0004");
                JSONObject data = new JSONObject();
                data.put("code", "onfail");
                data.put("errMessage", error);
                getLiveCallback.invokeAndKeepAlive(data);
            }
        });
    }

    /**
     * The first step after the permission check posts the raw pay parameters to
     * course-on-other/check. A missing errCode, or the text "null", means nothing blocks the
     * course, and getStudyConfig runs. Otherwise the server's code and message are shown in
     * CommonDialog: confirming still continues to getStudyConfig, and cancelling reports onfail. A
     * JSONException is printed to the log.
     */
    private void inquireStudyinfo(String payParams, UniJSCallback isInCallback) {

        HttpUtils.postRequest(mActivity, "NOFACE", BaseUrl.HourUrl + "/sdk/newversions/studyinfos/course-on-other/check", payParams, true, new OnResponseListener() {
            @Override
            public void onSuccess(String string) {
                try {
                    JSONObject jsonObject = JSONObject.parseObject(string);
                    String code = jsonObject.getString("errCode");

                    if (code == null || "null".equals(code)) {
                        getStudyConfig(payParams, isInCallback);
                    } else {
                        String errMess = jsonObject.getString("errMessage");
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonDialog commonDialog = new CommonDialog(mActivity, code, errMess, new CommonDialog.OnListener() {

                                    @Override
                                    public void onSuccess() {
                                        getStudyConfig(payParams, isInCallback);
                                    }

                                    @Override
                                    public void onCancel() {
                                        JSONObject data = new JSONObject();
                                        data.put("code", "onfail");
                                        data.put("errMessage", "校验失败");
                                        isInCallback.invokeAndKeepAlive(data);
                                    }

                                    @Override
                                    public String onUpImg() {
                                        return null;
                                    }
                                });
                                commonDialog.show();
                            }
                        });
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String error) {
                System.out.println("请求失败：" + error);
                JSONObject data = new JSONObject();
                data.put("code", "onfail");
                data.put("errMessage", error);
                isInCallback.invokeAndKeepAlive(data);

            }
        });
    }

    /**
     * Registers the study session and stores the response as configBeanV3. An unsuccessful
     * response shows the server's error. A messages block is shown in WebDialog and must be
     * confirmed before SettingData runs; without one, SettingData runs at once.
     */
    private void getStudyConfig(String payParams, UniJSCallback callback) {

        // payParams is parsed as a generic JSONObject, so the caller's fields are forwarded under
        // studyInfos as they are, next to the device code from isFormal and the ANDROID terminal
        // code.
        JSONObject payParam = JSON.parseObject(payParams);
        InitStuBean initStuBean = new InitStuBean();
        initStuBean.setStudyInfos(payParam);
        initStuBean.setDeviceCode(isFormal.getDevice_code());
        initStuBean.setTerminalCode("ANDROID");

        HttpUtils.postRequest(mActivity, "NOFACE", BaseUrl.HourUrl + "/sdk/newversions/studyinfos", JSONObject.toJSONString(initStuBean), true, new OnResponseListener() {
            @Override
            public void onSuccess(String string) {
                // Assigned before the success test below, so from here on the config guard in
                // commmitPayTime and starLivePlay passes, even when success turns out false.
                configBeanV3 = JSON.parseObject(string, ConfigBeanV3.class);

                try {

                    mStudyInfoId = configBeanV3.getData().getStudyInfoId();

                    //校验间隔（秒）
                    callRate = configBeanV3.getData().getCallRate();

                    // Every dialog and face lookup reads the course type or the ID card from
                    // businessCO. Without it, onfail is reported and no further step runs.
                    if (configBeanV3.getData().getBusinessCO() == null) {
                        JSONObject data = new JSONObject();
                        data.put("code", "onfail");
                        data.put("errMessage", "SDK监管平台：请求服务超时.");
                        callback.invokeAndKeepAlive(data);

                        return;
                    }

                    //判断是否是直播
                    if ("LIVE".equals(configBeanV3.getData().getBusinessCO().getCourseTypeEnum())) {
                        isLive = true;
                    } else {
                        isLive = false;
                    }
                } catch (Exception e) {
                    // A parse failure only shows a toast, and execution continues to the success
                    // test below.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mActivity, "数据解析异常", Toast.LENGTH_LONG).show();
                        }
                    });

                }


                // The dialog's confirm button does nothing, so the flow ends here; only cancelling
                // sends onfail to the callback.
                if (!configBeanV3.getSuccess()) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            CommonDialog commonDialog = new CommonDialog(mActivity, configBeanV3.getErrCode(), configBeanV3.getErrMessage(), new CommonDialog.OnListener() {

                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onCancel() {
                                    JSONObject data = new JSONObject();
                                    data.put("code", "onfail");
                                    data.put("errMessage", configBeanV3.getErrMessage());
                                    callback.invokeAndKeepAlive(data);

                                }

                                @Override
                                public String onUpImg() {
                                    return null;
                                }
                            });
                            commonDialog.show();
                        }
                    });
                    return;
                }

                // If the notice is cancelled, nothing further runs, so SettingData and its final
                // callback message are reached only by confirming.
                if (configBeanV3.getData().getMessages() != null) {

                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WebDialog webDialog = new WebDialog(mActivity, configBeanV3.getData().getMessages().getTitle(), configBeanV3.getData().getMessages().getContent(), new WebDialog.OnListener() {

                                @Override
                                public void onSuccess() {
                                    SettingData(callback);
                                }

                                @Override
                                public void onCancel() {


                                }

                                @Override
                                public String onUpImg() {
                                    return null;
                                }
                            });
                            webDialog.show();
                        }
                    });

                } else {
                    SettingData(callback);
                }


            }

            @Override
            public void onError(String error) {
                System.out.println("请求失败：" + error);
                JSONObject data = new JSONObject();
                data.put("code", "onfail");
                data.put("errMessage", error);
                callback.invokeAndKeepAlive(data);

            }
        });

    }




    /**
     * Shows the check dialog for the model's rule type. It runs on the UI thread because it builds
     * dialogs, and model must be non-null. When the activity is not showing, the rule is reported
     * as EXPIRE instead. Every outcome re-arms a live timer, except an expiry on a DEMAND course
     * with secondValidEnum "TRUE", which starts a second check after secondValidNum seconds.
     */
    private void showDialog(String courseName,Activity context,ValidateModel.DataDTO model,UniJSCallback showDialogCallback){

        // If the page is not on screen, the rule is reported as expired through commintExpireData
        // and no dialog opens.
        if (!isActivityVisible(context)) {
            commintExpireData(model,showDialogCallback);
            return;
        }

        // For FACE with a registered face (ckFace "true"), FaceDialog opens when oneFace is "true"
        // and CameraDialog otherwise, both with "FALSE" and the config's expireNum as text. An
        // unregistered face opens CameraDialog with "TRUE" and an expiry of "0".
        if ("FACE".equals(model.getRuleTypeEnum())) {
            if ("true".equals(PrefManager.instance().getckFace())) { //是否录入人脸

                if ("true".equals(PrefManager.instance().getOneFace())) {
                    FaceDialog faceDialog = new FaceDialog(mActivity, courseName, "FALSE", model, model.getId(), configBeanV3.getData().getExpireNum() + "", configBeanV3.getData().getBusinessCO().getCourseTypeEnum(), mStudyInfoId, new FaceDialog.OnListener() {
                        @Override
                        public void onSuccess() {
                            // The timer is re-armed before the result is reported, so the next
                            // live countdown is already running when the JS layer receives it.
                            if (isLive) {
                                if (mLiveTimer != null) {
                                    mLiveTimer.reset();
                                    mLiveTimer.start();
                                }
                            }

                            JSONObject data = new JSONObject();
                            data.put("code", "onSuccess");
                            data.put("errMessage", "校验成功");
                            showDialogCallback.invokeAndKeepAlive(data);

                        }

                        @Override
                        public void onExpire() {

                            // The second-check branch applies only to DEMAND courses whose
                            // secondValidEnum is "TRUE". The failure is reported first, a toast
                            // names the delay, and startSecondTimer schedules a retry of this same
                            // rule. Every other course re-arms the live timer and reports the
                            // expiry.
                            if ("DEMAND".equals(configBeanV3.getData().getBusinessCO().getCourseTypeEnum())
                                    && ("TRUE".equals(configBeanV3.getData().getSecondValidEnum()))) {

                                JSONObject data = new JSONObject();
                                data.put("code", SdkCode.FACECODE);
                                data.put("errMessage", "校验失败");
                                showDialogCallback.invokeAndKeepAlive(data);
                                Toast.makeText(mActivity, "校验失败" + configBeanV3.getData().getSecondValidNum() + "秒后开启二次校验，若再未通过，学时可能无法记录。", Toast.LENGTH_SHORT).show();
                                startSecondTimer(model, showDialogCallback);
                            } else {
                                if (isLive) {
                                    if (mLiveTimer != null) {
                                        mLiveTimer.reset();
                                        mLiveTimer.start();
                                    }
                                }

                                JSONObject data = new JSONObject();
                                data.put("code",SdkCode.FACECODE);
                                data.put("errMessage", "人脸验证过期");
                                showDialogCallback.invokeAndKeepAlive(data);
                            }
                        }

                        @Override
                        public void onCancel() {
                            if (isLive) {
                                if (mLiveTimer != null) {
                                    mLiveTimer.reset();
                                    mLiveTimer.start();
                                }
                            }

                            JSONObject data = new JSONObject();
                            data.put("code", SdkCode.FACECODE);
                            data.put("errMessage", "人脸校验失败");
                            showDialogCallback.invokeAndKeepAlive(data);

                        }
                    });
                    faceDialog.show();
                } else {
                    CameraDialog cameraDialog = new CameraDialog(mActivity, courseName, "FALSE", model, model.getId(), configBeanV3.getData().getExpireNum() + "", configBeanV3.getData().getBusinessCO().getCourseTypeEnum(), mStudyInfoId, new CameraDialog.OnListener() {
                        @Override
                        public void onSuccess() {
                            if (isLive) {
                                if (mLiveTimer != null) {
                                    mLiveTimer.reset();
                                    mLiveTimer.start();
                                }
                            }
                            JSONObject data = new JSONObject();
                            data.put("code", "onSuccess");
                            data.put("errMessage", "校验成功");
                            showDialogCallback.invokeAndKeepAlive(data);
                        }

                        @Override
                        public void onExpire() {

                            if ("DEMAND".equals(configBeanV3.getData().getBusinessCO().getCourseTypeEnum())
                                    && ("TRUE".equals(configBeanV3.getData().getSecondValidEnum()))) {
                                JSONObject data = new JSONObject();
                                data.put("code", SdkCode.FACECODE);
                                data.put("errMessage", "人脸验证过期");
                                showDialogCallback.invokeAndKeepAlive(data);

                                Toast.makeText(mActivity,"校验失败"+configBeanV3.getData().getSecondValidNum()+"秒后开启二次校验，若再未通过，学时可能无法记录。",Toast.LENGTH_SHORT).show();
                                startSecondTimer(model, showDialogCallback);                            } else {
                                if (isLive) {
                                    if (mLiveTimer != null) {
                                        mLiveTimer.reset();
                                        mLiveTimer.start();
                                    }
                                }

                                JSONObject data = new JSONObject();
                                data.put("code", SdkCode.FACECODE);
                                data.put("errMessage", "人脸验证过期");
                                showDialogCallback.invokeAndKeepAlive(data);
                            }
                        }

                        @Override
                        public void onCancel() {
                            if (isLive) {
                                if (mLiveTimer != null) {
                                    mLiveTimer.reset();
                                    mLiveTimer.start();
                                }
                            }
                            JSONObject data = new JSONObject();
                            data.put("code", SdkCode.FACECODE);
                            data.put("errMessage", "人脸校验失败");
                            showDialogCallback.invokeAndKeepAlive(data);
                        }
                    });
                    cameraDialog.show();
                }
            } else {
                CameraDialog cameraDialog = new CameraDialog(mActivity, courseName, "TRUE", model, model != null ? model.getId() : mStudyInfoId, "0", configBeanV3.getData().getBusinessCO().getCourseTypeEnum(), mStudyInfoId, new CameraDialog.OnListener() {
                    @Override
                    public void onSuccess() {
                        if (isLive) {
                            if (mLiveTimer != null) {
                                mLiveTimer.reset();
                                mLiveTimer.start();
                            }
                        }
                        JSONObject data = new JSONObject();
                        data.put("code", "onSuccess");
                        data.put("errMessage", "校验成功");
                        showDialogCallback.invokeAndKeepAlive(data);
                    }

                    @Override
                    public void onExpire() {

                        if ("DEMAND".equals(configBeanV3.getData().getBusinessCO().getCourseTypeEnum())
                                && ("TRUE".equals(configBeanV3.getData().getSecondValidEnum()))) {

                            JSONObject data = new JSONObject();
                            data.put("code", SdkCode.FACECODE);
                            data.put("errMessage", "人脸验证过期");
                            showDialogCallback.invokeAndKeepAlive(data);

                            Toast.makeText(mActivity,"校验失败"+configBeanV3.getData().getSecondValidNum()+"秒后开启二次校验，若再未通过，学时可能无法记录。",Toast.LENGTH_SHORT).show();
                            startSecondTimer(model, showDialogCallback);
                        } else {
                            if (isLive) {
                                if (mLiveTimer != null) {
                                    mLiveTimer.reset();
                                    mLiveTimer.start();
                                }
                            }

                            JSONObject data = new JSONObject();
                            data.put("code",SdkCode.FACECODE);
                            data.put("errMessage", "人脸验证过期");
                            showDialogCallback.invokeAndKeepAlive(data);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (isLive) {
                            if (mLiveTimer != null) {
                                mLiveTimer.reset();
                                mLiveTimer.start();
                            }
                        }
                        JSONObject data = new JSONObject();
                        data.put("code", SdkCode.FACECODE);
                        data.put("errMessage", "人脸校验失败");
                        showDialogCallback.invokeAndKeepAlive(data);
                    }
                });
                cameraDialog.show();
            }
        }

        // For LIVINGBODY, a registered face opens LiveFaceDialog. Otherwise oneFace "true" opens
        // FaceDialog and any other value opens CameraDialog, both with "TRUE" and expireNum.
        // Failures report SdkCode.LIVINGBODY, except in the camera fallback, which reports
        // SdkCode.FACECODE.
        if ("LIVINGBODY".equals(model.getRuleTypeEnum())) { // 活体
            if ("true".equals(PrefManager.instance().getckFace())) {
                LiveFaceDialog liveFaceDialog = new LiveFaceDialog(mActivity, courseName, model, model.getId(), configBeanV3.getData().getExpireNum() + "", configBeanV3.getData().getBusinessCO().getCourseTypeEnum(), mStudyInfoId, new LiveFaceDialog.OnListener() {
                    @Override
                    public void onSuccess() {
                        if (isLive) {
                            if (mLiveTimer != null) {
                                mLiveTimer.reset();
                                mLiveTimer.start();
                            }
                        }
                        JSONObject data = new JSONObject();
                        data.put("code", "onSuccess");
                        data.put("errMessage", "校验成功");
                        showDialogCallback.invokeAndKeepAlive(data);
                    }

                    @Override
                    public void onExpire() {

                        if ("DEMAND".equals(configBeanV3.getData().getBusinessCO().getCourseTypeEnum())
                                && ("TRUE".equals(configBeanV3.getData().getSecondValidEnum()))) {

                            JSONObject data = new JSONObject();
                            data.put("code", SdkCode.LIVINGBODY);
                            data.put("errMessage", "活体验证过期");
                            showDialogCallback.invokeAndKeepAlive(data);

                            Toast.makeText(mActivity,"校验失败"+configBeanV3.getData().getSecondValidNum()+"秒后开启二次校验，若再未通过，学时可能无法记录。",Toast.LENGTH_SHORT).show();
                            startSecondTimer(model, showDialogCallback);
                        } else {
                            if (isLive) {
                                if (mLiveTimer != null) {
                                    mLiveTimer.reset();
                                    mLiveTimer.start();
                                }
                            }

                            JSONObject data = new JSONObject();
                            data.put("code", SdkCode.LIVINGBODY);
                            data.put("errMessage", "活体验证过期");
                            showDialogCallback.invokeAndKeepAlive(data);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (isLive) {
                            if (mLiveTimer != null) {
                                mLiveTimer.reset();
                                mLiveTimer.start();
                            }
                        }
                        JSONObject data = new JSONObject();
                        data.put("code", SdkCode.LIVINGBODY);
                        data.put("errMessage", "活体校验失败");
                        showDialogCallback.invokeAndKeepAlive(data);
                    }
                });
                liveFaceDialog.show();

            } else if ("true".equals(PrefManager.instance().getOneFace())){
                FaceDialog faceDialog = new FaceDialog(mActivity, courseName, "TRUE", model, model != null ? model.getId() : mStudyInfoId, "" + configBeanV3.getData().getExpireNum(), configBeanV3.getData().getBusinessCO().getCourseTypeEnum(), mStudyInfoId, new FaceDialog.OnListener() {
                    @Override
                    public void onSuccess() {
                        if (isLive) {
                            if (mLiveTimer != null) {
                                mLiveTimer.reset();
                                mLiveTimer.start();
                            }
                        }
                        JSONObject data = new JSONObject();
                        data.put("code", "onSuccess");
                        data.put("errMessage", "校验成功");
                        showDialogCallback.invokeAndKeepAlive(data);
                    }

                    @Override
                    public void onExpire() {

                        if ("DEMAND".equals(configBeanV3.getData().getBusinessCO().getCourseTypeEnum())
                                && ("TRUE".equals(configBeanV3.getData().getSecondValidEnum()))) {
                            JSONObject data = new JSONObject();
                            data.put("code", SdkCode.LIVINGBODY);
                            data.put("errMessage", "活体验证过期");
                            showDialogCallback.invokeAndKeepAlive(data);

                            Toast.makeText(mActivity,"校验失败"+configBeanV3.getData().getSecondValidNum()+"秒后开启二次校验，若再未通过，学时可能无法记录。",Toast.LENGTH_SHORT).show();
                            startSecondTimer(model, showDialogCallback);
                        } else {
                            if (isLive) {
                                if (mLiveTimer != null) {
                                    mLiveTimer.reset();
                                    mLiveTimer.start();
                                }
                            }

                            JSONObject data = new JSONObject();
                            data.put("code", SdkCode.LIVINGBODY);
                            data.put("errMessage", "活体验证过期");
                            showDialogCallback.invokeAndKeepAlive(data);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (isLive) {
                            if (mLiveTimer != null) {
                                mLiveTimer.reset();
                                mLiveTimer.start();
                            }
                        }
                        JSONObject data = new JSONObject();
                        data.put("code", SdkCode.LIVINGBODY);
                        data.put("errMessage", "人脸校验失败");
                        showDialogCallback.invokeAndKeepAlive(data);
                    }
                });
                faceDialog.show();


            }else {
                CameraDialog cameraDialog = new CameraDialog(mActivity, courseName, "TRUE", model, model != null ? model.getId() : mStudyInfoId, "" + configBeanV3.getData().getExpireNum(), configBeanV3.getData().getBusinessCO().getCourseTypeEnum(), mStudyInfoId, new CameraDialog.OnListener() {
                    @Override
                    public void onSuccess() {
                        if (isLive) {
                            if (mLiveTimer != null) {
                                mLiveTimer.reset();
                                mLiveTimer.start();
                            }
                        }
                        JSONObject data = new JSONObject();
                        data.put("code", "onSuccess");
                        data.put("errMessage", "校验成功");
                        showDialogCallback.invokeAndKeepAlive(data);
                    }

                    @Override
                    public void onExpire() {

                        if ("DEMAND".equals(configBeanV3.getData().getBusinessCO().getCourseTypeEnum())
                                && ("TRUE".equals(configBeanV3.getData().getSecondValidEnum()))) {
                            JSONObject data = new JSONObject();
                            data.put("code", SdkCode.FACECODE);
                            data.put("errMessage", "人脸验证过期");
                            showDialogCallback.invokeAndKeepAlive(data);

                            Toast.makeText(mActivity,"校验失败"+configBeanV3.getData().getSecondValidNum()+"秒后开启二次校验，若再未通过，学时可能无法记录。",Toast.LENGTH_SHORT).show();
                            startSecondTimer(model, showDialogCallback);
                        } else {
                            if (isLive) {
                                if (mLiveTimer != null) {
                                    mLiveTimer.reset();
                                    mLiveTimer.start();
                                }
                            }

                            JSONObject data = new JSONObject();
                            data.put("code", SdkCode.FACECODE);
                            data.put("errMessage", "人脸验证过期");
                            showDialogCallback.invokeAndKeepAlive(data);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (isLive) {
                            if (mLiveTimer != null) {
                                mLiveTimer.reset();
                                mLiveTimer.start();
                            }
                        }
                        JSONObject data = new JSONObject();
                        data.put("code", SdkCode.FACECODE);
                        data.put("errMessage", "人脸校验失败");
                        showDialogCallback.invokeAndKeepAlive(data);
                    }
                });
                cameraDialog.show();
            }
        }

        // Each rule-type test is a separate if, but each compares against a different literal, so
        // at most one dialog opens per call. The SLIDER, NUMBER and IDCARD dialogs receive the
        // passed context rather than mActivity, and each reports its own SdkCode.
        if ("SLIDER".equals(model.getRuleTypeEnum())) { // 滑动验证
            CommSliderDialog commSlideDialog = new CommSliderDialog(context, courseName, model, "" + configBeanV3.getData().getExpireNum(), mStudyInfoId, configBeanV3.getData().getBusinessCO().getCourseTypeEnum(), new CommSliderDialog.OnListener() {
                @Override
                public void onSuccess() {
                    if (isLive) {
                        if (mLiveTimer != null) {
                            mLiveTimer.reset();
                            mLiveTimer.start();
                        }
                    }

                    JSONObject data = new JSONObject();
                    data.put("code", "onSuccess");
                    data.put("errMessage", "校验成功");
                    showDialogCallback.invokeAndKeepAlive(data);

                }

                @Override
                public void onExpire() {

                    if ("DEMAND".equals(configBeanV3.getData().getBusinessCO().getCourseTypeEnum())
                            && ("TRUE".equals(configBeanV3.getData().getSecondValidEnum()))) {
                        JSONObject data = new JSONObject();
                        data.put("code", SdkCode.SLIDERCODE);
                        data.put("errMessage", "滑块验证过期");
                        showDialogCallback.invokeAndKeepAlive(data);

                        Toast.makeText(mActivity,"校验失败"+configBeanV3.getData().getSecondValidNum()+"秒后开启二次校验，若再未通过，学时可能无法记录。",Toast.LENGTH_SHORT).show();
                        startSecondTimer(model, showDialogCallback);
                    } else {
                        if (isLive) {
                            if (mLiveTimer != null) {
                                mLiveTimer.reset();
                                mLiveTimer.start();
                            }
                        }

                        JSONObject data = new JSONObject();
                        data.put("code", SdkCode.SLIDERCODE);
                        data.put("errMessage", "滑块验证过期");
                        showDialogCallback.invokeAndKeepAlive(data);
                    }
                }

                @Override
                public void onCancel() {
                    if (isLive) {
                        if (mLiveTimer != null) {
                            mLiveTimer.reset();
                            mLiveTimer.start();
                        }
                    }
                    JSONObject data = new JSONObject();
                    data.put("code", SdkCode.SLIDERCODE);
                    data.put("errMessage", "滑块验证校验失败");
                    showDialogCallback.invokeAndKeepAlive(data);
                }
            });
            commSlideDialog.show();

        }

        // For NUMBER, as for IDCARD below, cancelling reports the same code and expiry message as
        // an expiry, but it always re-arms the live timer and never starts a second check.
        if ("NUMBER".equals(model.getRuleTypeEnum())) { // 数字验证
            CommCodeDialog codeDialog = new CommCodeDialog(context, courseName, model, "" + configBeanV3.getData().getExpireNum(), mStudyInfoId, configBeanV3.getData().getBusinessCO().getCourseTypeEnum(), new CommCodeDialog.OnListener() {
                @Override
                public void onSuccess() {
                    if (isLive) {
                        if (mLiveTimer != null) {
                            mLiveTimer.reset();
                            mLiveTimer.start();
                        }
                    }
                    JSONObject data = new JSONObject();
                    data.put("code", "onSuccess");
                    data.put("errMessage", "校验成功");
                    showDialogCallback.invokeAndKeepAlive(data);
                }

                @Override
                public void onCancel() {
                    if (isLive) {
                        if (mLiveTimer != null) {
                            mLiveTimer.reset();
                            mLiveTimer.start();
                        }
                    }

                    JSONObject data = new JSONObject();
                    data.put("code", SdkCode.NUMBERCODE);
                    data.put("errMessage", "数字验证过期");
                    showDialogCallback.invokeAndKeepAlive(data);

                }

                @Override
                public void onExpire() {

                    if ("DEMAND".equals(configBeanV3.getData().getBusinessCO().getCourseTypeEnum())
                            && ("TRUE".equals(configBeanV3.getData().getSecondValidEnum()))) {

                        JSONObject data = new JSONObject();
                        data.put("code", SdkCode.NUMBERCODE);
                        data.put("errMessage", "数字验证过期");
                        showDialogCallback.invokeAndKeepAlive(data);

                        Toast.makeText(mActivity,"校验失败"+configBeanV3.getData().getSecondValidNum()+"秒后开启二次校验，若再未通过，学时可能无法记录。",Toast.LENGTH_SHORT).show();
                        startSecondTimer(model, showDialogCallback);
                    } else {
                        if (isLive) {
                            if (mLiveTimer != null) {
                                mLiveTimer.reset();
                                mLiveTimer.start();
                            }
                        }
                        JSONObject data = new JSONObject();
                        data.put("code", SdkCode.NUMBERCODE);
                        data.put("errMessage", "数字验证过期");
                        showDialogCallback.invokeAndKeepAlive(data);

                    }
                }
            });
            codeDialog.show();
        }

        if ("IDCARD".equals(model.getRuleTypeEnum())) { // idCard
            CommCardDialog commCardDialog = new CommCardDialog(context, courseName, model, "" + configBeanV3.getData().getExpireNum(), mStudyInfoId, configBeanV3.getData().getBusinessCO().getCourseTypeEnum(), new CommCardDialog.OnListener() {
                @Override
                public void onSuccess() {
                    if (isLive) {
                        if (mLiveTimer != null) {
                            mLiveTimer.reset();
                            mLiveTimer.start();
                        }
                    }

                    JSONObject data = new JSONObject();
                    data.put("code", "onSuccess");
                    data.put("errMessage", "校验成功");
                    showDialogCallback.invokeAndKeepAlive(data);

                }

                @Override
                public void onCancel() {
                    if (isLive) {
                        if (mLiveTimer != null) {
                            mLiveTimer.reset();
                            mLiveTimer.start();
                        }
                    }
                    JSONObject data = new JSONObject();
                    data.put("code", SdkCode.CARDCODE);
                    data.put("errMessage", "身份证验证过期");
                    showDialogCallback.invokeAndKeepAlive(data);

                }

                @Override
                public void onExpire() {

                    if ("DEMAND".equals(configBeanV3.getData().getBusinessCO().getCourseTypeEnum())
                            && ("TRUE".equals(configBeanV3.getData().getSecondValidEnum()))) {
                        JSONObject data = new JSONObject();
                        data.put("code", SdkCode.CARDCODE);
                        data.put("errMessage", "身份证验证过期");
                        showDialogCallback.invokeAndKeepAlive(data);

                        Toast.makeText(mActivity,"校验失败"+configBeanV3.getData().getSecondValidNum()+"秒后开启二次校验，若再未通过，学时可能无法记录。",Toast.LENGTH_SHORT).show();
                        startSecondTimer(model, showDialogCallback);
                    } else {
                        if (isLive) {
                            if (mLiveTimer != null) {
                                mLiveTimer.reset();
                                mLiveTimer.start();
                            }
                        }

                        JSONObject data = new JSONObject();
                        data.put("code", SdkCode.CARDCODE);
                        data.put("errMessage", "身份证验证过期");
                        showDialogCallback.invokeAndKeepAlive(data);
                    }
                }
            });
            commCardDialog.show();

        }
    }

    /**
     * Schedules one second check secondValidNum seconds after an expired one, replacing any pending
     * one. It uses the same seconds-to-milliseconds conversion as the live timer, so 45 gives
     * 45000 ms. It fires once and is not restarted here.
     */
    private void startSecondTimer(ValidateModel.DataDTO model, UniJSCallback secondTimerCallback) {

        if (mSecondTimer != null) {
            mSecondTimer.stop();
            mSecondTimer = null;
        }

        mSecondTimer = new CountDownTimerSupport(Long.parseLong(configBeanV3.getData().getSecondValidNum() + "000"), 1000);
        mSecondTimer.setOnCountDownTimerListener(new OnCountDownTimerListener() {

            @Override
            public void onTick(long ms) {

            }

            @Override
            public void onFinish() {
                // The check runs from onFinish, not on each tick. A finishing activity stops the
                // timer, and no callback message is sent.
                if (mActivity.isFinishing()) {
                    mSecondTimer.stop();
                } else {
                    JSONObject data = new JSONObject();
                    data.put("code", "onstar");
                    data.put("errMessage", "校验开始");
                    secondTimerCallback.invokeAndKeepAlive(data);

                    // The server is not asked again. The same rule is reused with the current
                    // progress. FACE and LIVINGBODY refresh the face flag through getFaceImg
                    // first, and every path passes "two" with isDialog "TRUE", so a dialog follows
                    // the notice step.
                    model.setProgress(playTime + "");
                    if ("FACE".equals(model.getRuleTypeEnum()) || "LIVINGBODY".equals(model.getRuleTypeEnum())) {
                        getFaceImg("two", "TRUE", mActivity, model, secondTimerCallback);

                    } else {
                        getMessage("two", "TRUE", mActivity, model, secondTimerCallback);

                    }
                }
            }

            @Override
            public void onCancel() {

            }

        });
        mSecondTimer.start();
    }

    /**
     * Fetches any pending notice for the school and app key, then either continues to the check
     * dialog or only re-arms the live timer. With isFive "TRUE", the flow continues to showDialog
     * with contextId, activity and model. With "FALSE", which comes from commintData, no check
     * dialog ever opens and the live countdown restarts. A request error reports onfail and
     * re-arms the timer.
     */
    private void getMessage(String contextId, String isFive, Activity activity, ValidateModel.DataDTO model, UniJSCallback getMessageCallback) {

        MessageBean bean = new MessageBean();
        bean.setAppKey(configBeanV3.getData().getBusinessCO().getAppKey());
        bean.setSchoolCode(configBeanV3.getData().getBusinessCO().getSchoolCode());
        bean.setStudyInfoId(mStudyInfoId);
        HttpUtils.postRequest(mActivity, "NOFACE", BaseUrl.HourUrl + "/sdk/newversions/messages", JSONObject.toJSONString(bean), true, new OnResponseListener() {
            @Override
            public void onSuccess(String string) {
                WebMessBean webMessBean = JSON.parseObject(string, WebMessBean.class);

                // An errCode that is present and is not the text "null" marks an error. Code 3002
                // is shown in CommonDialog, and confirming it continues as if there were no error.
                // Cancelling it, like any other code, reports onfail when a dialog was due. With
                // "FALSE", every error path only re-arms the timer.
                if (webMessBean.getErrCode() != null && !"null".equals(webMessBean.getErrCode())) {
                    if ("3002".equals(webMessBean.getErrCode())) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonDialog commonDialog = new CommonDialog(mActivity, webMessBean.getErrCode(), webMessBean.getErrMessage(), new CommonDialog.OnListener() {

                                    @Override
                                    public void onSuccess() {
                                        // Keeps showDialog on the UI thread, which its dialog
                                        // constructors need. When the caller is already on the UI
                                        // thread, runOnUiThread runs the task at once.
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                if ("FALSE".equals(isFive)) {
                                                    if (isLive) {
                                                        if (mLiveTimer != null) {
                                                            mLiveTimer.reset();
                                                            mLiveTimer.start();
                                                        }
                                                    }

                                                } else {
                                                    showDialog(contextId, activity, model, getMessageCallback);

                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onCancel() {

                                        if ("FALSE".equals(isFive)) {
                                            if (isLive) {
                                                if (mLiveTimer != null) {
                                                    mLiveTimer.reset();
                                                    mLiveTimer.start();
                                                }
                                            }

                                        } else {
                                            JSONObject data = new JSONObject();
                                            data.put("code", "onfail");
                                            data.put("errMessage", "校验失败");
                                            getMessageCallback.invokeAndKeepAlive(data);
                                            if (isLive) {
                                                if (mLiveTimer != null) {
                                                    mLiveTimer.reset();
                                                    mLiveTimer.start();
                                                }
                                            }
                                        }

                                    }

                                    @Override
                                    public String onUpImg() {
                                        return null;
                                    }
                                });
                                commonDialog.show();
                            }
                        });

                    } else {

                        // Any error code other than 3002 gets the same handling as a cancelled
                        // 3002 dialog, without showing anything.
                        if ("FALSE".equals(isFive)) {
                            if (isLive) {
                                if (mLiveTimer != null) {
                                    mLiveTimer.reset();
                                    mLiveTimer.start();
                                }
                            }

                        } else {
                            JSONObject data = new JSONObject();
                            data.put("code", "onfail");
                            data.put("errMessage", "校验失败");
                            getMessageCallback.invokeAndKeepAlive(data);
                            if (isLive) {
                                if (mLiveTimer != null) {
                                    mLiveTimer.reset();
                                    mLiveTimer.start();
                                }
                            }
                        }
                    }

                } else {
                    // Without an error, a notice in data is shown in WebDialog, and confirming it
                    // continues the same way. Cancelling it runs nothing, so neither the check nor
                    // the live countdown resumes from here.
                    if (webMessBean.getData() != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WebDialog webDialog = new WebDialog(mActivity, webMessBean.getData().getTitle(), webMessBean.getData().getContent(), new WebDialog.OnListener() {

                                    @Override
                                    public void onSuccess() {
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if ("FALSE".equals(isFive)) {
                                                    if (isLive) {
                                                        if (mLiveTimer != null) {
                                                            mLiveTimer.reset();
                                                            mLiveTimer.start();
                                                        }
                                                    }

                                                } else {
                                                    showDialog(contextId, activity, model, getMessageCallback);

                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onCancel() {

                                    }

                                    @Override
                                    public String onUpImg() {
                                        return null;
                                    }
                                });
                                webDialog.show();
                            }
                        });


                    } else {
                        // With no notice, the flow continues at once, posted to the UI thread
                        // because showDialog builds dialogs.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if ("FALSE".equals(isFive)) {
                                    if (isLive) {
                                        if (mLiveTimer != null) {
                                            mLiveTimer.reset();
                                            mLiveTimer.start();
                                        }
                                    }

                                } else {
                                    showDialog(contextId, activity, model, getMessageCallback);

                                }
                            }
                        });

                    }

                }

            }

            @Override
            public void onError(String error) {
                System.out.println("请求失败：" + error);
                JSONObject data = new JSONObject();
                data.put("code", "onfail");
                data.put("errMessage", error);
                getMessageCallback.invokeAndKeepAlive(data);

                if (isLive) {
                    if (mLiveTimer != null) {
                        mLiveTimer.reset();
                        mLiveTimer.start();
                    }
                }

            }
        });
    }

    /**
     * The last init step. The opening face check runs only when firstFaceValid is false and
     * startValidEnum is "TRUE": onstar is sent, then getFaceData receives "livebody" for a
     * LIVINGBODY start rule and "face" for any other rule. Every other combination, for example
     * firstFaceValid true with "TRUE", ends init with onSuccess.
     */
    private void SettingData(UniJSCallback SettingDataCallback) {

        //是否首次校验
        boolean firstFaceValid = configBeanV3.getData().getFirstFaceValid();
        String startValidEnum = configBeanV3.getData().getStartValidEnum();
        String startRuleTypeEnum = configBeanV3.getData().getStartRuleTypeEnum();
        if (!firstFaceValid && "TRUE".equals(startValidEnum)) {

            JSONObject data = new JSONObject();
            data.put("code", "onstar");
            data.put("errMessage", "校验开始");
            SettingDataCallback.invokeAndKeepAlive(data);

            if ("LIVINGBODY".equals(startRuleTypeEnum)) {
                getFaceData("livebody", SettingDataCallback);
            } else {
                getFaceData("face", SettingDataCallback);
            }
        } else {
            JSONObject data = new JSONObject();
            data.put("code", "onSuccess");
            data.put("errMessage", "初始化成功");
            SettingDataCallback.invokeAndKeepAlive(data);
        }

    }


    /**
     * Returns false for a null activity. Otherwise it returns true only when the window's decor
     * view reports isShown, which needs that view and all of its ancestors to be VISIBLE.
     * showDialog uses it to expire checks that fall due while the page is hidden.
     */
    public static boolean isActivityVisible(Activity activity) {
        if (activity == null) return false;
        View view = activity.getWindow().getDecorView();
        return view != null && view.isShown();

    }


}
