/*
 * Uses SdkTestBase's hosted server (host, initDemand, sessionOf, pushError, sockets) to check the
 * WebSocketManager singleton's callback registry, reply routing by typeEnum, and reconnect
 * counting. The first two tests act on the socket the SDK opened for ID_CARD's session after
 * initDemand. The third test points SERVER_URL at a MockWebServer that never answers, so the
 * socket stays unopened. Tests read the package-visible callbacks and reConnectCount fields
 * directly and call disconnect to release the shared singleton.
 */
package com.work.facesdk.core.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.work.facesdk.SdkTestBase;
import com.work.facesdk.core.Bean.CommonWSBean;
import com.work.facesdk.core.Bean.MessageBean;
import com.work.facesdk.core.http.BaseUrl;
import com.work.facesdk.server.CourseSettings;

import org.junit.Test;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

public class WebSocketManagerTest extends SdkTestBase {

    /**
     * On the session's socket: a one-time callback fires once and is removed, a long one of the same type
     * keeps firing, and the reply to sendMessage(ws, cb) reaches cb by its typeEnum.
     */
    @Test
    public void callbacksAreKeptOrDroppedAndRepliesMatchedByType() throws Exception {
        // The configured notice content is what the MESSAGE reply later carries.
        host(new CourseSettings().notice("app", "school", "公告", "请按时学习"), null);
        initDemand();
        String session = server.sessionOf(ID_CARD);
        WebSocketManager ws = WebSocketManager.getInstance();

        List<String> once = new CopyOnWriteArrayList<>();
        List<String> always = new CopyOnWriteArrayList<>();
        // Both callbacks register under the ERROR name. The one-time entry is looked up later
        // under the key one_ERROR.
        ws.registerOneTimeMessageCallback(WSMessageType.ERROR.name, once::add);
        ws.registerMessageCallback(WSMessageType.ERROR.name, always::add);
        // The push is asserted to return 1 for this session before waiting for delivery.
        assertEquals(1, server.pushError(session, "5001", "first"));
        await("the first ERROR", () -> always.size() == 1);
        server.pushError(session, "5002", "second");
        await("the second ERROR", () -> always.size() == 2);
        // The one-time list is checked only after the second ERROR has arrived, so a second firing
        // would already be counted.
        assertEquals(1, once.size());
        assertTrue(once.get(0).contains("first"));
        assertTrue(always.get(1).contains("second"));
        // Reading the callbacks map directly shows that the one-time entry was removed, not just
        // ignored.
        assertFalse(ws.callbacks.containsKey("one_ERROR"));

        List<String> replies = new CopyOnWriteArrayList<>();
        MessageBean ask = new MessageBean();
        ask.setAppKey("app");
        ask.setSchoolCode("school");
        ask.setStudyInfoId(session);
        CommonWSBean frame = new CommonWSBean();
        // The reply is matched back to this send by its MESSAGE typeEnum.
        frame.typeEnum = WSMessageType.MESSAGE.name;
        frame.idCard = ID_CARD;
        frame.data = ask;
        ws.sendMessage(frame, replies::add);
        await("the MESSAGE reply", () -> !replies.isEmpty());
        JsonObject reply = JsonParser.parseString(replies.get(0)).getAsJsonObject();
        assertEquals("MESSAGE", reply.get("typeEnum").getAsString());
        // The reply's content must equal the notice text configured in host.
        assertEquals("请按时学习", reply.getAsJsonObject("data").get("content").getAsString());
    }

    /** A second socket opening cancels the first; that cancel is not a lost socket, so no reconnect is scheduled. */
    @Test
    public void replacedSocketIsNotReconnected() throws Exception {
        host(new CourseSettings(), null);
        initDemand();
        String session = server.sessionOf(ID_CARD);
        WebSocketManager ws = WebSocketManager.getInstance();
        CountDownLatch opened = new CountDownLatch(1);
        // This socket uses the same userId and studyInfoId query as the SDK's own connection, so
        // the server treats it as a replacement.
        Request second = new Request.Builder()
                .url(BaseUrl.getWebSocketUrl() + "?userId=" + ID_CARD + "&studyInfoId=" + session).build();
        // The listener is an inner instance bound to the singleton manager, so the manager's own
        // open handling runs and the override only adds the latch.
        new OkHttpClient().newWebSocket(second, ws.new ConnectionListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                super.onOpen(webSocket, response);
                opened.countDown();
            }
        });
        // A socket count of 1 for the session means the earlier socket has been closed.
        await("the second socket", () -> opened.getCount() == 0 && server.sockets(session) == 1);
        // The short sleep gives a wrongly scheduled reconnect time to show up in reConnectCount.
        Thread.sleep(300);
        assertEquals(0, ws.reConnectCount);
        // Disconnecting stops the shared singleton's socket from carrying over into other tests.
        ws.disconnect();
    }

    /** sendMessage before the first socket has opened, its connection already pooled: a reconnect try, no crash. */
    @Test
    public void sendBeforeOpenDoesNotCrash() throws Exception {
        MockWebServer silent = new MockWebServer();
        // The server accepts the connection but never answers the upgrade, so the socket never
        // opens.
        silent.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        silent.start(InetAddress.getByName("127.0.0.1"), 0);
        BaseUrl.SERVER_URL = "http://127.0.0.1:" + silent.getPort() + "/smp";
        WebSocketManager ws = WebSocketManager.getInstance();
        try {
            ws.connectWebSocket(ID_CARD, "s-1", v -> { });
            // isConnected is expected to be true once the connection is pooled, even before the
            // socket opens.
            await("the pooled connection", ws::isConnected);
            CommonWSBean frame = new CommonWSBean();
            frame.typeEnum = WSMessageType.RULE.name;
            ws.sendMessage(frame);
            // Sending on the unopened socket is expected to count one reconnect attempt instead of
            // throwing.
            assertEquals(1, ws.reConnectCount);
            // Shutting the server down breaks the held connection, which is expected to trigger a
            // second attempt.
            silent.shutdown();
            await("the held socket failing", () -> ws.reConnectCount == 2);
        } finally {
            // Cleanup runs even if an assertion fails, so the singleton and server do not leak
            // into other tests.
            ws.disconnect();
            silent.shutdown();
        }
    }
}
