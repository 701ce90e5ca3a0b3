/*
 * Sends GET requests, JSON POST requests and multipart file uploads over HttpURLConnection, and
 * reports each outcome to a listener as a string. getRequest does its network work on the caller's
 * thread. postRequest and PostFile hand the network work to a ThreadUtils IO task, whose onSuccess
 * turns the raw reply into a listener call. PostFile first loads the whole file into memory and
 * then passes the bytes to sendFileData. For "FACE" requests, postRequest and PostFile share one
 * static progress dialog; it is built and shown inside runOnUiThread and dismissed when the reply
 * is handled. Failures reach the listener as text, either an exception's toString or a fixed
 * message.
 */
package com.priralio.hoursdk.http;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.priralio.hoursdk.Bean.CommonBean;
import com.priralio.hoursdk.Bean.ConmmonHttpBean;
import com.priralio.hoursdk.Utils.AESUtil;
import com.priralio.hoursdk.wight.mmLoding;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Static HTTP helpers. JSON replies are a CommonBean whose data field is AES-decrypted before it
 * reaches the listener. File uploads and the "imgFile" type pass the raw text instead. Each
 * background call keeps its own request body and reply.
 */
public class HttpUtils {

    /**
     * Shared by postRequest, PostFile and sendFileData, so it refers to at most one dialog at a
     * time. It is assigned and shown only inside runOnUiThread runnables, and sendFileData's
     * onSuccess sets it back to null.
     */
    private static mmLoding loding;

    /**
     * Reads the whole reply in chunks of up to 1024 bytes and decodes it as UTF-8. Unless type is
     * "imgFile", the reply is parsed as a CommonBean and only its decrypted data reaches the
     * listener; the bean's success flag is not consulted here. getRequest passes "http", so it
     * always takes the decrypting branch. If the stream is null, the listener is not called at
     * all.
     */
    private static void onSuccess(String type, OnResponseListener onResponseListener, HttpURLConnection con)
            throws IOException {
        // 获取响应的输入流对象
        InputStream is = con.getInputStream();
        // 创建字节输出流对象
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 定义读取的长度
        int len = 0;
        // 定义缓冲区
        byte buffer[] = new byte[1024];
        // 按照缓冲区的大小，循环读取
        if (is != null) {
            while ((len = is.read(buffer)) != -1) {
                // 根据读取的长度写入到os对象中
                baos.write(buffer, 0, len);
            }
            is.close();
            // 返回结果
            final String result = new String(baos.toByteArray(), "UTF-8");
            if (!"imgFile".equals(type)) {
                CommonBean bean = JSON.parseObject(result, CommonBean.class);
                onResponseListener.onSuccess(AESUtil.decrypt(bean.getData()));
            } else {
                onResponseListener.onSuccess(result);
            }
        }
    }

