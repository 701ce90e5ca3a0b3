package com.work.facesdk.core.Bean;

/**
 * websocket 客户端消息: {typeEnum, idCard, data}. typeEnum is the name of a WSMessageType; data is
 * serialised by its runtime type.
 */
public class CommonWSBean {

    public String typeEnum;
    public String idCard;
    public Object data;
}
