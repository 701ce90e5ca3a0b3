package com.work.facesdk.uni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.work.facesdk.SdkTestBase;
import com.work.facesdk.core.Utils.SdkCode;
import com.work.facesdk.core.dialog.CommCodeDialog;
import com.work.facesdk.core.dialog.CommonDialog;
import com.work.facesdk.core.dialog.WebDialog;
import com.work.facesdk.core.http.BaseUrl;
import com.work.facesdk.server.CourseSettings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;

public class JJBUniSDKTest extends SdkTestBase {

    @Test
    public void initOpensTheSession() throws Exception {
        host(new CourseSettings().callRate(30), null);
        JSONObject ok = initDemand();
        assertEquals("初始化成功", ok.getString("errMessage"));
        assertEquals(0, ok.getIntValue("lastSeconds"));
    }

    /** Job 1: missing permissions and a missing duration stop init before any request. */
    @Test
    public void initStopsEarlyWithoutPermissionsOrDuration() throws Exception {
        host(new CourseSettings(), null);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        module.init(initJson("DEMAND", "600"), callback);
        assertEquals("请求服务超时", awaitEvent("onfail").getString("errMessage"));
        assertEquals("权限获取失败", ShadowToast.getTextOfLatestToast());
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CAMERA));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        module.init(initJson("DEMAND", null), callback);
        assertEquals("请传入视频总时长", ShadowToast.getTextOfLatestToast());
        settle();
        assertNull(server.sessionOf(ID_CARD));
        assertTrue(events.isEmpty());
    }

    /** Job 1: config success:false and course check "3001" open CommonDialog; its answers decide. */
    @Test
    public void initAsksWhenTheServerObjects() throws Exception {
        host(new CourseSettings(), null); // no LIVE course on offer
        module.init(initJson("LIVE", null), callback);
        CommonDialog refused = awaitDialog(CommonDialog.class);
        assertFalse(refused.findViewById(R.id.btn_cancel).isShown());
        tap(refused.findViewById(R.id.btn_conmon));
        assertEquals("不支持的课程类型: LIVE", awaitEvent("onfail").getString("errMessage"));

        initDemand(); // open on device-1
        String otherDevice = initJson("DEMAND", "600").replace("device-1", "device-2");
        module.init(otherDevice, callback);
        CommonDialog warned = awaitDialog(CommonDialog.class);
        tap(warned.findViewById(R.id.btn_cancel));
        assertEquals("该学员正在其他设备上学习，继续将在本设备学习", awaitEvent("onfail").getString("errMessage"));

        module.init(otherDevice, callback);
        tap(awaitDialog(CommonDialog.class).findViewById(R.id.btn_conmon));
        awaitEvent("onSuccess");
    }

    /** Job 1: a config call that fails on the network ends init with onfail. */
    @Test
    public void initReportsAFailedConfigCall() throws Exception {
        host(new CourseSettings(), null);
        initDemand(); // open on device-1
        module.init(initJson("DEMAND", "600").replace("device-1", "device-2"), callback);
        CommonDialog warned = awaitDialog(CommonDialog.class);
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            BaseUrl.SERVER_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/smp";
        }
        tap(warned.findViewById(R.id.btn_conmon)); // continue: the config call fails
        assertTrue(awaitEvent("onfail").getString("errMessage").contains("请求服务超时"));
    }

    /** Job 1: the server's start message is shown in WebDialog; confirming it opens the session. */
    @Test
    public void initShowsTheStartMessageFirst() throws Exception {
        host(new CourseSettings().startMessage("学习须知", "<p>请勿代学</p>"), null);
        module.init(initJson("DEMAND", "600"), callback);
        WebDialog dialog = awaitDialog(WebDialog.class);
        WebView page = dialog.findViewById(R.id.webview);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("请勿代学"));
        assertTrue(events.isEmpty());
        tap(dialog.findViewById(R.id.btn_conmon));
        assertEquals("初始化成功", awaitEvent("onSuccess").getString("errMessage"));
    }

    /** Job 2. */
    @Test
    public void restartRunsInitAgain() throws Exception {
        host(new CourseSettings(), null);
        assertFalse(module.restart());
        initDemand();
        String first = server.sessionOf(ID_CARD);
        assertTrue(module.restart());
        awaitEvent("onSuccess");
        assertNotEquals(first, server.sessionOf(ID_CARD));
    }

    /** Job 3: every status check() can report; a check still waiting at destroy reports nothing (job 7). */
    @Test
    public void checkReportsTheState() throws Exception {
        host(new CourseSettings().startValid(true, "FACE"), new CourseSettings());
        module.init(initJson("DEMAND", "600"), callback);
        JJBUniSDK.check(); // before the config reply
        assertEquals(SdkCode.CHECK_NOT_INIT, status());
        awaitEvent("onstar"); // configured; the socket waits for the start face check
        JJBUniSDK.check();
        assertEquals(SdkCode.CHECK_WS_ERROR, status());

        module.init(initJson("LIVE", null), callback);
        awaitEvent("onSuccess");
        JJBUniSDK.check();
        assertEquals(SdkCode.CHECK_SUCCESS, status());

        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            BaseUrl.SERVER_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/smp";
        }
        long until = System.currentTimeMillis() + 15_000;
        JJBUniSDK.check();
        assertEquals(SdkCode.CHECK_NET_ERROR, status());
        Thread.sleep(1_000);
        JJBUniSDK.check();
        assertEquals(SdkCode.CHECK_NET_ERROR, status());
        // no CHECK_CONNECT comes: each check gives up after 10 s, the second one after destroy
        while (events.isEmpty() && System.currentTimeMillis() < until) settle();
        assertEquals(SdkCode.CHECK_WS_ERROR, status());
        module.destroy();
        for (int i = 0; i < 7; i++) settle();
        assertTrue(events.toString(), events.isEmpty());
    }

    /** Job 4 and its rules: interval of play, backward seek, last five seconds. */
    @Test
    public void commitPayTimeChecksEveryCallRateSecondsOfPlay() throws Exception {
        host(new CourseSettings().callRate(30).preValid(false).rules("NUMBER", "IDCARD", "SLIDER"), null);
        initDemand();
        String sid = server.sessionOf(ID_CARD);
        module.commitPayTime(29, 600);
        module.commitPayTime(30, 600); // 30 s past lastSeconds 0
        String first = awaitRule(sid, "NUMBER", 30);
        assertEquals(Arrays.asList("NOT_VALIDATE"), server.reports(first));

        module.commitPayTime(59, 600);
        module.commitPayTime(20, 600); // seek back: the interval counts from 20
        module.commitPayTime(49, 600);
        module.commitPayTime(50, 600);
        awaitRule(sid, "IDCARD", 50);

        module.commitPayTime(596, 600); // last 5 s: no check
        settle();
        module.commitPayTime(500, 600);
        awaitRule(sid, "SLIDER", 500);
    }

    /** Job 5: a live course checks every callRate seconds; the round's outcome re-arms the timer. */
    @Test
    public void starLivePlayChecksEveryCallRateSeconds() throws Exception {
        host(null, new CourseSettings().callRate(30).preValid(false).rules("NUMBER")
                .notice("app", "school", "通知", "<p>请认真学习</p>"));
        module.init(initJson("LIVE", null), callback);
        awaitEvent("onSuccess");
        String sid = server.sessionOf(ID_CARD);
        module.starLivePlay();
        advance(30_000);
        String first = awaitRule(sid, "NUMBER", null);
        assertEquals(Arrays.asList("NOT_VALIDATE"), server.reports(first));
        tap(awaitDialog(WebDialog.class).findViewById(R.id.btn_conmon)); // the round's notice
        advance(30_000);
        await("a second RULE", () -> !first.equals(server.lastValidation(sid)));
    }

    /** Job 5: a live course whose callRate is 0 has its checks off. */
    @Test
    public void starLivePlayWithoutCallRateSendsNoCheck() throws Exception {
        host(null, new CourseSettings().callRate(0).preValid(false).rules("NUMBER"));
        module.init(initJson("LIVE", null), callback);
        awaitEvent("onSuccess");
        module.starLivePlay();
        advance(1_000);
        settle();
        assertNull(server.lastValidation(server.sessionOf(ID_CARD)));
    }

    /** Job 6. */
    @Test
    public void endPlayStopsTheTimer() throws Exception {
        host(null, new CourseSettings().callRate(30).preValid(false).rules("NUMBER", "IDCARD"));
        module.init(initJson("LIVE", null), callback);
        awaitEvent("onSuccess");
        String sid = server.sessionOf(ID_CARD);
        module.starLivePlay();
        module.endPlay(0);
        advance(61_000);
        settle();
        assertNull(server.lastValidation(sid));
        module.starLivePlay();
        advance(30_000);
        awaitRule(sid, "NUMBER", null); // the first RULE of the session
    }

    /** Job 7: log/out with the last checked position, dialog and socket closed, nothing after. */
    @Test
    public void destroyEndsTheSession() throws Exception {
        host(new CourseSettings().callRate(30).rules("NUMBER"), null);
        initDemand();
        String sid = server.sessionOf(ID_CARD);
        module.commitPayTime(30, 600);
        awaitEvent("onstar");
        advance(2_000);
        CommCodeDialog round = awaitDialog(CommCodeDialog.class);
        module.commitPayTime(45, 600);

        events.clear();
        module.destroy();
        await("log/out and the socket closed", () -> server.ended(sid) && server.sockets(sid) == 0);
        assertEquals(Integer.valueOf(30), server.progress(sid));
        assertFalse(round.isShowing());
        JJBUniSDK.check();
        module.commitPayTime(90, 600);
        advance(61_000);
        settle();
        assertTrue(events.toString(), events.isEmpty());
        assertFalse(module.restart());
    }

    private Integer status() {
        return awaitEvent("studyMonitorSDKStatus").getInteger("status");
    }

    /** Waits for the session's newest validation to be of this type (and, unless null, at this progress), its round reported. */
    private String awaitRule(String sid, String type, Integer progress) {
        await(type + " RULE at " + progress, () -> {
            String v = server.lastValidation(sid);
            return v != null && type.equals(server.ruleType(v)) && !server.reports(v).isEmpty()
                    && (progress == null || progress.equals(server.progress(sid)));
        });
        return server.lastValidation(sid);
    }

    /** Runs the main looper for 300 ms of real time, so replies in flight arrive. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            idle();
            Thread.sleep(10);
        }
    }
}
