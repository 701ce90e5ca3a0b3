package com.work.facesdk.core.Bean;

/**
 * 个性信息应答 (WS MESSAGE reply). data is {title, content}, or null when there is no notice.
 */
public class WebMessBean {

    private ConfigBean.DataDTO.MessagesDTO data;

    public ConfigBean.DataDTO.MessagesDTO getData() {
        return data;
    }

    public void setData(ConfigBean.DataDTO.MessagesDTO data) {
        this.data = data;
    }
}
