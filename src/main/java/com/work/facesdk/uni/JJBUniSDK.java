/*
 * Exposes the face-monitoring SDK to uni-app JavaScript as a module and relays the SDK's results
 * back to script. init keeps the script callback in a static field, checks four runtime
 * permissions and starts the core SDK with this module as its listener. The remaining JS methods
 * forward directly to the shared JJBHourMonitorSDK instance. Each listener method builds a
 * JSONObject with a "code" and an "errMessage" and sends it with invokeAndKeepAlive, so one
 * callback receives many events. destroy drops the callback, so later events are discarded.
 */
package com.work.facesdk.uni;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.bugly.crashreport.CrashReport;
import com.work.facesdk.core.JJBHourMonitorSDK;
import com.work.facesdk.core.Utils.SdkCode;
import com.work.facesdk.core.listener.SdkListener;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.Map;
import java.util.Objects;

public class JJBUniSDK extends UniModule implements SdkListener {

    /**
     * Static, so it is shared by every module instance. The latest init call decides which script
     * callback receives events.
     */
    private static UniJSCallback jsCallback;
    // 必须的权限
    private static final String[] NEEDED_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    // 创建 异步回调 ， keepAlive多次响应，无keepAlive 单次回调
    @UniJSMethod(uiThread = false)
    public void init(String content, UniJSCallback callback) {
        CrashReport.initCrashReport(mUniSDKInstance.getContext());
        jsCallback = callback;
        Log.i("JJBSDK","native init function");
        Activity activity = null;
        // With a non-Activity context nothing runs and the callback is never invoked.
        if (mUniSDKInstance.getContext() instanceof Activity) {
            activity = (Activity) mUniSDKInstance.getContext();
            if(checkPermissions(activity)){
                // content must be a JSON object. Its fields become the map handed to the core SDK.
                Map map = JSON.parseObject(content, Map.class);
                Log.i("JJBSDK",content);
                Log.i("JJBSDK","native init begin");
                JJBHourMonitorSDK.getInstance().init(map,activity,this);
            }else {
                // The request uses code 0, and failure is reported at once rather than after the
                // user answers. Nothing in this method retries init, so script must call init
                // again once permission is granted.
                ActivityCompat.requestPermissions(activity, NEEDED_PERMISSIONS, 0);
                JSONObject object = new JSONObject();
                object.put("code","onfail");
                object.put("errMessage","请求服务超时");
                callback.invokeAndKeepAlive(object);
                final Activity finalActivity = activity;
                // init runs off the UI thread (uiThread = false), so the Toast is posted to the
                // Activity's UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(finalActivity,"权限获取失败",Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

    }

    // 重新开启任务
    @UniJSMethod(uiThread = false)
    public boolean restart(){
        return JJBHourMonitorSDK.getInstance().restart();
    }

    // 校验项目
    @UniJSMethod(uiThread = false)
    public static void check(){
        JJBHourMonitorSDK.getInstance().check();
    }

    // 提交打开支付页面 和调过支付页面的时间
    @UniJSMethod(uiThread = false)
    public void commitPayTime(Integer openTime, Integer skipTime){
        JJBHourMonitorSDK.getInstance().commitPayTime(openTime,skipTime);
    }

    // 直播集成 生命周期方法1(开始播放)
    @UniJSMethod(uiThread = false)
    public void starLivePlay(){
        JJBHourMonitorSDK.getInstance().starLivePlay();
    }

    // 直播集成 生命周期方法2（结束播放）
    @UniJSMethod(uiThread = false)
    @Deprecated
    public void endPlay(int state){
        JJBHourMonitorSDK.getInstance().endPlay(state);
    }

    // 关闭并销毁
    @UniJSMethod(uiThread = false)
    public void destroy() {
        JJBHourMonitorSDK.getInstance().destroy();
        jsCallback = null;
    }

    private boolean checkPermissions(Activity activity) {
        boolean result = true;
        for (String permission : NEEDED_PERMISSIONS) {
            // The &= keeps checking all four permissions. A single denied one makes the result
            // false.
            result &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        return result;
    }

    /**
     * sdk 成功回调
     * @param code
     */
    @Override
    public void onSuccess(Boolean isfinish,  Integer code ,Integer minute) {
        Log.i("JJBSDK-result","onSuccess:" + code);
        JSONObject object = new JSONObject();
        object.put("code","onSuccess");
        // Objects.equals also covers a null code, which falls through to the generic "成功" message.
        // Only the init-success code adds the minute value, under the key "lastSeconds".
        if (Objects.equals(code, SdkCode.SUSSESSCODE1)){
            object.put("errMessage","初始化成功");
            object.put("lastSeconds",minute);
        }else if (Objects.equals(code, SdkCode.SUSSESSCODE2)){
            object.put("errMessage","校验成功");
        }else {
            object.put("errMessage","成功");
        }
        // The null check covers events that arrive after destroy or before init.
        if (jsCallback != null){
            jsCallback.invokeAndKeepAlive(object);
        }
    }

    /**
     * 校验开始
     */
    @Override
    public void onStarTime() {
        JSONObject object = new JSONObject();
        object.put("code","onstar");
        object.put("errMessage","校验开始");
        if (jsCallback != null){
            jsCallback.invokeAndKeepAlive(object);
        }
    }

    /**
     * 失败回调，code 为错误码
     */
    @Override
    public void onfail(String code, String msg) {
        Log.i("JJBSDK-result","onError:" + code+"----"+msg);
        JSONObject object = new JSONObject();
        object.put("code","onfail");
        object.put("errMessage",msg);
        if (jsCallback != null){
            jsCallback.invokeAndKeepAlive(object);
        }
    }

    /**
     * websocket 异常
     */
    @Override
    public void onConnectError() {
        JSONObject object = new JSONObject();
        object.put("code","connectError");
        object.put("errMessage","连接异常，请重新初始化");
        if (jsCallback != null){
            jsCallback.invokeAndKeepAlive(object);
        }
    }

    @Override
    public void studyMonitorSDKStatus(Integer status, String msg) {
        JSONObject object = new JSONObject();
        object.put("code","studyMonitorSDKStatus");
        // Unlike the other events, this one carries the SDK's numeric status next to the message.
        object.put("status",status);
        object.put("errMessage",msg);
        if (jsCallback != null){
            jsCallback.invokeAndKeepAlive(object);
        }
    }

    @Override
    public void onImgUrl() {

    }
}
