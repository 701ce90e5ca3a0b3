package com.work.facesdk.core.ws;

/**
 * websocket 消息类型 (the wire typeEnum). name holds the constant's own name.
 */
public enum WSMessageType {
    RULE("RULE"),// 规则校验
    REPORT("REPORT"),// 上报校验结果
    MESSAGE("MESSAGE"),// 个性信息
    NOTICE("NOTICE"),// 服务端推送校验
    ERROR("ERROR"),// 错误
    CHECK_CONNECT("CHECK_CONNECT"),// 连接校验
    CONNECT_ERROR("CONNECT_ERROR");// 连接断开

    public final String name;

    WSMessageType(String name) {
        this.name = name;
    }
}
