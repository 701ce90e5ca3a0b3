/*
 * String constants holding relative server paths, each beginning with /sdk/newversions and
 * carrying no scheme or host. They fall into groups: study-info records (status check, report,
 * other-device check, log out), face collection, matching and checking, the living-body token and
 * callback, messages, and file upload.
 */
package com.priralio.hoursdk.http;

public class SdkInterfaceUrl {

     /**
      * Four other paths in this class extend this one, and five share the /faces prefix instead.
      */
     public final static String STUDYINFOS = "/sdk/newversions/studyinfos";   //登录id

     public final static String CHECK_VALIDATE_INFO = "/sdk/newversions/studyinfos/check-validate-info";   //验证项目状态，权限（计算时长 刷新录制）
     public final static String VALIDATE_REPORT = "/sdk/newversions/studyinfos/validate-report";  //上报项目状态，学习信息，刷新录制视频地址
     public final static String OTHER_CHECK = "/sdk/newversions/studyinfos/course-on-other/check";   //检查是否在其他设备
     public final static String FACE_COLLECTION = "/sdk/newversions/faces/collection";   //人脸上传
     public final static String FACES_MATCH = "/sdk/newversions/faces/match";   //人脸验证
     public final static String FACES_CHECK = "/sdk/newversions/faces/check";   //校验人脸，用户信息的
     public final static String MESSAGE = "/sdk/newversions/messages";   //服务器消息
     public final static String LOG_OUT = "/sdk/newversions/studyinfos/log/out";   //退出
     public final static String MOBILE_TOKEN = "/sdk/newversions/faces/living-body/mobile/token";   //活体获取私钥
     public final static String LIVE_CALLBACK = "/sdk/newversions/faces/living-body/callback";   //活体认证返回
     public final static String FILES_UPLOAD = "/sdk/newversions/files/upload";   //文件上传

}
