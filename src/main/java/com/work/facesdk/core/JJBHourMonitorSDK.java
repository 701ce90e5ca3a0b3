/*
 * Runs one study-time monitoring session through a shared instance. init checks the course and
 * loads the server configuration over HTTP, may require an entry face or liveness check, and then
 * validateDataSuccess opens the WebSocket and registers its handlers. Rounds start from
 * commitPayTime every callRate seconds of on-demand playback, or from mLiveTimer for live courses.
 * Each round sends a RULE message; the answer leads to a silent NOT_VALIDATE report or to a
 * challenge dialog whose result goes back over the socket and to the SdkListener. All steps share
 * configBeanV3, studyInfoId, the play counters and showingDialog, and checkConfigData stops the
 * guarded steps once that state is cleared.
 */
package com.work.facesdk.core;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;

import com.google.gson.Gson;
import com.work.facesdk.core.Bean.BaseResponseModel;
import com.work.facesdk.core.Bean.CommonWSBean;
import com.work.facesdk.core.Bean.ConfigBeanV3;
import com.work.facesdk.core.Bean.FaceBean;
import com.work.facesdk.core.Bean.InitStuBean;
import com.work.facesdk.core.Bean.MessageBean;
import com.work.facesdk.core.Bean.PostValidateModel;
import com.work.facesdk.core.Bean.StopBean;
import com.work.facesdk.core.Bean.ValidateData;
import com.work.facesdk.core.Bean.ValidateModel;
import com.work.facesdk.core.Bean.WebMessBean;
import com.work.facesdk.core.Utils.LocationUtils;
import com.work.facesdk.core.Utils.PhoneUtils;
import com.work.facesdk.core.Utils.PrefManager;
import com.work.facesdk.core.Utils.SdkCode;
import com.work.facesdk.core.countdowntimer.CountDownTimerSupport;
import com.work.facesdk.core.countdowntimer.OnCountDownTimerListener;
import com.work.facesdk.core.dialog.CameraDialog;
import com.work.facesdk.core.dialog.CommCardDialog;
import com.work.facesdk.core.dialog.CommCodeDialog;
import com.work.facesdk.core.dialog.CommSliderDialog;
import com.work.facesdk.core.dialog.CommonDialog;
import com.work.facesdk.core.dialog.FaceDialog;
import com.work.facesdk.core.dialog.LiveFaceDialog;
import com.work.facesdk.core.dialog.NoticeDialog;
import com.work.facesdk.core.dialog.WebDialog;
import com.work.facesdk.core.http.BaseUrl;
import com.work.facesdk.core.http.HttpUtils;
import com.work.facesdk.core.http.OnResponseListener;
import com.work.facesdk.core.http.ThreadUtils;
import com.work.facesdk.core.listener.DialogBaseListener;
import com.work.facesdk.core.listener.SdkListener;
import com.work.facesdk.core.ws.WSMessageType;
import com.work.facesdk.core.ws.WebSocketManager;
import com.work.facesdk.uni.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * sdk对外入口
 */
public class JJBHourMonitorSDK {
    private static final String SDKVERSION = "3.0.0";
    /**
     * Created lazily by getInstance. All callers share this one session state, so a second init
     * replaces the first caller's activity, listener and counters.
     */
    private static JJBHourMonitorSDK instance = null;
    private CountDownTimerSupport mLiveTimer;// 直播校验倒计时
    private CountDownTimerSupport mSecondTimer;// 二次校验倒计时
    /**
     * Single slot for the dialog on screen. Every place that shows a new dialog first dismisses
     * the current one if it is showing, then overwrites this field, so only the latest SDK dialog
     * is tracked. destroy dismisses whatever it holds.
     */
    private Dialog showingDialog;
    /**
     * Stored by init and reused by restart. It is also the context for HTTP calls, toasts and
     * dialogs, and checkConfigData treats null as no session.
     */
    private Activity userActivity;
    /**
     * Taken from the device_code entry when the init map has that key, else from PhoneUtils. It is
     * sent as the device code when the configuration loads.
     */
    private String deviceId;
    /**
     * Read only by check, which refuses to run while it is empty. The socket and report messages
     * take the id card from the server's businessCO instead.
     */
    private String idCard;
    private Map<String, String> userJson;
    /**
     * Cleared by destroy. After that, restart returns false and the check and socket callbacks
     * that test it for null stay silent.
     */
    private SdkListener userListener;
    /**
     * Set from the server's course type in getStudyConfig, not from the init map. Round outcomes
     * restart mLiveTimer only while this is true.
     */
    private Boolean isLive = false;// 是否直播课程
    /**
     * Server configuration from getStudyConfig. It is nulled by init, by logout replies and by
     * failed entry face checks, and while it is null checkConfigData stops every guarded step.
     */
    private ConfigBeanV3 configBeanV3 = null;
    private String studyInfoId = "";// id
    /**
     * Interval in seconds.
     */
    private Integer callRate = 0;// 校验间隔,单位秒
    /**
     * Starts at -1 before any commit, so the first real position never matches the duplicate check
     * in commitPayTime.
     */
    private int playTime = -1;// 传入回调播放时长
    /**
     * Play position where the last round started. It is replaced by the server's lastSeconds once
     * the configuration loads, and destroy and the CONNECT_ERROR handler send it as the final
     * progress.
     */
    private Integer callTime = -1;// 上次校验时的播放时长
    /**
     * Zero means unknown, which turns off the five-second end check in commitPayTime.
     */
    private Integer totalTime = 0;// 视频总时长
    /**
     * Latches true the first time playback comes within five seconds of the end, so endPlay runs
     * once per init.
     */
    private Boolean isFiveTime = false;// 是否已进入结束前5秒
    private final boolean isWebSocket = true;
    /**
     * One Gson instance serializes every HTTP body and WebSocket payload and parses every reply.
     */
    private final Gson gson = new Gson();

    public boolean isWebSocket() {
        return isWebSocket;
    }

    /**
     * Private, so getInstance is the only way to obtain the SDK.
     */
    private JJBHourMonitorSDK() {
    }

    /**
     * 获取单例
     *
     * @return
     */
    public static JJBHourMonitorSDK getInstance() {
        // Locks on the class for every call, not only the first, so concurrent first calls cannot
        // create two instances.
        synchronized (JJBHourMonitorSDK.class) {
            if (instance == null) {
                instance = new JJBHourMonitorSDK();
            }
        }
        return instance;
    }

    /**
     * 获取sdk版本号
     *
     * @return
     */
    public String getSdkVersion() {
        return SDKVERSION;
    }

    /**
     * 视频播放页面销毁/关闭/退出,记录最终学习时长
     */
    public void destroy() {
        // Reports callTime, the position of the last round start, rather than playTime. It passes
        // no listener, so the logout reply clears configBeanV3 and studyInfoId without calling
        // anyone back. The request is sent before the timers stop and the socket closes.
        endPlayVide(callTime, null);
        if (null != mLiveTimer) {
            mLiveTimer.stop();
        }
        if (null != mSecondTimer) {
            mSecondTimer.stop();
        }
        if (null != showingDialog && showingDialog.isShowing()) {
            showingDialog.dismiss();
        }
        if (WebSocketManager.getInstance().isConnected()) {
            WebSocketManager.getInstance().disconnect();
        }
        // Dropping the listener makes restart return false until init is called again.
        userListener = null;
    }

