package com.work.facesdk.core.Bean;

/**
 * HTTP 外层应答: {"success": true, "data": hex(AES(inner))}; for the upload {"success": true,
 * "data": "<faceUrl>"} in plain text.
 */
public class CommonBean {

    /**
     * Primitive: a reply without success reads as false.
     */
    private boolean success;
    private String data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
