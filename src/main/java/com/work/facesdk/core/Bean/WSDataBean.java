package com.work.facesdk.core.Bean;

/**
 * websocket 服务端消息，只取 typeEnum 用来分发回调。
 */
public class WSDataBean {

    public String typeEnum;
}
