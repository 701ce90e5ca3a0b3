/*
 * Two-field request envelope: everything the server needs is inside content, and timestamp travels
 * as a string, not a number.
 */
package com.work.facesdk.core.Bean;

/**
 * HTTP 请求体: {"content": hex(AES(json)), "timestamp": "..."}
 */
public class ConmmonHttpBean {

    private String content;
    private String timestamp;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
