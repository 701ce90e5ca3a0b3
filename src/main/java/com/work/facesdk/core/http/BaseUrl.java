/*
 * Holds the server base addresses and builds request URLs from SERVER_URL. It is public and
 * non-final, so each getter reflects its value at call time: JSON calls get the cipher path
 * appended, uploads use it unchanged, and the socket URL swaps the scheme.
 */
package com.work.facesdk.core.http;

/**
 *
 * Http请求接口基类。
 */
public class BaseUrl {

    private static final String HOUR_URL = "/cipher";

    //文件上传路径
    public static String HourImgUrl  = "http://10.43.250.65/smp";
    public static String HourUrl = "http://10.43.250.65/smp/cipher";
    public static String SERVER_URL = "https://api.example/smp";

    public static final String WEBSOCKET_URL = "/concept-websocket/socket/user";

    /**
     * 业务BaseUrl
     */
    public static String getHourUrl() {
        return String.format("%s%s", SERVER_URL, HOUR_URL);
    }

    public static String getWebSocketUrl() {
        return SERVER_URL.replaceFirst("http", "ws") + WEBSOCKET_URL;
    }

    /**
     * 文件上传BaseUrl
     */
    public static String getHourImgUrl(){
        return String.format("%s", SERVER_URL);
    }

    private static boolean isUniApp = false;

    public static void isUniApp() {
        isUniApp = true;
    }
}
