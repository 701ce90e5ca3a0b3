package com.work.facesdk.core.ws;

/**
 * websocket 消息回调, called on the main thread with the decrypted message.
 */
public interface MessageCallback {
    void callback(String message);
}
