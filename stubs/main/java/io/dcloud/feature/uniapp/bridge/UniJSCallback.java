/*
 * Stand-in for the uni-app host's JS callback; the real one comes with the host app.
 */
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {

    /**
     * Answers the JS call once; the callback is released afterwards.
     */
    void invoke(Object data);

    /**
     * Answers the JS call and keeps the callback for more answers.
     */
    void invokeAndKeepAlive(Object data);
}
