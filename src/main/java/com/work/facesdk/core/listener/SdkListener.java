package com.work.facesdk.core.listener;

/**
 * SDK 对外回调。Codes come from SdkCode (or from the server for onfail).
 */
public interface SdkListener {

    /**
     * 成功回调
     *
     * @param isfinish true when the step is done
     * @param code     SdkCode.SUSSESSCODE1 (init done), SUSSESSCODE2 (a check passed) or
     *                 SUSSESSCODE3 (log-out done)
     * @param minute   for SUSSESSCODE1 the resume position in seconds (lastSeconds), else null
     */
    void onSuccess(Boolean isfinish, Integer code, Integer minute);

    /**
     * 校验开始
     */
    void onStarTime();

    /**
     * 失败回调
     *
     * @param code one of the String codes of SdkCode, or a code the server sent
     */
    void onfail(String code, String msg);

    /**
     * websocket 连接异常
     */
    void onConnectError();

    /**
     * check() 的结果
     *
     * @param status SdkCode.CHECK_SUCCESS, CHECK_NOT_INIT, CHECK_WS_ERROR or CHECK_NET_ERROR
     */
    void studyMonitorSDKStatus(Integer status, String msg);

    void onImgUrl();
}
