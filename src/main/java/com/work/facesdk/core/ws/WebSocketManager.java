/*
 * Keeps one encrypted WebSocket to the server and routes its replies to registered callbacks on
 * the main thread. connectWebSocket builds the client once, stores an init callback and opens a
 * socket. ConnectionListener.onOpen adopts the new socket, cancels the previous one, resets the
 * retry counter and fires the init callback. Callbacks live in one shared map under
 * "websocket_init", "one_<type>" or "long_<type>" keys. onMessage decrypts each reply and
 * dispatches it by its typeEnum. Failures retry up to five times, then report CONNECT_ERROR and
 * clear every callback.
 */
package com.work.facesdk.core.ws;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.work.facesdk.core.Bean.CommonWSBean;
import com.work.facesdk.core.Bean.WSDataBean;
import com.work.facesdk.core.Utils.AESUtil;
import com.work.facesdk.core.http.BaseUrl;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class WebSocketManager {

    private final static String TAG = "WebSocketManager";
    private static WebSocketManager manager;
    /**
     * Lazily creates the shared instance. disconnect nulls it, so the next call builds a fresh
     * manager with a new main-thread handler.
     */
    public static WebSocketManager getInstance(){
        if (manager == null){
            manager = new WebSocketManager();
        }
        return manager;
    }
    private OkHttpClient client;
    private WebSocket ws;
    // 被新连接取消的旧连接，它的失败不再重连
    private WebSocket canceledWs;
    private ConnectionListener listener;
    private Handler handler;
    /**
     * Every callback is posted through this main-looper handler, so user code runs on the UI
     * thread even though OkHttp invokes the listener on its own threads.
     */
    private Handler mainHandler =  new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    /**
     * Keys carry a prefix: "one_" entries fire once and are removed, "long_" entries stay until
     * the map is cleared. put replaces any earlier callback under the same key.
     */
    public final Map<String, MessageCallback> callbacks = Collections.synchronizedMap(new HashMap<>());

    public void connectWebSocket(String userId, String studyInfoId, MessageCallback callback) {
        if (client == null){
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS) // 连接超时
                    .callTimeout(10, TimeUnit.SECONDS) // 请求超时
                    .build();
        }else {
            // Before a new socket is requested, a live old one is closed with code 1001. onOpen
            // also cancels whatever socket is still held when the new one opens.
            if (isConnected()){
                if (ws != null){
                    ws.close(1001, "重新连接，断开之前的连接");
                }
            }
        }

        // Parameters are appended as given, e.g. userId "7" and studyInfoId "42" give
        // "<base>?userId=7&studyInfoId=42".
        String url = String.format("%s?userId=%s&studyInfoId=%s", BaseUrl.getWebSocketUrl(), userId, studyInfoId);
        Log.i(TAG ,"服务器连接地址:"+url);
        Request request = new Request.Builder()
                .url(url)
                .build();
        listener = new ConnectionListener();
        handler = mainHandler;

        // Fired once from onOpen with "success", then removed. It is not removed if no handler was
        // available to post it.
        this.addCallback("websocket_init", callback);

        client.newWebSocket(request, listener);
    }

    public boolean isConnected(){
        if (client == null){
            return false;
        }else {
            // Treats any pooled connection held by the client as "connected". It does not inspect
            // the WebSocket itself.
            return client.connectionPool().connectionCount() != 0;
        }
    }

    public void registerMessageCallback(String type, MessageCallback callback) {
        if (callback == null){
            return;
        }
        if (type == null || type.isEmpty()){
            return;
        }
        this.addCallback(String.format("long_%s",type), callback);
    }

    public void registerOneTimeMessageCallback(String type, MessageCallback callback) {
        if (callback == null){
            return;
        }
        if (type == null || type.isEmpty()){
            return;
        }
       this.addCallback(String.format("one_%s",type), callback);
    }

    public void sendMessage(CommonWSBean wsBean) {
        this.sendMessage(wsBean,null);
    }

    public void sendMessage(CommonWSBean wsBean, MessageCallback callback) {

        // More than 180000 ms (3 × 60 × 1000) since the last open or received message means the
        // session is stale. The message is dropped and the reconnect path runs instead. sleepTime
        // starts at 0, so every send before the first open takes this path.
        if(checkSleepTime()){
            this.checkConnectionError(this.ws,null);
            return;
        }

        // 发送消息到服务器
        if (callback != null){
            // A reply whose typeEnum matches this bean's typeEnum triggers the callback once.
            this.addCallback(String.format("one_%s",wsBean.typeEnum), callback);
        }

        // 客户端 发出去加密
        String json = gson.toJson(wsBean);
        Log.i(TAG, json);
        String enStr = AESUtil.encrypt(json);
        Log.i("websocket_jjb_en",String.valueOf(enStr));
        // When encryption returns null, a fixed error string is sent in place of the payload.
        if (enStr!=null){
            this.ws.send(enStr);
        }else{
            this.ws.send("客户端加解密错误");
        }
    }

    private boolean checkSleepTime(){
        return System.currentTimeMillis() - this.sleepTime > 3 * 60 * 1000;
    }

    public void disconnect() {
        if (ws != null){
            ws.close(1000, "正常关闭");
            ws = null;
        }
        listener = null;
        mainHandler = null;
        client = null;
        manager = null;
    }

    private void addCallback(String type, MessageCallback callback){
        callbacks.put(type, callback);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // 自动重连机制：连接失败后延迟重试，并限制重连次数

    // 记录重连次数
    int reConnectCount = 0;
    // 限制重连次数 默认5次
    final int MAX_RECONNECT_COUNT = 5;
    private void checkConnectionError(WebSocket webSocket, Response response){
        // The stale socket is closed first, so the retry does not leave a second open connection.
        if(webSocket != null && getInstance().isConnected()){
            webSocket.close(1000, "连接已断开");
        }
        // 错误重连
        synchronized (this) {
            // Example: five failures in a row schedule five retries. The sixth failure reports
            // CONNECT_ERROR. onOpen resets the count to 0, so only consecutive failures add up.
            if (this.reConnectCount < this.MAX_RECONNECT_COUNT) {
                this.reConnectCount++;
                this.reConnect();
            }else{
                Log.i(TAG, "websocket error:"+gson.toJson(response));
                // The error listener is looked up before the map is cleared. Afterwards even
                // long-lived registrations must be made again.
                MessageCallback callback = callbacks.get(String.format("long_%s", WSMessageType.CONNECT_ERROR.name));
                if(callback!=null && handler!=null){
                    handler.post(() -> callback.callback("连接已断开"));
                }
                // 清空回调列表
                callbacks.clear();
            }
        }
    }


    private void reConnect(){
        // A retry needs a socket that opened earlier, because it reuses that socket's request
        // (same URL and query).
        if (client != null && ws != null && listener != null) {
            System.out.println("WebSocket reConnection.");
            handler.postDelayed(() -> {
                try {
                    // Fields are read again when the delayed task runs. If disconnect cleared them
                    // during the 2 s wait, the task does nothing.
                    OkHttpClient okHttpClient = client;
                    WebSocket webSocket = ws;
                    if (okHttpClient != null && webSocket != null && listener != null) {
                        okHttpClient.newWebSocket(webSocket.request(), listener);
                    }
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            }, 2000); // 2秒后执行
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////


    /////////////////////////////////////////////////////////////////////////////////////////////
    // ------- 监听到消息事件 -------

    // 记录用户保留时间（超过一定时间无操作，将会被踢）
    long sleepTime = 0;
    class ConnectionListener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);
            // Cancelling the previous socket keeps one live connection, so its later events do not
            // mix with the new one. The failure the cancel reports does not start a reconnect.
            if(ws != null){
                // 取消旧连接，有一条新的连接代替
                canceledWs = ws;
                ws.cancel();
            }
            // From here on, sendMessage and reConnect use this socket.
            ws = webSocket; // 接受最新的连接
            // 记录睡眠注销
            sleepTime = System.currentTimeMillis();
            System.out.println("WebSocket connection opened.");
            // 清空检测
            reConnectCount = 0;
            // 初始化回调
            MessageCallback callback = callbacks.get("websocket_init");// 提示连接成功
            if(callback!=null && handler!=null){
                handler.post(() -> callback.callback("success"));
                callbacks.remove("websocket_init");
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            Log.i(TAG, "从服务端返回你发的消息: " + text);
          // 客户端解密
          String destr = AESUtil.decrypt(text);
          if(destr!=null){
                text = destr;
            }
          Log.i(TAG, "解密出来的数据: "+text);

          // 记录睡眠注销
          sleepTime = System.currentTimeMillis();
          if (text != null){
              try {
                  String message = text;
                  // Malformed JSON throws and is caught below, so one bad message skips only its
                  // own dispatch.
                  WSDataBean bean = gson.fromJson(text, WSDataBean.class);
                  String oneKey = String.format("one_%s", bean.typeEnum);
                  // When both a one-time and a long-lived callback exist for a type, both receive
                  // the message, the one-time one first.
                  MessageCallback callback = callbacks.get(oneKey);
                  if(callback!=null && handler!=null){
                      // 分发回调
                      handler.post(() -> callback.callback(message));
                      // 清空该回调
                      callbacks.remove(oneKey);
                  }
                  MessageCallback longCallback = callbacks.get(String.format("long_%s", bean.typeEnum));
                  if(longCallback!=null && handler!=null){
                      // 分发回调
                      handler.post(() -> longCallback.callback(message));
                  }
              } catch (Exception e) {
                  e.printStackTrace();
              }
          }
        }

      @Override
      public void onClosing(WebSocket webSocket, int code, String reason) {
          Log.i(TAG, "WebSocket is closing: " + code+" -- reason:"+reason);
      }

      @Override
      public void onClosed(WebSocket webSocket, int code, String reason) {
          System.out.println("WebSocket closed: " + code+" -- reason:"+reason);
      }

      @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            System.err.println("WebSocket failure: " + t.getMessage());
            // The failure caused by cancelling a replaced socket in onOpen is ignored, so it
            // neither counts as a retry nor starts one.
            if (webSocket == canceledWs){
                return;
            }
            checkConnectionError(webSocket,response);
        }

    }
    /////////////////////////////////////////////////////////////////////////////////////////////
}
