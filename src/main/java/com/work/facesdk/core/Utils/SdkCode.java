package com.work.facesdk.core.Utils;

/**
 * SDK 状态码。
 * Integer codes go to SdkListener.onSuccess / studyMonitorSDKStatus, String codes to
 * SdkListener.onfail. All values are distinct.
 */
public class SdkCode {

    // ---------- onSuccess ----------
    /**
     * 初始化成功 (socket connected)
     */
    public static final Integer SUSSESSCODE1 = 200;
    /**
     * 校验成功
     */
    public static final Integer SUSSESSCODE2 = 201;
    /**
     * 退出学习成功 (log/out)
     */
    public static final Integer SUSSESSCODE3 = 202;

    // ---------- studyMonitorSDKStatus (check) ----------
    /**
     * 连接正常
     */
    public static final Integer CHECK_SUCCESS = 0;
    /**
     * 未初始化
     */
    public static final Integer CHECK_NOT_INIT = 1;
    /**
     * socket 未连接或无应答
     */
    public static final Integer CHECK_WS_ERROR = 2;
    /**
     * 校验接口请求失败
     */
    public static final Integer CHECK_NET_ERROR = 3;

    // ---------- onfail ----------
    /**
     * 接口/数据解析异常
     */
    public static final String HTTPCODE = "1001";
    /**
     * 返回数据不完整
     */
    public static final String DATA_CODE = "1002";
    /**
     * 人脸校验失败/过期
     */
    public static final String FACECODE = "1004";
    /**
     * 活体校验失败/过期
     */
    public static final String LIVINGBODY = "1005";
    /**
     * 数字校验失败/过期
     */
    public static final String NUMBERCODE = "1006";
    /**
     * 身份证校验失败/过期
     */
    public static final String CARDCODE = "1007";
    /**
     * 滑块校验失败/过期
     */
    public static final String SLIDERCODE = "1008";

    private SdkCode() {
    }
}
