/*
 * Runs HttpUtils and ThreadUtils against a MockWebServer whose /smp URL replaces the static
 * BaseUrl.SERVER_URL before each test. A shared listener records each callback and tags it with
 * whether it ran on the main looper. The post and upload helpers clear the results, start one
 * request and wait with SdkTestBase.await. The tests cover the encrypted request envelope and
 * decrypted replies, two overlapping posts, a post without a listener, error paths for post and
 * upload, GET parameter encoding, and the thread hop in ThreadUtils.
 */
package com.work.facesdk.core.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Thread-safe, because callbacks may be added from a worker thread while the test thread reads
     * the list.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private final OnResponseListener listener = new OnResponseListener() {
        @Override
        public void onSuccess(String message) {
            // The main or other prefix makes any callback delivered off the main thread fail the
            // string comparisons.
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
        // SERVER_URL is static, so each test overwrites it with its own server. Request paths
        // therefore start with /smp.
        BaseUrl.SERVER_URL = server.url("/smp").toString();
        // A real activity is passed to every HttpUtils call that takes a context.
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
        // The string and boolean arguments are passed exactly as the SDK's own callers pass them.
        HttpUtils.postRequest(activity, "noLoding", "/sdk/newversions/faces/check", json, true, listener);
        await("a listener call", () -> !results.isEmpty());
        // Only the first callback is returned. The test expects exactly one per request.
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
        // The full path is the /smp base, then /cipher, then the endpoint path.
        assertEquals("/smp/cipher/sdk/newversions/faces/check", request.getPath());
        JsonObject body = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
        assertEquals("{\"idCard\":\"42\"}", AESUtil.decrypt(body.get("content").getAsString()));
        // The timestamp must be all digits.
        assertTrue(body.get("timestamp").getAsString().matches("\\d+"));
        // No log line may contain the plaintext request field or the decrypted reply. This keeps
        // readable payloads out of the log.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, String.valueOf(item.msg).contains("idCard") || String.valueOf(item.msg).contains("\"data\":\"true\""));
        }
    }

    /** Two posts in flight (the second made before the first task writes) each send their own body and get their own reply. */
    @Test
    public void overlappingPostsKeepTheirOwnBodyAndReply() {
        // The dispatcher echoes each request's encrypted content back as its data. Each reply
        // therefore decrypts to its own request body, and any mix-up between the two requests
        // shows as a swapped or duplicated value.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String content = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject().get("content").getAsString();
                return new MockResponse().setBody("{\"success\":true,\"data\":\"" + content + "\"}");
            }
        });
        CountDownLatch bothMade = new CountDownLatch(1);
        PrintStream before = ShadowLog.stream;
        // This replacement log stream holds every write from a non-main thread, for up to 2 s,
        // until the latch opens. As a result, the first post's background work cannot get past its
        // logging before the second post has been made.
        ShadowLog.stream = new PrintStream(new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                try {
                    if (!onMain()) bothMade.await(2, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
        });
        try {
            HttpUtils.postRequest(activity, "noLoding", "/sdk/newversions/faces/check", "{\"n\":1}", true, listener);
            HttpUtils.postRequest(activity, "noLoding", "/sdk/newversions/faces/check", "{\"n\":2}", true, listener);
        } finally {
            // The finally block releases the latch and restores the log stream even if a post
            // throws, so later tests log normally.
            bothMade.countDown();
            ShadowLog.stream = before;
        }
        await("two listener calls", () -> results.size() == 2);
        List<String> got = new ArrayList<>(results);
        // The two replies can arrive in either order, so they are sorted before comparison.
        Collections.sort(got);
        assertEquals(Arrays.asList("main ok {\"n\":1}", "main ok {\"n\":2}"), got);
    }

    /** A post without a listener sends nothing and leaves later posts working. */
    @Test
    public void postWithoutListenerStaysQuiet() {
        HttpUtils.postRequest(activity, "noLoding", "/sdk/newversions/faces/check", "{}", true, null);
        // The 500 response is queued after the listener-less post. The request count of 1 at the
        // end shows that only the second post reached the server.
        server.enqueue(new MockResponse().setResponseCode(500));
        assertTrue(post("{}").startsWith("main error "));
        assertEquals(1, server.getRequestCount());
    }

    /** A non-200 reply and an outer success:false both end in onError (the latter with the raw body). */
    @Test
    public void failedRepliesEndInOnError() {
        server.enqueue(new MockResponse().setResponseCode(500).setBody("boom"));
        String result = post("{}");
        // A non-200 reply is mapped to HttpUtils' own fixed error text, not to the body.
        assertTrue(result, result.startsWith("main error ") && result.contains("请求服务超时"));

        String refused = "{\"success\":false,\"data\":null}";
        server.enqueue(new MockResponse().setBody(refused));
        // An outer success:false passes the raw, still-wrapped body to onError.
        assertEquals("main error " + refused, post("{}"));
    }

    private List<String> upload(File file) {
        results.clear();
        // The type string and charset are passed as the SDK's callers pass them.
        HttpUtils.PostFile("NOFACE", activity, "/sdk/newversions/files/upload", file, "utf-8", listener);
        // This waits for a main-thread entry in particular. An off-main entry would still sit in
        // the list and fail the equality checks.
        await("a main-thread call", () -> results.stream().anyMatch(r -> r.startsWith("main")));
        return new ArrayList<>(results);
    }

    /** A failed upload (non-200, or no server) answers once with onError, never with an earlier reply. */
    @Test
    public void failedUploadsAnswerOnceWithOnError() throws Exception {
        File file = File.createTempFile("face", ".png");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        // A first successful upload lets the later cases prove that an earlier reply is not handed
        // back again.
        server.enqueue(new MockResponse().setBody("first"));
        assertEquals(Arrays.asList("main ok first"), upload(file));
        server.enqueue(new MockResponse().setResponseCode(500));
        assertEquals(Arrays.asList("main error 文件上传出错"), upload(file));
        // With the server down, the upload connection fails outright instead of getting a status
        // code.
        server.shutdown();
        assertEquals(Arrays.asList("main error 文件上传出错"), upload(file));
    }

    /** getRequest sends a GET with encoded values and always answers: reply, non-200, empty parameters. */
    @Test
    public void getSendsEncodedParametersAndAlwaysAnswers() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"data\":\"" + AESUtil.encrypt("done") + "\"}"));
        server.enqueue(new MockResponse().setResponseCode(500));
        Map<String, String> params = new HashMap<>();
        // A space, an ampersand, an equals sign and non-ASCII text must all be encoded so the
        // value comes back as one parameter.
        params.put("name", "张 三&a=b");
        HttpUtils.getRequest(server.url("/q").toString(), params, "utf-8", listener);
        // The request is taken before the next call, so it is the first GET.
        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("GET", request.getMethod());
        assertEquals("张 三&a=b", request.getRequestUrl().queryParameter("name"));
        HttpUtils.getRequest(server.url("/q").toString(), params, "utf-8", listener);
        // Empty parameters are expected to produce onError.
        HttpUtils.getRequest(server.url("/q").toString(), new HashMap<>(), "utf-8", listener);
        // The results are checked without waiting, so each getRequest is expected to have answered
        // by the time it returns.
        assertEquals(3, results.size());
        assertEquals("main ok done", results.get(0));
        assertTrue(results.toString(), results.get(1).startsWith("main error ") && results.get(2).startsWith("main error "));
    }

    /** ThreadUtils: doInBackground runs on an IO thread, onSuccess on the main looper with its result. */
    @Test
    public void ioTaskAnswersOnTheMainThread() {
        Thread main = Thread.currentThread();
        List<Object> seen = new CopyOnWriteArrayList<>();
        // The task returns its own worker thread so onSuccess can compare it with the thread it
        // runs on.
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
        // Under Robolectric the test thread is the main looper's thread, so onSuccess must run on
        // it.
        assertEquals(main, seen.get(1));
    }
}
