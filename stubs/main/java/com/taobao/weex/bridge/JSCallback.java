/*
 * Stand-in for the weex host's JS callback; the real one comes with the host app.
 */
package com.taobao.weex.bridge;

public interface JSCallback {

    /**
     * Answers the JS call once; the callback is released afterwards.
     */
    void invoke(Object data);

    /**
     * Answers the JS call and keeps the callback for more answers.
     */
    void invokeAndKeepAlive(Object data);
}
