package com.work.facesdk.core.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.work.facesdk.SdkTestBase.await;

import android.app.Activity;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.work.facesdk.core.Utils.AESUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    private final MockWebServer server = new MockWebServer();
    private final List<String> results = new CopyOnWriteArrayList<>();
    private final OnResponseListener listener = new OnResponseListener() {
        @Override
        public void onSuccess(String message) {
            results.add((onMain() ? "main " : "other ") + "ok " + message);
        }

        @Override
        public void onError(String error) {
            results.add((onMain() ? "main " : "other ") + "error " + error);
        }
    };
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server.start();
        BaseUrl.SERVER_URL = server.url("/smp").toString();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static boolean onMain() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private String post(String json) {
        results.clear();
        HttpUtils.postRequest(activity, "noLoding", "/sdk/newversions/faces/check", json, true, listener);
        await("a listener call", () -> !results.isEmpty());
        return results.get(0);
    }

    /** The request is {content: hex(AES(json)), timestamp} at SERVER_URL/cipher/…; the reply's data reaches the listener decrypted, on the main thread. */
    @Test
    public void postWrapsTheRequestAndUnwrapsTheReply() throws Exception {
        server.enqueue(new MockResponse().setBody(
                "{\"success\":true,\"data\":\"" + AESUtil.encrypt("{\"success\":true,\"data\":\"true\"}") + "\"}"));
        assertEquals("main ok {\"success\":true,\"data\":\"true\"}", post("{\"idCard\":\"42\"}"));

        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        assertEquals("/smp/cipher/sdk/newversions/faces/check", request.getPath());
        JsonObject body = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
        assertEquals("{\"idCard\":\"42\"}", AESUtil.decrypt(body.get("content").getAsString()));
        assertTrue(body.get("timestamp").getAsString().matches("\\d+"));
    }

    /** A non-200 reply and an outer success:false both end in onError (the latter with the raw body). */
    @Test
    public void failedRepliesEndInOnError() {
        server.enqueue(new MockResponse().setResponseCode(500).setBody("boom"));
        String result = post("{}");
        assertTrue(result, result.startsWith("main error ") && result.contains("请求服务超时"));

        String refused = "{\"success\":false,\"data\":null}";
        server.enqueue(new MockResponse().setBody(refused));
        assertEquals("main error " + refused, post("{}"));
    }

    /** ThreadUtils: doInBackground runs on an IO thread, onSuccess on the main looper with its result. */
    @Test
    public void ioTaskAnswersOnTheMainThread() {
        Thread main = Thread.currentThread();
        List<Object> seen = new CopyOnWriteArrayList<>();
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Thread>() {
            @Override
            public Thread doInBackground() {
                return Thread.currentThread();
            }

            @Override
            public void onSuccess(Thread worker) {
                seen.add(worker);
                seen.add(Thread.currentThread());
            }
        });
        await("onSuccess", () -> !seen.isEmpty());
        assertNotNull(seen.get(0));
        assertNotEquals(main, seen.get(0));
        assertEquals(main, seen.get(1));
    }
}