    /**
     * Values are URL-encoded (UTF-8); keys are appended as given. Nothing is sent when params is
     * null or empty or the listener is null; empty params and a non-200 status end in onError.
     */
    public static void getRequest(String url, Map<String, String> params, String encode, OnResponseListener onResponseListener) {
        // 定义一个StringBuffer对象进行拼接请求路径
        StringBuffer sb = new StringBuffer(url);
        // 询问
        sb.append("?");
        // 判断map中是否含有值
        if (params != null && !params.isEmpty()) {
            // 不为空,拼装参数
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Keys are appended unencoded. Example: {name="a b", id="7"} gives
                // url?name=a%20b&id=7 once the trailing & is removed, with pairs in the map's
                // iteration order.
                sb.append(entry.getKey()).append("=").append(Uri.encode(entry.getValue()));
                // 拼接&特殊符号
                sb.append("&");
            }
            // 删除最后的&特殊符号
            sb.deleteCharAt(sb.length() - 1);
            // 判断接口回调是否为空
            if (onResponseListener != null) {
                // Everything below runs synchronously on the calling thread, so any listener call
                // happens before getRequest returns.
                HttpURLConnection con = null;
                try {
                    // 访问网络url地址
                    URL u = new URL(sb.toString());
                    // 建立连接
                    con = (HttpURLConnection) u.openConnection();
                    // 设置请求参数
                    con.setRequestMethod("GET");
                    // 3000 ms covers connecting only; no read timeout is set here.
                    con.setConnectTimeout(3000);
                    con.setDoInput(true);
                    // 判断是否访问成功
                    if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // 访问成功回调
                        onSuccess("http", onResponseListener, con);
                    } else {
                        // Every non-200 status maps to this one fixed text.
                        onError(onResponseListener, new Exception("SDK监管平台：请求服务超时."));
                    }
                } catch (Exception e) {
                    // 出现异常，访问失败回调
                    e.printStackTrace();
                    // An exception thrown by the listener's own onSuccess, or by parsing the
                    // reply, also lands here, so one request can reach both callbacks.
                    onError(onResponseListener, e);
                } finally {
                    if (con != null) {
                        // Runs on every path once a connection object exists, including after a
                        // listener exception.
                        con.disconnect();
                    }
                }
            }
        } else if (onResponseListener != null) {
            // Null params take this branch too, not only an empty map.
            onResponseListener.onError("请求参数为空");
        }
    }

    /**
     * With encrypt true, params is AES-encrypted into a ConmmonHttpBean with a millisecond
     * timestamp; with false, params is sent as the raw body. A "FACE" request shows a
     * non-cancelable dialog until the response arrives.
     */
    public static void postRequest(Activity activity, final String loadingType, final String url, final String params, final boolean encrypt, final OnResponseListener listener) {
        // Filled only when encrypt is true; the body chosen at the write step reads the same flag.
        final ConmmonHttpBean conmmonHttpBean = new ConmmonHttpBean();
        if (encrypt) {
            // String concatenation turns the long millisecond value into decimal text.
            conmmonHttpBean.setContent(AESUtil.encrypt(params));   //加密
            conmmonHttpBean.setTimestamp(System.currentTimeMillis() + "");
        }

        // Posted to the UI thread, so when postRequest is called from another thread, the dialog
        // may appear after the background task has already started.
        if ("FACE".equals(loadingType)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loding == null) {
                        loding = new mmLoding.Builder(activity)
                                .setCancelable(false)
                                .setShowMessage(loadingType.equals("FACE"))
                                .setMessage("人脸照片验证中，请稍等")
                                .setCancelOutside(false)
                                .create();
                    } else {
                        // An existing dialog, possibly still showing for an earlier request, is
                        // dismissed and replaced, so the field refers only to the newest one.
                        loding.dismiss();
                        loding = new mmLoding.Builder(activity)
                                .setCancelable(false)
                                .setShowMessage(loadingType.equals("FACE"))
                                .setMessage("人脸照片验证中，请稍等")
                                .setCancelOutside(false)
                                .create();
                    }
                    loding.show();
                }
            });

        }
        // doInBackground hands either the raw reply or "" to onSuccess; the listener is called
        // only from onSuccess, never from the background step.
        ThreadUtils.SimpleTask<String> task = new ThreadUtils.SimpleTask<String>() {
            @Override
            public String doInBackground() throws Throwable {
                // An empty string marks failure for the task's onSuccess below. With a null
                // listener nothing is sent.
                String httpData = "";
                if (listener != null) {
                    HttpURLConnection con = null;
                    try {
                        // 访问网络url地址
                        URL u = new URL(url);
                        // 建立连接
                        con = (HttpURLConnection) u.openConnection();
                        // 设置请求参数
                        con.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                        con.setRequestMethod("POST");
                        // 30 s to connect here, against 3 s in getRequest.
                        con.setConnectTimeout(30000);
                        con.setUseCaches(false);
                        con.setDoOutput(true);
                        con.setDoInput(true);
                        // 请求体，转换为byte数组
                        // getBytes() uses the default charset, which is UTF-8 on Android and
                        // matches the Content-Type header.
                        byte[] writeBytes = (encrypt ? JSONObject.toJSONString(conmmonHttpBean) : params).getBytes();
                        // 获取输出流，写入数据
                        OutputStream os = con.getOutputStream();
                        // Closing the output stream finishes the body before getResponseCode sends
                        // the request and waits for the reply.
                        os.write(writeBytes);
                        os.close();
                        // 判断结果
                        if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            // 获取响应的输入流对象
                            InputStream is = con.getInputStream();
                            // 创建字节输出流对象
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // 定义读取的长度
                            int len = 0;
                            // 定义缓冲区
                            byte buffer[] = new byte[1024];
                            // 按照缓冲区的大小，循环读取
                            if (is != null) {
                                while ((len = is.read(buffer)) != -1) {
                                    // 根据读取的长度写入到os对象中
                                    baos.write(buffer, 0, len);
                                }
                                is.close();
                                // 返回结果
                                httpData = new String(baos.toByteArray(), "utf-8");
                                Log.e("AndroidSdk", "sdk请求成功");
                            }
                        } else {
                            httpData = "";
                            Log.e("AndroidSdk", "sdk网络请求失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        httpData = "";
                        Log.e("AndroidSdk", "sdk请求失败" + e.toString());
                    } finally {
                        if (con != null) {
                            con.disconnect();
                        }
                    }
                }
                return httpData;

            }

            @Override
            public void onSuccess(String result) {
                ThreadUtils.cancel(this);
                // The dialog is left alone when the activity is finishing, but the listener below
                // is still called either way.
                if (!activity.isFinishing()) {
                    if ("FACE".equals(loadingType)) {
                        if (loding != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loding.dismiss();
                                }
                            });
                        }
                    }
                }
                if (listener == null) {
                    return;
                }
                // Non-200 replies, exceptions and a 200 without a body stream all arrive here as
                // "" and get the same timeout message.
                if ("".equals(result)) {
                    onError(listener, new Exception("SDK监管平台：请求服务超时."));
                } else {
                    // Example: a reply whose success flag is false, or one that parses to null,
                    // goes to onError as the whole raw reply text rather than an exception string.
                    CommonBean commonBean = JSON.parseObject(result, CommonBean.class);
                    if (commonBean!=null&&commonBean.isSuccess()) {
                        listener.onSuccess(AESUtil.decrypt(commonBean.getData()));   // 给用户的监听 将请求的数据返回给用户
                    } else {
                        listener.onError(result);
                    }
                }

            }
        };
        // Returns at once; the dialog dismissal and listener calls come later from the task.
        ThreadUtils.executeByIo(task);
    }

    //上传人脸信息
    public static void PostFile(final String loadingType, final Activity activity, final String serverUrl, File file, final OnResponseListener listener) {
        // Same dialog handling as postRequest, using the same static field.
        if ("FACE".equals(loadingType)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loding == null) {
                        loding = new mmLoding.Builder(activity)
                                .setCancelable(false)
                                .setShowMessage(loadingType.equals("FACE"))
                                .setMessage("人脸照片验证中，请稍等")
                                .setCancelOutside(false)
                                .create();
                    } else {
                        loding.dismiss();
                        loding = new mmLoding.Builder(activity)
                                .setCancelable(false)
                                .setShowMessage(loadingType.equals("FACE"))
                                .setMessage("人脸照片验证中，请稍等")
                                .setCancelOutside(false)
                                .create();
                    }
                    loding.show();
                }
            });

        }

        // The whole file is held in memory before upload, so memory use grows with file size.
        byte[] body_data = null;
        try {
            BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] bytes = new byte[8192];
            int length;
            // The inner try lets its finally close the file stream after a read error, then
            // rethrows so the outer catch reports the error.
            try {
                while ((length = bufferedInputStream.read(bytes)) != -1) {
                    byteArrayOutputStream.write(bytes, 0, length);
                    byteArrayOutputStream.flush();
                }
                body_data = byteArrayOutputStream.toByteArray();

                byteArrayOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            } finally {
                bufferedInputStream.close();
            }

            // This only queues the upload; network failures are reported by sendFileData's task
            // and never reach the catch below.
            sendFileData(activity, serverUrl, body_data, listener);

        } catch (Exception e) {
            // For example, a missing file raises FileNotFoundException from the FileInputStream
            // constructor, and its toString text goes to onError.
            onError(listener, e);
        }

    }

    /**
     * Uploads body_data under the field name "file" with the fixed filename faceImg.jpg. The reply
     * text goes to the listener as is, without AES decryption.
     */
    private static void sendFileData(final Activity activity, final String serverUrl, final byte[] body_data, final OnResponseListener listener) {

        ThreadUtils.SimpleTask<String> task = new ThreadUtils.SimpleTask<String>() {
            @Override
            public String doInBackground() throws Throwable {
                // 变量初始化
                String httpFileData = ""; // stays "" unless a 200 reply is read
                // The same value must appear in the Content-Type header and in every part
                // delimiter written below.
                String BOUNDARY = "#"; // 分隔符

                DataOutputStream mDataOutputStream = null;
                HttpURLConnection connection = null;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try {
                    URL url = new URL(serverUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST"); // Post方式
                    connection.setUseCaches(false);
                    // 设置连接属性
                    connection.setRequestProperty("Charsert", "UTF-8");
                    connection.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

                    connection.connect();

                    // 创建数据输出流
                    mDataOutputStream = new DataOutputStream(connection.getOutputStream());

                    // Example with 3 image bytes: the body is --#, the Content-Disposition line, a
                    // blank line, the 3 bytes, CRLF, then --#--. With null or empty data, only the
                    // closing --#-- line is sent.
                    if (body_data != null && body_data.length > 0) {
                        // 文件数据
                        mDataOutputStream.writeBytes("--" + BOUNDARY + "\r\n"); // 分隔符
                        mDataOutputStream.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + "faceImg.jpg" + "\"" + "\r\n");
                        mDataOutputStream.writeBytes("\r\n");
                        mDataOutputStream.write(body_data);
                        mDataOutputStream.writeBytes("\r\n");
                    }

                    // 写上结尾标识
                    mDataOutputStream.writeBytes("--" + BOUNDARY + "--" + "\r\n");

                    // 将所有数据（缓冲区数据，文件，多文本）写给服务器
                    mDataOutputStream.flush();

                    // 检查是否请求成功
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // 获取响应的输入流对象
                        InputStream is = connection.getInputStream();
                        // 定义读取的长度
                        int len = 0;
                        // 定义缓冲区
                        byte buffer[] = new byte[1024];
                        // 按照缓冲区的大小，循环读取
                        if (is != null) {
                            while ((len = is.read(buffer)) != -1) {
                                // 根据读取的长度写入到os对象中
                                baos.write(buffer, 0, len);
                            }
                            // 返回结果
                            httpFileData = new String(baos.toByteArray()); //返回的文本数据
                        }
                    }

                } catch (Exception e) {
                    // Leaves httpFileData "", which onSuccess reports as an upload error.
                    e.printStackTrace();
                } finally {
                    // 断开连接
                    try {
                        // Runs on success and on failure alike, after any reply has been read into
                        // baos.
                        if (mDataOutputStream != null) {
                            mDataOutputStream.close();
                        }
                        baos.close();
                        connection.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return httpFileData;
            }

            @Override
            public void onSuccess(String result) {
                // Unlike postRequest, this dismisses any existing dialog whatever the loadingType
                // was.
                if (!activity.isFinishing()) {
                    if (loding != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loding.dismiss();
                            }
                        });
                    }
                }
                // With the field null, the next "FACE" call builds a new dialog instead of
                // dismissing an old one.
                loding = null;
                // Non-200 replies and exceptions leave "" and end in onError.
                if (!"".equals(result)) {
                    listener.onSuccess(result);
                } else {
                    listener.onError("文件上传出错");
                }
            }
        };
        ThreadUtils.executeByIo(task);

    }

    /**
     * Passes e.toString(), the class name plus the message; for example, new Exception("x")
     * becomes "java.lang.Exception: x".
     */
    private static void onError(OnResponseListener onResponseListener, Exception e) {
        onResponseListener.onError(e.toString());    //报错在onResponseListener监听里面
    }
    public static void postErrQuest(final String url, final String params, final String studyinfoToken, final String baseUrl, final String postData){}

}
