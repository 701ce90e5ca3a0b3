/*
 * Carries the outcome fields shared by replies; ConfigBeanV3 and ValidateModel extend it and add
 * their own data beside these three.
 */
package com.work.facesdk.core.Bean;

/**
 * 通用应答: success, errCode, errMessage (e.g. the WS ERROR push).
 */
public class BaseResponseModel {

    /**
     * Boxed, so an absent flag stays null, and unboxing it to a boolean then throws.
     */
    private Boolean success;
    private String errCode;
    private String errMessage;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getErrMessage() {
        return errMessage;
    }

    public void setErrMessage(String errMessage) {
        this.errMessage = errMessage;
    }
}
