package com.work.facesdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSONObject;
import com.work.facesdk.core.JJBHourMonitorSDK;
import com.work.facesdk.core.Utils.BtnUtils;
import com.work.facesdk.server.CourseSettings;
import com.work.facesdk.server.StudyHourServer;
import com.work.facesdk.uni.JJBUniSDK;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part for the SDK's tests: the server stand-in on 127.0.0.1, a page Activity, the
 * uni-app module as the host creates it, and the events that reach the init callback.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static final String ID_CARD = "110101199001011234";

    protected StudyHourServer server;
    protected Activity activity;
    protected JJBUniSDK module;
    protected final List<JSONObject> events = new CopyOnWriteArrayList<>();
    protected final UniJSCallback callback = new UniJSCallback() {
        @Override
        public void invoke(Object data) {
            events.add((JSONObject) data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            events.add((JSONObject) data);
        }
    };

    /** Starts the server with these courses, a visible page and the module on it, all permissions granted. */
    protected void host(CourseSettings demand, CourseSettings live) throws Exception {
        server = new StudyHourServer(demand, live);
        server.start();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        module = new JJBUniSDK();
        module.mUniSDKInstance = new UniSDKInstance(activity);
    }

    /** The init JSON the page's script passes. */
    protected String initJson(String courseType, String duration) {
        JSONObject json = new JSONObject();
        json.put("host", server.host());
        json.put("id_card", ID_CARD);
        json.put("device_code", "device-1");
        json.put("course_type_enum", courseType);
        json.put("app_key", "app");
        json.put("school_code", "school");
        json.put("course_code", "course-1");
        if (duration != null) json.put("duration", duration);
        return json.toJSONString();
    }

    /** init of an on-demand course, waiting for its outcome. */
    protected JSONObject initDemand() {
        module.init(initJson("DEMAND", "600"), callback);
        return awaitEvent("onSuccess");
    }

    @After
    public void tearDownHost() throws Exception {
        if (module != null) module.destroy();
        idle();
        if (server != null) server.shutdown();
        java.lang.reflect.Field instance = JJBHourMonitorSDK.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // the next test's clock starts again from the same time: forget this test's taps
        java.lang.reflect.Field taps = BtnUtils.class.getDeclaredField("lastClickTimes");
        taps.setAccessible(true);
        ((java.util.Map<?, ?>) taps.get(null)).clear();
    }

    /** Runs what the main looper has now (HTTP and socket replies are posted to it). */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper (timers, delayed posts). */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits up to 10 s of real time for the condition, running the main looper meanwhile. */
    public static void await(String what, BooleanSupplier condition) {
        long until = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < until) {
            idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The first event with this code not yet taken; it is taken. */
    protected JSONObject awaitEvent(String code) {
        JSONObject[] found = new JSONObject[1];
        await("event " + code + " (had " + events + ")", () -> {
            for (JSONObject e : events) {
                if (code.equals(e.getString("code"))) {
                    found[0] = e;
                    events.remove(e);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits for a showing dialog of this class. */
    protected <T extends Dialog> T awaitDialog(Class<T> type) {
        await("a showing " + type.getSimpleName(), () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return type.isInstance(d) && d.isShowing();
        });
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** A user's tap: far enough after any earlier tap that it is not taken as a double click. */
    protected static void tap(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
        idle();
    }
}