    /**
     * 二次校验定时器
     */
    private void startSecondTimer(ValidateModel.DataDTO data, SdkListener listener) {
        // The timer needs secondValidNum from the configuration, so without a session no timer is
        // created.
        if (checkConfigData()) return;

        // Same millisecond conversion as the live timer. The second round therefore waits the
        // secondValidNum seconds announced in the toast, counted from the moment the first round
        // expired.
        mSecondTimer = new CountDownTimerSupport(Long.parseLong(configBeanV3.getData().getSecondValidNum() + "000"), 1000);
        mSecondTimer.setOnCountDownTimerListener(new OnCountDownTimerListener() {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // The session may have been cleared during the countdown; in that case the round
                // is dropped.
                if (checkConfigData()) return;

                // A finishing activity cancels the round instead of showing a dialog over it.
                if (userActivity.isFinishing()) {
                    mSecondTimer.stop();
                } else {
                    try {
                        listener.onStarTime();
                        // Progress is refreshed to the position at the moment the second round
                        // fires, not the position of the failed first round.
                        data.setProgress(playTime + "");
                        // Face and liveness rules query enrollment first, so ckFace is current
                        // when showDialog picks the dialog. Type "two" makes a failure in the
                        // dialog end with onCancel in validateReportResult, so no third round
                        // follows.
                        if ("FACE".equals(data.getRuleTypeEnum()) || "LIVINGBODY".equals(data.getRuleTypeEnum())) {
                            getFaceImg("two", "TRUE", userActivity, data, listener);
                        } else {
                            getMessage("two", "TRUE", userActivity, data, listener);
                        }
                    } catch (Exception e) {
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
     * sdk初始化
     */
    public void init(Map<String, String> json, Activity activity, SdkListener listener) {
        // Every init starts a new session. The arguments are stored for restart, and the counters
        // and timers are reset before any network call.
        this.userActivity = activity;
        this.userListener = listener;
        this.userJson = json;
        // An explicit device_code key wins even when its value is empty or null.
        deviceId = json.containsKey("device_code") ? json.get("device_code") : PhoneUtils.getDeviceId(userActivity);
        idCard = json.containsKey("id_card") ? json.get("id_card") : null;

        isLive = false;
        isFiveTime = false;
        playTime = -1;
        callTime = -1;
        totalTime = 0;
        if (null != mLiveTimer) {
            mLiveTimer.stop();
        }
        if (null != mSecondTimer) {
            mSecondTimer.stop();
        }

        //初始化域名--可选
        if (json.containsKey("host")) {
            // Changes the shared base URL for all later requests: a host value H becomes H +
            // "/smp". Without the key, the previous value stays.
            BaseUrl.SERVER_URL = json.get("host") + "/smp";
        }
        //总时长（点播课必传）
        if (!"LIVE".equals(json.get("course_type_enum"))) {
            if (json.get("duration") == null || "".equals(json.get("duration"))) {
                Toast.makeText(userActivity, "请传入视频总时长", Toast.LENGTH_LONG).show();
                // Returns before configBeanV3 and studyInfoId are cleared below and before any
                // request is made, so nothing is checked and no listener callback is made.
                return;
            } else {
                // A value that is not a decimal integer throws NumberFormatException out of init.
                // For example, "600" gives a total of 600 seconds.
                totalTime = Integer.valueOf(json.get("duration"));
            }
        }

        // Clearing these makes checkConfigData true until getStudyConfig succeeds, so commits and
        // socket messages that arrive in the meantime are ignored.
        configBeanV3 = null;
        studyInfoId = "";
        // PrefManager holds the ckFace value that later decides which face dialog appears. It is
        // initialised here, before the request chain that writes it.
        PrefManager.instance().init(userActivity);
        //检验课程是否可播放
        getStudyCk(json, listener);
    }

    /**
     * sdk重置
     */
    public boolean restart() {
        // All three are set by init. destroy clears the listener, so restart after destroy returns
        // false.
        if (userJson == null || userActivity == null || userListener == null) {
            return false;
        }

        // Replays init with the stored map. This re-sends both setup requests and re-runs any
        // entry face check.
        init(userJson, userActivity, userListener);
        return true;
    }

    /**
     * sdk连接校验
     */
    public void check() {
        if (userListener == null) {
            return;
        }

        // check needs a loaded session: idCard from init, and studyInfoId and configBeanV3 from
        // getStudyConfig.
        if (TextUtils.isEmpty(idCard) || TextUtils.isEmpty(studyInfoId) || configBeanV3 == null) {
            userListener.studyMonitorSDKStatus(SdkCode.CHECK_NOT_INIT, "未初始化");
            return;
        }

        if (!WebSocketManager.getInstance().isConnected()) {
            userListener.studyMonitorSDKStatus(SdkCode.CHECK_WS_ERROR, "socket未连接");
            return;
        }

        //消息等待定时器（10s后未收到socket返回），推送错误
        ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // The timeout runs on its own thread, posts the error to the main thread, and shuts its
        // executor down after firing.
        scheduledExecutorService.schedule(() -> {
            ThreadUtils.getMainHandler().post(() -> {
                if (userListener != null) userListener.studyMonitorSDKStatus(SdkCode.CHECK_WS_ERROR, "socket未连接");
            });
            scheduledExecutorService.shutdown();
        }, 10, TimeUnit.SECONDS);

        //注册单次校验返回回调
        WebSocketManager.getInstance().registerOneTimeMessageCallback(WSMessageType.CHECK_CONNECT.name, v -> {
            //取消消息等待定时器
            if (!scheduledExecutorService.isShutdown()) {
                // shutdownNow cancels the pending timeout, so a reply within ten seconds reports
                // only success.
                scheduledExecutorService.shutdownNow();
            }
            //返回结果
            if (userListener != null) {
                userListener.studyMonitorSDKStatus(SdkCode.CHECK_SUCCESS, "成功");
            }
        });

        Map<String, String> idCardMap = new HashMap<String, String>();
        idCardMap.put("idCard", idCard);
        // The HTTP reply body is ignored. Success is known only from the CHECK_CONNECT socket
        // message, and a failed request reports CHECK_NET_ERROR.
        HttpUtils.postRequest(userActivity, "noLoding", "/sdk/newversions/sockets", gson.toJson(idCardMap), true, new OnResponseListener() {
            @Override
            public void onSuccess(String Success) {

            }

            @Override
            public void onError(String Error) {
                if (userListener != null) userListener.studyMonitorSDKStatus(SdkCode.CHECK_NET_ERROR, "校验接口失败");
            }
        });
    }

    /**
     * -点播-传入视频实时播放时长,单位秒
     */
    public void commitPayTime(Integer playSeconds, Integer totalSeconds) {
        // A null total keeps the previous value, such as the duration from init.
        if (totalSeconds != null) totalTime = totalSeconds;
        commitPayTime(playSeconds);
    }

    /**
     * 传入实时播放时长,单位秒
     */
    public void commitPayTime(Integer playSeconds) {
        // Only a change of position does any work; repeated reports of the same second return
        // here.
        if (playSeconds.equals(playTime)) return; // 播放时间相同，忽略重复调用
        playTime = playSeconds;
        // playTime is stored before the session check, so positions reported while the
        // configuration loads are kept and used by the first round.
        if (checkConfigData()) return;

        if (null == callRate || callRate == 0) return;
        // With totalTime 600, positions 595 and later fall into this branch and never start a
        // round. Positions below that use the interval logic.
        if (totalTime > 0 && (totalTime - playTime <= 5)) {
            //播放完成之前5秒，视频不再校验
            if (!isFiveTime) {
                isFiveTime = true;
                endPlay(totalTime);
            }
        } else {
            // The first position after a -1 callTime becomes the baseline without starting a
            // round. Normally getStudyConfig has already set callTime to lastSeconds.
            if (callTime < 0) {
                callTime = playTime;
            } else {
                // Seeking backwards moves the baseline to the new position, so the interval is
                // counted from there.
                if ((playTime - callTime) < 0) {
                    callTime = playTime;
                }
                // With callRate 60 and callTime 100, position 159 does nothing, while 160 starts a
                // round and moves the baseline to 160. A forward jump of several intervals still
                // starts only one round.
                if ((playTime - callTime) >= callRate) {
                    callTime = playTime;
                    getValidata(userListener);
                }
            }
        }
    }

    /**
     * 播放结束时调用
     */
    @Deprecated
    public void endPlay(Integer playSeconds) {
        // Stops both timers and sends no report. commitPayTime calls it once near the end of an
        // on-demand video.
        Log.e("AndroidSdk", "视频播放结束");
        if (null != mLiveTimer) {
            mLiveTimer.stop();
        }
        if (null != mSecondTimer) {
            mSecondTimer.stop();
        }
    }

    /**
     * 直播开始，启动校验倒计时
     */
    public void starLivePlay() {
        // A live session needs the loaded configuration; if called before that, it does nothing
        // and no timer exists.
        if (checkConfigData()) return;

        // Both timers are stopped first, so a repeated call restarts the countdown instead of
        // running two.
        if (null != mLiveTimer) {
            mLiveTimer.stop();
        }
        if (null != mSecondTimer) {
            mSecondTimer.stop();
        }
        if (null == callRate || callRate == 0) {
            return;
        }
        // Appending "000" turns seconds into milliseconds: callRate 120 gives a 120000 ms
        // countdown with one tick per second.
        mLiveTimer = new CountDownTimerSupport(Long.parseLong(callRate + "000"), 1000);
        mLiveTimer.setOnCountDownTimerListener(new OnCountDownTimerListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks log the whole seconds left and stop the timer once the activity is
                // finishing, so no round fires after the page closes.
                int times = (int) (millisUntilFinished / 1000);
                Log.e("Sdk倒计时:", "------" + times);

                if (userActivity != null) {
                    if (userActivity.isFinishing()) {
                        mLiveTimer.stop();
                    }
                }
            }

            @Override
            public void onFinish() {
                // The timer is not restarted here. Each outcome of the round (no rule data, an
                // error message, a report reply, a dialog result) calls reset and start on
                // mLiveTimer itself. A new outcome path that skips this ends live validation for
                // the rest of the session.
                getValidata(userListener);
            }

            @Override
            public void onCancel() {

            }
        });
        mLiveTimer.start();
    }

    /**
     * 视频结束
     */
    private void endPlayVide(Integer playSeconds, SdkListener listener) {
        // Sends the logout request with the given progress. Any exception while building or
        // sending the request is caught and ignored.
        try {
            StopBean stopBean = new StopBean();
            stopBean.setProgress(playSeconds + "");
            // Without configuration, the id is sent as an empty string.
            stopBean.setStudyInfoId(configBeanV3 == null || configBeanV3.getData() == null ? "" : studyInfoId);
            HttpUtils.postRequest(userActivity, "noLoding", "/sdk/newversions/studyinfos/log/out", gson.toJson(stopBean), true, new OnResponseListener() {
                @Override
                public void onSuccess(String Success) {
                    // The session is cleared on any reply, success or error, before the body is
                    // parsed. After that, every guarded path is a no-op until init runs again.
                    configBeanV3 = null;
                    studyInfoId = "";
                    try {
                        JSONObject json = new JSONObject(Success);
                        boolean success = json.getBoolean("success");
                        String errcode = json.getString("errCode");
                        String errmsg = json.getString("errMessage");
                        // With no listener, as with destroy and the CONNECT_ERROR handler, the
                        // reply is parsed but reported to no one.
                        if (listener == null) {
                            return;
                        }
                        if (success) {
                            // A reply without the success, errCode or errMessage keys throws
                            // JSONException and is only logged.
                            listener.onSuccess(true, SdkCode.SUSSESSCODE3, null);
                        } else {
                            listener.onfail(errcode, errmsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String Error) {
                    configBeanV3 = null;
                    studyInfoId = "";
                    System.out.println("请求失败：" + Error);
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * 获取时间间隔数据
     */
    private void getValidata(SdkListener listener) {
        // Starts a validation round by sending a RULE message with the current position. The
        // server's answer arrives through the RULE handler in registerWebSocketCallback, which
        // passes it to checkReportResult.
        try {
            if (checkConfigData()) return;

            ValidateData data = new ValidateData();
            data.setProgress(playTime);
            data.setStudyInfoId(studyInfoId);
            data.setTerminalCode("ANDROID");

            CommonWSBean ws = new CommonWSBean();
            ws.idCard = configBeanV3.getData().getBusinessCO().getIdCard();
            ws.typeEnum = WSMessageType.RULE.name;
            ws.data = data;
            WebSocketManager.getInstance().sendMessage(ws);

        } catch (Exception e) {
            // If sending throws, a live session restarts its timer so rounds keep coming.
            // On-demand courses wait for the next interval in commitPayTime.
            if (isLive) {
                if (null != mLiveTimer) {
                    mLiveTimer.reset();
                    mLiveTimer.start();
                }
            }
            System.out.println("请求失败：" + e);
        }
    }

    /**
     * 启动socket和倒计时
     */
    private void validateDataSuccess(SdkListener listener) {
        // Runs after the entry check passes or when none is required; without a session, nothing
        // connects.
        if (checkConfigData()) return;

        String idCard = configBeanV3.getData().getBusinessCO().getIdCard();
        // The connect callback reports SUSSESSCODE1 with the server's lastSeconds, or 0 if the
        // session was cleared in the meantime, so the caller can resume playback there.
        WebSocketManager.getInstance().connectWebSocket(idCard, studyInfoId, msg -> {
            Integer lastSeconds = checkConfigData() ? Integer.valueOf(0) : configBeanV3.getData().lastSeconds;
            if (userListener != null) {
                userListener.onSuccess(true, SdkCode.SUSSESSCODE1, lastSeconds);
            }
        });
        // The handlers are registered right after the connect call is issued, each time this
        // method runs.
        registerWebSocketCallback();
    }

    /**
     * websocket回调校验配置
     */
    private void registerWebSocketCallback() {
        //注册规则校验返回回调
        WebSocketManager.getInstance().registerMessageCallback(WSMessageType.RULE.name, v -> {
            // Server answer to a RULE request from getValidata or from the NOTICE handler below.
            checkReportResult(gson.fromJson(v, ValidateModel.class), userListener);
        });
        //注册socket断开返回回调
        WebSocketManager.getInstance().registerMessageCallback(WSMessageType.CONNECT_ERROR.name, v -> {
            // A dropped socket ends the session: the logout reply clears the configuration, and
            // the caller is told through onConnectError.
            endPlayVide(callTime, null);
            if (userListener != null) {
                userListener.onConnectError();
            }
        });
        //注册error返回回调
        WebSocketManager.getInstance().registerMessageCallback(WSMessageType.ERROR.name, v -> {
            BaseResponseModel error = gson.fromJson(v, BaseResponseModel.class);
            System.out.println("请求失败：" + v);
            // Errors without a code are not reported, but a live session restarts its timer in
            // both cases.
            if (error.getErrCode() != null) {
                userListener.onfail(error.getErrCode(), error.getErrMessage());
            }
            if (isLive) {
                if (null != mLiveTimer) {
                    mLiveTimer.reset();
                    mLiveTimer.start();
                }
            }
        });
        //注册推送结果返回回调
        WebSocketManager.getInstance().registerMessageCallback(WSMessageType.NOTICE.name, v -> {
            // A NOTICE push makes the SDK ask for a rule at once with the current position. It
            // sends the same message as getValidata, without waiting for the interval.
            if (checkConfigData()) return;

            ValidateData data = new ValidateData();
            data.setProgress(playTime);
            data.setStudyInfoId(studyInfoId);
            data.setTerminalCode("ANDROID");

            CommonWSBean ws = new CommonWSBean();
            ws.idCard = configBeanV3.getData().getBusinessCO().getIdCard();
            ws.typeEnum = WSMessageType.RULE.name;
            ws.data = data;
            WebSocketManager.getInstance().sendMessage(ws);
        });
    }


    /**
     * 返回连接异常提示框
     */
    private Dialog showConnectErrorDialog(Activity activity, SdkListener listener) {
        // Builds a dialog with a connection notice image. Submitting dismisses the current dialog,
        // sends the logout with callTime and reports onConnectError. The returned dialog is
        // created but not shown here.
        NoticeDialog.Builder builder = new NoticeDialog.Builder(activity);
        builder.setOnSubmitListener(view -> {
                    if (null != showingDialog) {
                        showingDialog.dismiss();
                    }
                    endPlayVide(callTime, null);
                    listener.onConnectError();
                })
                .setContentImageResource(R.mipmap.sdk_icon_connect_notice);
        return builder.create();
    }

    /**
     * 异常检查校验
     */
    private void checkReportResult(ValidateModel validateModel, SdkListener listener) {
        //判断校验是否正常
        if (!validateModel.getSuccess()) {
            // A failed answer shows a dialog with code "3002" and the server message, and its
            // buttons do nothing. The method still goes on to read the data below.
            userActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (null != showingDialog) {
                        if (showingDialog.isShowing()) {
                            showingDialog.dismiss();
                        }
                    }
                    showingDialog = new CommonDialog(userActivity, "3002", validateModel.getErrMessage(), new CommonDialog.OnListener() {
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
                    showingDialog.show();
                }
            });
        }
        //获取是否需要倒计时校验数据
        if (null == validateModel.getData()) {
            // No rule data means no challenge this round. A live session restarts its timer, while
            // an on-demand session waits for the next interval.
            Log.e("CountDownTimerSupport", "<=====>" + playTime);
            if (isLive) {
                if (null != mLiveTimer) {
                    mLiveTimer.reset();
                    mLiveTimer.start();
                }
            }
        } else {
            // When rule data is present, its progress is replaced by the current position before
            // it is passed on.
            if (checkConfigData()) return;
            validateModel.getData().setProgress(playTime + "");
            //是否校验前倒计时校验
            if ("TRUE".equals(configBeanV3.getData().getPreValidEnum())) {
                // With pre-validation on, the caller is told through onStarTime and the challenge
                // starts two seconds later. Face and liveness rules query enrollment first;
                // number, ID card and slider rules go straight to getMessage. A rule type outside
                // these five starts nothing, and the live timer is then not restarted.
                listener.onStarTime();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if ("FACE".equals(validateModel.getData().getRuleTypeEnum())) {
                            getIsFaceImg(validateModel.getData(), listener);
                        }
                        if ("LIVINGBODY".equals(validateModel.getData().getRuleTypeEnum())) {
                            getIsFaceImg(validateModel.getData(), listener);
                        }
                        if ("NUMBER".equals(validateModel.getData().getRuleTypeEnum())) {
                            getMessage("one", "TRUE", userActivity, validateModel.getData(), listener);
                        }
                        if ("IDCARD".equals(validateModel.getData().getRuleTypeEnum())) {
                            getMessage("one", "TRUE", userActivity, validateModel.getData(), listener);
                        }
                        if ("SLIDER".equals(validateModel.getData().getRuleTypeEnum())) {
                            getMessage("one", "TRUE", userActivity, validateModel.getData(), listener);
                        }
                    }
                }, 2000);
            } else {
                Log.e("CountDownTimer不校验", "<=====>" + playTime);
                // Without pre-validation, no dialog is shown. The round is reported as
                // NOT_VALIDATE, and the reply path in sendValidateReport only fetches a notice
                // before the live timer restarts.
                commintData(validateModel.getData(), listener);
            }
        }
    }

    /**
     * 人脸查询后获取个性信息
     */
    private void getFaceImg(String type, String messager, Activity activity, ValidateModel.DataDTO data, SdkListener listener) {
        // Used for second rounds. It refreshes the ckFace value, then asks for a notice with the
        // same type and flag; a parse failure reports "404" through onError.
        if (checkConfigData()) return;

        FaceBean bean = new FaceBean();
        bean.setIdCard(configBeanV3.getData().getBusinessCO().getIdCard());
        HttpUtils.postRequest(userActivity, "NOFACE", "/sdk/newversions/faces/check", gson.toJson(bean), true, new OnResponseListener() {
            @Override
            public void onSuccess(String Success) {
                try {
                    JSONObject jsonObject = new JSONObject(Success);
                    String faceData = jsonObject.getString("data");
                    // Stored so that showDialog reads the current enrollment state.
                    PrefManager.instance().setckFace(faceData);
                    getMessage(type, messager, activity, data, listener);
                } catch (Exception e) {
                    onError(e.toString());
                }
            }

            @Override
            public void onError(String Error) {
                System.out.println("人脸查询请求失败：" + Error);
                listener.onfail("404", Error);
            }
        });
    }

    /**
     * 检验课程是否可播放
     *
     * @param json
     * @param listener
     */
    private void getStudyCk(Map<String, String> json, SdkListener listener) {
        // The caller's init map is posted unchanged.
        HttpUtils.postRequest(userActivity, "NOFACE", "/sdk/newversions/studyinfos/course-on-other/check", gson.toJson(json), true, new OnResponseListener() {
            @Override
            public void onSuccess(String Success) {
                try {
                    JSONObject jsonObject = new JSONObject(Success);
                    String code = jsonObject.getString("errCode");
                    String message = jsonObject.getString("errMessage");
                    // An errCode that is JSON null reads back from org.json as the string "null",
                    // which means the course may play, and the setup continues with
                    // getStudyConfig.
                    if ("null".equals(code)) {
                        getStudyConfig(json, listener);
                    } else {
                        // Otherwise the server message is shown. Confirming continues the setup
                        // anyway, and cancelling reports the code and message through onfail.
                        userActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (null != showingDialog) {
                                    if (showingDialog.isShowing()) {
                                        showingDialog.dismiss();
                                    }
                                }
                                showingDialog = new CommonDialog(userActivity, code, message, new CommonDialog.OnListener() {
                                    @Override
                                    public void onSuccess() {
                                        getStudyConfig(json, listener);
                                    }

                                    @Override
                                    public void onCancel() {
                                        listener.onfail(code, message);
                                    }

                                    @Override
                                    public String onUpImg() {
                                        return null;
                                    }
                                });
                                showingDialog.show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A reply missing errCode or errMessage is only logged, and the setup stops
                    // without any listener callback.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String Error) {
                System.out.println("check接口请求失败：" + Error);
                listener.onfail("404", Error);
            }
        });
    }


    /**
     * 获取学习配置信息
     *
     * @param map
     */
    private void getStudyConfig(Map<String, String> map, SdkListener listener) {
        // Sends the caller's map together with the device code and terminal ANDROID, and turns the
        // reply into configBeanV3.
        InitStuBean initStuBean = new InitStuBean();
        initStuBean.setStudyInfos(map);
        initStuBean.setDeviceCode(deviceId);
        initStuBean.setTerminalCode("ANDROID");
        HttpUtils.postRequest(userActivity, "NOFACE", "/sdk/newversions/studyinfos", gson.toJson(initStuBean), true, new OnResponseListener() {
            @Override
            public void onSuccess(String Success) {
                // Assigned before the success check. studyInfoId is still empty at that point, so
                // checkConfigData stays true for a rejected configuration.
                configBeanV3 = gson.fromJson(Success, ConfigBeanV3.class);
                if (!configBeanV3.getSuccess()) {
                    userActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (null != showingDialog) {
                                if (showingDialog.isShowing()) {
                                    showingDialog.dismiss();
                                }
                            }
                            // The rejection dialog's confirm button does nothing. Only cancel
                            // reports onfail, with a fixed code as fallback if the configuration
                            // has been cleared in the meantime.
                            showingDialog = new CommonDialog(userActivity, configBeanV3.getErrCode(), configBeanV3.getErrMessage(), new CommonDialog.OnListener() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onCancel() {
                                    if (configBeanV3 != null) {
                                        listener.onfail(configBeanV3.getErrCode(), configBeanV3.getErrMessage());
                                    } else {
                                        listener.onfail(SdkCode.HTTPCODE, "取消认证");
                                    }
                                }

                                @Override
                                public String onUpImg() {
                                    return null;
                                }
                            });
                            showingDialog.show();
                        }
                    });
                    return;
                }

                try {
                    // These three values drive round scheduling. callTime becomes the server's
                    // last position, so if playback resumes at lastSeconds the first round comes
                    // callRate seconds later. Starting earlier moves the baseline back through the
                    // seek rule in commitPayTime.
                    studyInfoId = configBeanV3.getData().getStudyInfoId();
                    callRate = configBeanV3.getData().getCallRate();
                    callTime = configBeanV3.getData().lastSeconds;
                    Log.e("CountDownTimerSupport", "playTime=" + playTime + "---callTime=" + callTime + "--callRate=" + callRate);
                } catch (Exception e) {
                    // If getData is null or these getters throw, a toast and onfail end the setup.
                    userActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(userActivity, "数据解析异常", Toast.LENGTH_LONG).show();
                        }
                    });
                    listener.onfail(SdkCode.HTTPCODE, "数据解析异常");
                    return;
                }

                // Without business data there is no id card for socket messages, so the setup ends
                // with onfail.
                if (configBeanV3.getData().getBusinessCO() == null) {
                    listener.onfail(SdkCode.DATA_CODE, "SDK监管平台：请求服务超时.");
                    return;
                }

                // isLive follows the server's course type, not the course_type_enum in the init
                // map.
                if ("LIVE".equals(configBeanV3.getData().getBusinessCO().getCourseTypeEnum())) {
                    isLive = true;
                } else {
                    isLive = false;
                }

                // A server notice must be confirmed before the entry check. Closing it with cancel
                // stops the setup with no callback.
                if (configBeanV3.getData().getMessages() != null) {
                    userActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (null != showingDialog) {
                                if (showingDialog.isShowing()) {
                                    showingDialog.dismiss();
                                }
                            }
                            showingDialog = new WebDialog(userActivity, configBeanV3.getData().getMessages().getTitle(), configBeanV3.getData().getMessages().getContent(), new WebDialog.OnListener() {
                                @Override
                                public void onSuccess() {
                                    SettingData(listener);
                                }

                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public String onUpImg() {
                                    return null;
                                }
                            });
                            showingDialog.show();
                        }
                    });
                } else {
                    SettingData(listener);
                }
            }

            @Override
            public void onError(String Error) {
                System.out.println("配置接口请求失败：" + Error);
                listener.onfail("404", Error);
            }
        });
    }

    /**
     * 判断是否需要拍照或人脸
     */
    private void SettingData(SdkListener listener) {
        // Decides whether the session needs an entry face or liveness check before the socket
        // opens.
        if (checkConfigData()) return;

        //获取是否首次人脸
        boolean firstFaceValid = configBeanV3.getData().getFirstFaceValid();
        String startValidEnum = configBeanV3.getData().getStartValidEnum();
        String startRuleTypeEnum = configBeanV3.getData().getStartRuleTypeEnum();
        String idCard = configBeanV3.getData().getBusinessCO().getIdCard();
        // The entry check runs only when firstFaceValid is false and startValidEnum is TRUE. With
        // startRuleTypeEnum LIVINGBODY it is a liveness check, and with any other value it is a
        // face check. In all other cases the socket opens directly.
        if (!firstFaceValid && "TRUE".equals(startValidEnum)) {
            listener.onStarTime();
            if ("LIVINGBODY".equals(startRuleTypeEnum)) {
                getFaceData("livebody", idCard, listener);
            } else {
                getFaceData("face", idCard, listener);
            }
        } else {
            validateDataSuccess(listener);
        }
    }

    /**
     * 判断根目录下人脸信息是否存在
     *
     * @param type    face 人脸     livebody 活体
     * @param idcard
     * @param listener
     */
    private void getFaceData(String type, String idcard, SdkListener listener) {
        // Queries face enrollment for the entry check and stores the answer as ckFace before
        // choosing the dialog.
        FaceBean bean = new FaceBean();
        bean.setIdCard(idcard);
        HttpUtils.postRequest(userActivity, "NOFACE", "/sdk/newversions/faces/check", gson.toJson(bean), true, new OnResponseListener() {
            @Override
            public void onSuccess(String Success) {
                // If the session was cleared while the request ran, no dialog appears.
                if (checkConfigData()) return;

                try {
                    JSONObject jsonObject = new JSONObject(Success);
                    String data = jsonObject.getString("data");
                    PrefManager.instance().setckFace(data);

                    //判断是否第一次建档
                    if ("true".equals(data) && "livebody".equals(type)) {
                        userActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (null != showingDialog) {
                                    if (showingDialog.isShowing()) {
                                        showingDialog.dismiss();
                                    }
                                }
                                // Entry dialogs get "one" as type and no rule data. They get
                                // studyInfoId where showDialog passes the rule id, and "0" where
                                // showDialog passes the configured expire count.
                                showingDialog = new LiveFaceDialog(userActivity, "one", null, studyInfoId, "0", configBeanV3.getData().getBusinessCO().getCourseTypeEnum(), studyInfoId, new LiveFaceDialog.OnListener() {
                                    @Override
                                    public void onSuccess() {
                                        validateDataSuccess(listener);
                                    }

                                    @Override
                                    public void onExpire() {
                                        // A failed or expired entry check nulls the configuration.
                                        // checkConfigData is then true, and no socket opens until
                                        // init runs again.
                                        configBeanV3 = null;
                                        listener.onfail(SdkCode.LIVINGBODY, "活体验证过期");
                                    }

                                    @Override
                                    public void onCancel() {
                                        configBeanV3 = null;
                                        listener.onfail(SdkCode.LIVINGBODY, "活体校验失败");
                                    }
                                });
                                showingDialog.show();
                            }
                        });

                    } else {
                        userActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                // Reads ckFace back from PrefManager. "false" gives the camera
                                // dialog; otherwise a oneFace value of "true" gives the face
                                // dialog, and anything else gives the camera dialog.
                                if ("false".equals(PrefManager.instance().getckFace())) {
                                    if (null != showingDialog) {
                                        if (showingDialog.isShowing()) {
                                            showingDialog.dismiss();
                                        }
                                    }
                                    showingDialog = new CameraDialog(userActivity, "one", "FALSE", null, studyInfoId, "0", configBeanV3.getData().getBusinessCO().getCourseTypeEnum(), studyInfoId, new CameraDialog.OnListener() {
                                        @Override
                                        public void onSuccess() {
                                            validateDataSuccess(listener);
                                        }

                                        @Override
                                        public void onExpire() {
                                            configBeanV3 = null;
                                            listener.onfail(SdkCode.FACECODE, "人脸验证过期");
                                        }

                                        @Override
                                        public void onCancel() {
                                            configBeanV3 = null;
                                            listener.onfail(SdkCode.FACECODE, "人脸校验失败");
                                        }
                                    });
                                    showingDialog.show();
                                } else if ("true".equals(PrefManager.instance().getOneFace())) {
                                    if (null != showingDialog) {
                                        if (showingDialog.isShowing()) {
                                            showingDialog.dismiss();
                                        }
                                    }
                                    showingDialog = new FaceDialog(userActivity, "one", "FALSE", null, studyInfoId, "0", configBeanV3.getData().getBusinessCO().getCourseTypeEnum(), studyInfoId, new FaceDialog.OnListener() {
                                        @Override
                                        public void onSuccess() {
                                            validateDataSuccess(listener);
                                        }

                                        @Override
                                        public void onExpire() {
                                            configBeanV3 = null;
                                            listener.onfail(SdkCode.FACECODE, "人脸验证过期");
                                        }

                                        @Override
                                        public void onCancel() {
                                            configBeanV3 = null;
                                            listener.onfail(SdkCode.FACECODE, "人脸校验失败");
                                        }
                                    });
                                    showingDialog.show();
                                } else {
                                    if (null != showingDialog) {
                                        if (showingDialog.isShowing()) {
                                            showingDialog.dismiss();
                                        }
                                    }
                                    showingDialog = new CameraDialog(userActivity, "one", "FALSE", null, studyInfoId, "0", configBeanV3.getData().getBusinessCO().getCourseTypeEnum(), studyInfoId, new CameraDialog.OnListener() {
                                        @Override
                                        public void onSuccess() {
                                            validateDataSuccess(listener);
                                        }

                                        @Override
                                        public void onExpire() {
                                            configBeanV3 = null;
                                            listener.onfail(SdkCode.FACECODE, "人脸验证过期");
                                        }

                                        @Override
                                        public void onCancel() {
                                            configBeanV3 = null;
                                            listener.onfail(SdkCode.FACECODE, "人脸校验失败");
                                        }
                                    });
                                    showingDialog.show();
                                }
                            }
                        });

                    }
                } catch (JSONException e) {
                    // A reply without a data key is only logged, and the setup stops with no
                    // callback.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String Error) {
                System.out.println("人脸查询请求失败：" + Error);
                listener.onfail("404", Error);
            }
        });
    }

    /**
     * 重新创建时间间隔数据
     */
    private void commintData(ValidateModel.DataDTO data, SdkListener listener) {
        // Builds the NOT_VALIDATE report used when pre-validation is off. An absent rule value is
        // sent as an empty string, and the position is the current playTime.
        PostValidateModel model = new PostValidateModel();
        model.setId(data.getId());
        model.setStudyInfoId(studyInfoId);
        model.setPreStatusEnum("NOT_VALIDATE");
        model.setPreContent(data.getRuleValue() == null ? "" : data.getRuleValue());
        model.setProgress(playTime + "");
        // Coordinates are sent only when a latitude is available.
        if (LocationUtils.getLoation(userActivity).getLatitude() != null) {
            model.setLatitude(LocationUtils.getLoation(userActivity).getLatitude());
            model.setLongitude(LocationUtils.getLoation(userActivity).getLongitude());
        }
        sendValidateReport(model, data, listener);
    }

    /**
     * 新建校验过期数据
     */
    private void commintExpireData(ValidateModel.DataDTO data, SdkListener listener) {
        // Builds the same report marked EXPIRE, used when showDialog finds the activity hidden.
        // Its reply triggers a "404" failure and, for live courses, a timer restart.
        PostValidateModel model = new PostValidateModel();
        model.setId(data.getId());
        model.setStudyInfoId(studyInfoId);
        model.setPreStatusEnum("EXPIRE");
        model.setPreContent(data.getRuleValue() == null ? "" : data.getRuleValue());
        model.setProgress(playTime + "");
        if (LocationUtils.getLoation(userActivity).getLatitude() != null) {
            model.setLatitude(LocationUtils.getLoation(userActivity).getLatitude());
            model.setLongitude(LocationUtils.getLoation(userActivity).getLongitude());
        }
        sendValidateReport(model, data, listener);
    }

    /**
     * Sends a round report over the socket and continues according to the report's own status once
     * any reply arrives; the reply content is not read.
     */
    private void sendValidateReport(PostValidateModel model, ValidateModel.DataDTO data, SdkListener listener) {
        if (checkConfigData()) return;

        CommonWSBean ws = new CommonWSBean();
        ws.typeEnum = WSMessageType.REPORT.name;
        ws.idCard = configBeanV3.getData().getBusinessCO().getIdCard();
        ws.data = model;
        WebSocketManager.getInstance().sendMessage(ws, v -> {
            // EXPIRE ends the round. NOT_VALIDATE fetches a notice with flag FALSE, and
            // messageReportResult never opens a challenge dialog for that flag.
            if ("EXPIRE".equals(model.getPreStatusEnum())) {
                listener.onfail("404", "校验过期");
                if (isLive) {
                    if (null != mLiveTimer) {
                        mLiveTimer.reset();
                        mLiveTimer.start();
                    }
                }
            } else if ("NOT_VALIDATE".equals(model.getPreStatusEnum())) {//不需要校验时再获取通知
                getMessage("one", "FALSE", userActivity, data, listener);
            }
        });
    }


    /**
     * 获取个性信息
     */
    private void getMessage(String type, String messager, Activity activity, ValidateModel.DataDTO data, SdkListener listener) {
        // Asks the server over the socket for a notice to show before the challenge, sending the
        // app key, school code and study id.
        if (checkConfigData()) return;

        MessageBean bean = new MessageBean();
        bean.setAppKey(configBeanV3.getData().getBusinessCO().getAppKey());
        bean.setSchoolCode(configBeanV3.getData().getBusinessCO().getSchoolCode());
        bean.setStudyInfoId(studyInfoId);

        CommonWSBean ws = new CommonWSBean();
        ws.typeEnum = WSMessageType.MESSAGE.name;
        ws.idCard = configBeanV3.getData().getBusinessCO().getIdCard();
        ws.data = bean;
        WebSocketManager.getInstance().sendMessage(ws, v -> {
            // The reply is parsed as WebMessBean, and type, flag and rule data pass through
            // unchanged.
            messageReportResult(type, messager, activity, data, listener, gson.fromJson(v, WebMessBean.class));
        });
    }

    /**
     * Flag FALSE ends the round after the optional notice and restarts the live timer for live
     * courses; any other flag opens the challenge through showDialog. When a notice is shown, the
     * next step waits for its confirm button, and its cancel button ends the round with no
     * restart.
     */
    private void messageReportResult(String type, String messager, Activity activity, ValidateModel.DataDTO data, SdkListener listener, WebMessBean messageBean) {
        //判断是否需要弹框
        if (messageBean.getData() != null) {
            if (null != showingDialog) {
                if (showingDialog.isShowing()) {
                    showingDialog.dismiss();
                }
            }
            showingDialog = new WebDialog(userActivity, messageBean.getData().getTitle(), messageBean.getData().getContent(), new WebDialog.OnListener() {
                @Override
                public void onSuccess() {
                    if ("FALSE".equals(messager)) {
                        if (isLive) {
                            if (null != mLiveTimer) {
                                mLiveTimer.reset();
                                mLiveTimer.start();
                            }
                        }
                    } else {
                        showDialog(type, activity, data, listener);
                    }
                }

                @Override
                public void onCancel() {

                }

                @Override
                public String onUpImg() {
                    return null;
                }
            });
            showingDialog.show();
        } else {
            if ("FALSE".equals(messager)) {
                if (isLive) {
                    if (null != mLiveTimer) {
                        mLiveTimer.reset();
                        mLiveTimer.start();
                    }
                }
            } else {
                showDialog(type, activity, data, listener);
            }
        }
    }

    /**
     * 结果提交给外层
     */
    private void validateReportResult(AppCompatDialog dialog, String type, String courseType, String preStatus, DialogBaseListener listener) {
        // The outcome is decided by the status the dialog reported, captured before sending; the
        // server reply is not read. Live courses map NOPASS and EXPIRE to onCancel.
        if ("LIVE".equals(courseType)) {//直播
            if ("NOPASS".equals(preStatus) || "EXPIRE".equals(preStatus)) {//不通过
                listener.onCancel();
            } else {
                listener.onSuccess();
            }
        } else {//点播
            // For on-demand courses, failure maps to onExpire, which lets showDialog's handlers
            // start a second round; a failure in type "two" maps to onCancel. Any other status,
            // such as a pass, maps to onSuccess.
            if ("EXPIRE".equals(preStatus) || "NOPASS".equals(preStatus)) {
                if ("two".equals(type)) {//第二次校验不通过或校验过期
                    listener.onCancel();
                } else {
                    listener.onExpire();
                }
            } else {
                listener.onSuccess();
            }
        }

        // The dialog is dismissed only after the listener has run.
        userActivity.runOnUiThread(new Runnable() {
            public void run() {
                dialog.dismiss();
            }
        });
    }

    /**
     * 判断是否需要拍照或人脸
     */
    private void showDialog(String type, Activity activity, ValidateModel.DataDTO data, SdkListener listener) {
        // A hidden page cannot show a challenge, so the round is reported as expired instead.
        if (!isActivityVisible(activity)) {
            commintExpireData(data, listener);
            return;
        }

        if (checkConfigData()) return;


        //是否是人脸校验
        if ("FACE".equals(data.getRuleTypeEnum())) {
            // Face rule: when ckFace is "true", a oneFace value of "true" chooses the face dialog
            // and anything else the camera dialog. Otherwise the camera dialog opens with "TRUE"
            // as its third argument and "0" as its expire count.
            if ("true".equals(PrefManager.instance().getckFace())) {//不为第一次建档
                if ("true".equals(PrefManager.instance().getOneFace())) {
                    if (null != showingDialog) {
                        if (showingDialog.isShowing()) {
                            showingDialog.dismiss();
                        }
                    }
                    // Challenge dialogs get the round type, the rule data, its id, the configured
                    // expire count as text, the course type and the study id. Each outcome in the
                    // handlers below restarts the live timer except the second-round branch of
                    // onExpire.
                    showingDialog = new FaceDialog(userActivity, type, "FALSE", data, data.getId(), configBeanV3.getData().getExpireNum() + "", configBeanV3.getData().getBusinessCO().getCourseTypeEnum(), studyInfoId, new FaceDialog.OnListener() {
                        @Override
                        public void onSuccess() {
                            if (isLive) {
                                if (null != mLiveTimer) {
                                    mLiveTimer.reset();
                                    mLiveTimer.start();
                                }
                            }
                            // SUSSESSCODE2 marks a passed round.
                            listener.onSuccess(true, SdkCode.SUSSESSCODE2, null);
                        }

                        @Override
                        public void onExpire() {
                            if (checkConfigData()) return;

                            // On-demand courses with second validation enabled get a failure
                            // report plus a second round after secondValidNum seconds. All other
                            // cases restart the live timer and only report the failure. The same
                            // rule repeats in every expire handler below.
                            if ("DEMAND".equals(configBeanV3.getData().getBusinessCO().getCourseTypeEnum())
                                    && "TRUE".equals(configBeanV3.getData().getSecondValidEnum())) {
                                listener.onfail(SdkCode.FACECODE, "人脸验证过期");
                                Toast.makeText(userActivity, "校验失败" + configBeanV3.getData().getSecondValidNum() + "秒后开启二次校验，若再未通过，学时可能无法记录。", Toast.LENGTH_SHORT).show();
                                startSecondTimer(data, listener);
                            } else {
                                if (isLive) {
                                    if (null != mLiveTimer) {
                                        mLiveTimer.reset();
                                        mLiveTimer.start();
                                    }
                                }
                                listener.onfail(SdkCode.FACECODE, "人脸验证过期");
                            }
                        }

                        @Override
                        public void onCancel() {
                            if (isLive) {
                                if (null != mLiveTimer) {
                                    mLiveTimer.reset();
                                    mLiveTimer.start();
                                }
                            }
                            listener.onfail(SdkCode.FACECODE, "人脸校验失败");
                        }
                    });
                    showingDialog.show();
                } else {
                    if (null != showingDialog) {
                        if (showingDialog.isShowing()) {
                            showingDialog.dismiss();
                        }
                    }
                    showingDialog = new CameraDialog(userActivity, type, "FALSE", data, data.getId(), configBeanV3.getData().getExpireNum() + "", configBeanV3.getData().getBusinessCO().getCourseTypeEnum(), studyInfoId, new CameraDialog.OnListener() {
                        @Override
                        public void onSuccess() {
                            if (isLive) {
                                if (null != mLiveTimer) {
                                    mLiveTimer.reset();
                                    mLiveTimer.start();
                                }
                            }
                            listener.onSuccess(true, SdkCode.SUSSESSCODE2, null);
                        }

                        @Override
                        public void onExpire() {
                            if (checkConfigData()) return;

                            if ("DEMAND".equals(configBeanV3.getData().getBusinessCO().getCourseTypeEnum())
                                    && "TRUE".equals(configBeanV3.getData().getSecondValidEnum())) {
                                listener.onfail(SdkCode.FACECODE, "人脸验证过期");
                                Toast.makeText(userActivity, "校验失败" + configBeanV3.getData().getSecondValidNum() + "秒后开启二次校验，若再未通过，学时可能无法记录。", Toast.LENGTH_SHORT).show();
                                startSecondTimer(data, listener);
                            } else {
                                if (isLive) {
                                    if (null != mLiveTimer) {
                                        mLiveTimer.reset();
                                        mLiveTimer.start();
                                    }
                                }
                                listener.onfail(SdkCode.FACECODE, "人脸验证过期");
                            }
                        }

                        @Override
                        public void onCancel() {
                            if (isLive) {
                                if (null != mLiveTimer) {
                                    mLiveTimer.reset();
                                    mLiveTimer.start();
                                }
                            }
                            listener.onfail(SdkCode.FACECODE, "人脸校验失败");
                        }
                    });
                    showingDialog.show();
                }
            } else {//第一次建档
                if (null != showingDialog) {
                    if (showingDialog.isShowing()) {
                        showingDialog.dismiss();
                    }
                }
                showingDialog = new CameraDialog(userActivity, type, "TRUE", data, data != null ? data.getId() : studyInfoId, "0", configBeanV3.getData().getBusinessCO().getCourseTypeEnum(), studyInfoId, new CameraDialog.OnListener() {
                    @Override
                    public void onSuccess() {
                        if (isLive) {
                            if (null != mLiveTimer) {
                                mLiveTimer.reset();
                                mLiveTimer.start();
                            }
                        }
                        listener.onSuccess(true, SdkCode.SUSSESSCODE2, null);
                    }

                    @Override
                    public void onExpire() {
                        if (checkConfigData()) return;

                        if ("DEMAND".equals(configBeanV3.getData().getBusinessCO().getCourseTypeEnum())
                                && "TRUE".equals(configBeanV3.getData().getSecondValidEnum())) {
                            listener.onfail(SdkCode.FACECODE, "人脸验证过期");
                            Toast.makeText(userActivity, "校验失败" + configBeanV3.getData().getSecondValidNum() + "秒后开启二次校验，若再未通过，学时可能无法记录。", Toast.LENGTH_SHORT).show();
                            startSecondTimer(data, listener);
                        } else {
                            if (isLive) {
                                if (null != mLiveTimer) {
                                    mLiveTimer.reset();
                                    mLiveTimer.start();
                                }
                            }
                            listener.onfail(SdkCode.FACECODE, "人脸验证过期");
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (isLive) {
                            if (null != mLiveTimer) {
                                mLiveTimer.reset();
                                mLiveTimer.start();
                            }
                        }
                        listener.onfail(SdkCode.FACECODE, "人脸校验失败");
                    }
                });
                showingDialog.show();
            }
        }

        // Liveness rule: when ckFace is "true", the liveness dialog opens. Otherwise a oneFace
        // value of "true" gives the face dialog and anything else the camera dialog, both with
        // "TRUE" as their third argument. Rule types are distinct strings, so at most one of these
        // blocks runs.
        if ("LIVINGBODY".equals(data.getRuleTypeEnum())) {//活体校验
            if ("true".equals(PrefManager.instance().getckFace())) {//不为第一次建档
                if (null != showingDialog) {
                    if (showingDialog.isShowing()) {
                        showingDialog.dismiss();
                    }
                }
                showingDialog = new LiveFaceDialog(userActivity, type, data, data.getId(), configBeanV3.getData().getExpireNum() + "", configBeanV3.getData().getBusinessCO().getCourseTypeEnum(), studyInfoId, new LiveFaceDialog.OnListener() {
                    @Override
                    public void onSuccess() {
                        if (isLive) {
                            if (null != mLiveTimer) {
                                mLiveTimer.reset();
                                mLiveTimer.start();
                            }
                        }
                        listener.onSuccess(true, SdkCode.SUSSESSCODE2, null);
                    }

                    @Override
                    public void onExpire() {
                        if (checkConfigData()) return;

                        if ("DEMAND".equals(configBeanV3.getData().getBusinessCO().getCourseTypeEnum())
                                && "TRUE".equals(configBeanV3.getData().getSecondValidEnum())) {
                            listener.onfail(SdkCode.LIVINGBODY, "活体验证过期");
                            Toast.makeText(userActivity, "校验失败" + configBeanV3.getData().getSecondValidNum() + "秒后开启二次校验，若再未通过，学时可能无法记录。", Toast.LENGTH_SHORT).show();
                            startSecondTimer(data, listener);
                        } else {
                            if (isLive) {
                                if (null != mLiveTimer) {
                                    mLiveTimer.reset();
                                    mLiveTimer.start();
                                }
                            }
                            listener.onfail(SdkCode.LIVINGBODY, "活体验证过期");
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (isLive) {
                            if (null != mLiveTimer) {
                                mLiveTimer.reset();
                                mLiveTimer.start();
                            }
                        }
                        listener.onfail(SdkCode.LIVINGBODY, "活体校验失败");
                    }
                });
                showingDialog.show();
            } else {//是否是第一次建档
                if ("true".equals(PrefManager.instance().getOneFace())) {
                    if (null != showingDialog) {
                        if (showingDialog.isShowing()) {
                            showingDialog.dismiss();
                        }
                    }
                    showingDialog = new FaceDialog(userActivity, type, "TRUE", data, data != null ? data.getId() : studyInfoId, configBeanV3.getData().getExpireNum() + "", configBeanV3.getData().getBusinessCO().getCourseTypeEnum(), studyInfoId, new FaceDialog.OnListener() {
                        @Override
                        public void onSuccess() {
                            if (isLive) {
                                if (null != mLiveTimer) {
                                    mLiveTimer.reset();
                                    mLiveTimer.start();

                                }
                            }
                            listener.onSuccess(true, SdkCode.SUSSESSCODE2, null);
                        }

                        @Override
                        public void onExpire() {
                            if (checkConfigData()) return;

                            if ("DEMAND".equals(configBeanV3.getData().getBusinessCO().getCourseTypeEnum())
                                    && "TRUE".equals(configBeanV3.getData().getSecondValidEnum())) {
                                listener.onfail(SdkCode.LIVINGBODY, "活体验证过期");
                                Toast.makeText(userActivity, "校验失败" + configBeanV3.getData().getSecondValidNum() + "秒后开启二次校验，若再未通过，学时可能无法记录。", Toast.LENGTH_SHORT).show();
                                startSecondTimer(data, listener);
                            } else {
                                if (isLive) {
                                    if (null != mLiveTimer) {
                                        mLiveTimer.reset();
                                        mLiveTimer.start();
                                    }
                                }
                                listener.onfail(SdkCode.LIVINGBODY, "活体验证过期");
                            }
                        }

                        @Override
                        public void onCancel() {
                            if (isLive) {
                                if (null != mLiveTimer) {
                                    mLiveTimer.reset();
                                    mLiveTimer.start();
                                }
                            }
                            listener.onfail(SdkCode.FACECODE, "人脸校验失败");
                        }
                    });
                    showingDialog.show();
                } else {
                    if (null != showingDialog) {
                        if (showingDialog.isShowing()) {
                            showingDialog.dismiss();
                        }
                    }
                    showingDialog = new CameraDialog(userActivity, type, "TRUE", data, data != null ? data.getId() : studyInfoId, configBeanV3.getData().getExpireNum() + "", configBeanV3.getData().getBusinessCO().getCourseTypeEnum(), studyInfoId, new CameraDialog.OnListener() {
                        @Override
                        public void onSuccess() {
                            if (isLive) {
                                if (null != mLiveTimer) {
                                    mLiveTimer.reset();
                                    mLiveTimer.start();
                                }
                            }

                            listener.onSuccess(true, SdkCode.SUSSESSCODE2, null);
                        }

                        @Override
                        public void onExpire() {
                            if (checkConfigData()) return;

                            if ("DEMAND".equals(configBeanV3.getData().getBusinessCO().getCourseTypeEnum())
                                    && "TRUE".equals(configBeanV3.getData().getSecondValidEnum())) {
                                listener.onfail(SdkCode.FACECODE, "人脸验证过期");
                                Toast.makeText(userActivity, "校验失败" + configBeanV3.getData().getSecondValidNum() + "秒后开启二次校验，若再未通过，学时可能无法记录。", Toast.LENGTH_SHORT).show();
                                startSecondTimer(data, listener);
                            } else {
                                if (isLive) {
                                    if (null != mLiveTimer) {
                                        mLiveTimer.reset();
                                        mLiveTimer.start();
                                    }
                                }
                                listener.onfail(SdkCode.FACECODE, "人脸验证过期");
                            }
                        }

                        @Override
                        public void onCancel() {
                            if (isLive) {
                                if (null != mLiveTimer) {
                                    mLiveTimer.reset();
                                    mLiveTimer.start();
                                }
                            }
                            listener.onfail(SdkCode.FACECODE, "人脸校验失败");
                        }
                    });
                    showingDialog.show();
                }
            }
        }

        if ("SLIDER".equals(data.getRuleTypeEnum())) {//滑动块
            if (null != showingDialog) {
                if (showingDialog.isShowing()) {
                    showingDialog.dismiss();
                }
            }
            // Slider, number and ID card challenges are built with the activity passed in rather
            // than userActivity, and they do not depend on face enrollment state.
            showingDialog = new CommSliderDialog(activity, type, data, configBeanV3.getData().getExpireNum() + "", studyInfoId, configBeanV3.getData().getBusinessCO().getCourseTypeEnum(), new CommSliderDialog.OnListener() {
                @Override
                public void onSuccess() {
                    if (isLive) {
                        if (null != mLiveTimer) {
                            mLiveTimer.reset();
                            mLiveTimer.start();
                        }
                    }
                    listener.onSuccess(true, SdkCode.SUSSESSCODE2, null);
                }

                @Override
                public void onExpire() {
                    if (checkConfigData()) return;

                    if ("DEMAND".equals(configBeanV3.getData().getBusinessCO().getCourseTypeEnum())
                            && "TRUE".equals(configBeanV3.getData().getSecondValidEnum())) {
                        listener.onfail(SdkCode.SLIDERCODE, "滑块验证过期");
                        Toast.makeText(userActivity, "校验失败" + configBeanV3.getData().getSecondValidNum() + "秒后开启二次校验，若再未通过，学时可能无法记录。", Toast.LENGTH_SHORT).show();
                        startSecondTimer(data, listener);
                    } else {
                        if (isLive) {
                            if (null != mLiveTimer) {
                                mLiveTimer.reset();
                                mLiveTimer.start();
                            }
                        }
                        listener.onfail(SdkCode.SLIDERCODE, "滑块验证过期");
                    }
                }

                @Override
                public void onCancel() {
                    if (isLive) {
                        if (null != mLiveTimer) {
                            mLiveTimer.reset();
                            mLiveTimer.start();
                        }
                    }
                    listener.onfail(SdkCode.SLIDERCODE, "滑块验证校验失败");
                }
            });
            showingDialog.show();
        }

        if ("NUMBER".equals(data.getRuleTypeEnum())) {//数字校验
            if (null != showingDialog) {
                if (showingDialog.isShowing()) {
                    showingDialog.dismiss();
                }
            }
            showingDialog = new CommCodeDialog(activity, type, data, configBeanV3.getData().getExpireNum() + "", studyInfoId, configBeanV3.getData().getBusinessCO().getCourseTypeEnum(), new CommCodeDialog.OnListener() {
                @Override
                public void onSuccess() {
                    if (isLive) {
                        if (null != mLiveTimer) {
                            mLiveTimer.reset();
                            mLiveTimer.start();
                        }
                    }
                    listener.onSuccess(true, SdkCode.SUSSESSCODE2, null);
                }

                @Override
                public void onCancel() {
                    if (isLive) {
                        if (null != mLiveTimer) {
                            mLiveTimer.reset();
                            mLiveTimer.start();
                        }
                    }
                    listener.onfail(SdkCode.NUMBERCODE, "数字验证失败");
                }

                @Override
                public void onExpire() {
                    if (checkConfigData()) return;

                    if ("DEMAND".equals(configBeanV3.getData().getBusinessCO().getCourseTypeEnum())
                            && "TRUE".equals(configBeanV3.getData().getSecondValidEnum())) {
                        listener.onfail(SdkCode.NUMBERCODE, "数字验证过期");
                        Toast.makeText(userActivity, "校验失败" + configBeanV3.getData().getSecondValidNum() + "秒后开启二次校验，若再未通过，学时可能无法记录。", Toast.LENGTH_SHORT).show();
                        startSecondTimer(data, listener);
                    } else {
                        if (isLive) {
                            if (null != mLiveTimer) {
                                mLiveTimer.reset();
                                mLiveTimer.start();
                            }
                        }
                        listener.onfail(SdkCode.NUMBERCODE, "数字验证过期");
                    }
                }
            });
            showingDialog.show();
        }

        if ("IDCARD".equals(data.getRuleTypeEnum())) {//身份证验证
            if (null != showingDialog) {
                if (showingDialog.isShowing()) {
                    showingDialog.dismiss();
                }
            }
            showingDialog = new CommCardDialog(activity, type, data, configBeanV3.getData().getExpireNum() + "", studyInfoId, configBeanV3.getData().getBusinessCO().getCourseTypeEnum(), new CommCardDialog.OnListener() {
                @Override
                public void onSuccess() {
                    if (isLive) {
                        if (null != mLiveTimer) {
                            mLiveTimer.reset();
                            mLiveTimer.start();
                        }
                    }
                    listener.onSuccess(true, SdkCode.SUSSESSCODE2, null);
                }

                @Override
                public void onCancel() {
                    if (isLive) {
                        if (null != mLiveTimer) {
                            mLiveTimer.reset();
                            mLiveTimer.start();
                        }
                    }
                    listener.onfail(SdkCode.CARDCODE, "身份证验证过期");
                }

                @Override
                public void onExpire() {
                    if (checkConfigData()) return;

                    if ("DEMAND".equals(configBeanV3.getData().getBusinessCO().getCourseTypeEnum())
                            && "TRUE".equals(configBeanV3.getData().getSecondValidEnum())) {
                        listener.onfail(SdkCode.CARDCODE, "身份证验证过期");
                        Toast.makeText(userActivity, "校验失败" + configBeanV3.getData().getSecondValidNum() + "秒后开启二次校验，若再未通过，学时可能无法记录。", Toast.LENGTH_SHORT).show();
                        startSecondTimer(data, listener);
                    } else {
                        if (isLive) {
                            if (null != mLiveTimer) {
                                mLiveTimer.reset();
                                mLiveTimer.start();
                            }
                        }
                        listener.onfail(SdkCode.CARDCODE, "身份证验证过期");
                    }
                }
            });
            showingDialog.show();
        }
    }

    /**
     * 人脸查询
     *
     * @param validateModel
     */
    private void getIsFaceImg(ValidateModel.DataDTO validateModel, SdkListener listener) {
        // On a network error or a reply that does not parse, the round ends with a "404" failure
        // and the live timer restarts.
        if (checkConfigData()) return;

        FaceBean bean = new FaceBean();
        bean.setIdCard(configBeanV3.getData().getBusinessCO().getIdCard());
        HttpUtils.postRequest(userActivity, "NOFACE", "/sdk/newversions/faces/check", gson.toJson(bean), true, new OnResponseListener() {
            @Override
            public void onSuccess(String Success) {
                try {
                    JSONObject jsonObject = new JSONObject(Success);
                    String data = jsonObject.getString("data");
                    // Stored so that showDialog reads the current enrollment. The round then goes
                    // through getMessage with type "one" and flag TRUE.
                    PrefManager.instance().setckFace(data);
                    getMessage("one", "TRUE", userActivity, validateModel, listener);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError(e.toString());
                }
            }

            @Override
            public void onError(String Error) {
                System.out.println("人脸查询请求失败：" + Error);
                listener.onfail("404", Error);
                if (isLive) {
                    if (null != mLiveTimer) {
                        mLiveTimer.reset();
                        mLiveTimer.start();
                    }
                }
            }
        });
    }

    /**
     * activity是否可见
     */
    public static boolean isActivityVisible(Activity activity) {
        // A null activity counts as hidden.
        if (activity == null)
            return false;
        View decorView = activity.getWindow().getDecorView();
        // isShown is true only when the decor view and all its ancestors are visible.
        return decorView != null && decorView.isShown();
    }

    /**
     * 上报校验结果，并将结果回调给弹框
     *
     * @param dialog
     * @param type
     * @param data
     * @param listener
     */
    public void sendValidateReportForDialog(AppCompatDialog dialog, String type, PostValidateModel data, DialogBaseListener listener) {
        //未初始化或配置数据异常
        if (checkConfigData()) {
            // Without a session, the dialog is told it failed, the caller gets onConnectError and
            // the current SDK dialog closes; nothing is sent.
            listener.onCancel();
            if (userListener != null) {
                userListener.onConnectError();
            }
            if (null != showingDialog && showingDialog.isShowing()) {
                showingDialog.dismiss();
            }
            return;
        }

        // Course type and status are read before sending, so the result does not depend on the
        // reply or on later changes to the configuration.
        String courseType = configBeanV3.getData().getBusinessCO().getCourseTypeEnum();
        String preStatusEnum = data.getPreStatusEnum();
        CommonWSBean ws = new CommonWSBean();
        ws.idCard = configBeanV3.getData().getBusinessCO().getIdCard();
        ws.typeEnum = WSMessageType.REPORT.name;
        ws.data = data;
        WebSocketManager.getInstance().sendMessage(ws, v -> {
            validateReportResult(dialog, type, courseType, preStatusEnum, listener);
        });
    }

    //配置数据异常
    private boolean checkConfigData() {
        // True means there is no usable session. The checks run in order, so getData is called
        // only when configBeanV3 is set. For example, after destroy the logout reply nulls
        // configBeanV3, and the next commitPayTime returns at once.
        if (userActivity == null || configBeanV3 == null || configBeanV3.getData() == null || "".equals(studyInfoId)) {
            return true;
        }
        return false;
    }
}
