/*
 * Two non-final static server addresses; HourUrl extends HourImgUrl with /cipher.
 */
package com.priralio.hoursdk.http;

public class BaseUrl {

    public static String HourImgUrl = "https://prod.sdk-platform.example/smpv2";

    public static String HourUrl ="https://prod.sdk-platform.example/smpv2/cipher";
}
