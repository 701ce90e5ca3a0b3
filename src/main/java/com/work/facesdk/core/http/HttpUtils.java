/*
 * Sends HTTP requests with HttpURLConnection and reports each outcome as a string through
 * OnResponseListener. getRequest and postErrQuest run on the calling thread. postRequest and the
 * PostFile/sendFileData pair do their network work in a ThreadUtils IO task and handle the result
 * in its onSuccess callback. JSON responses are parsed as CommonBean and their data field is
 * AES-decrypted before being handed on. All of them share the static loading dialog: it is created
 * and shown on the UI thread before a request and dismissed and cleared when the background task
 * completes.
 */
package com.work.facesdk.core.http;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.work.facesdk.core.Bean.CommonBean;
import com.work.facesdk.core.Bean.ConmmonHttpBean;
import com.work.facesdk.core.Bean.ErrBean;
import com.work.facesdk.core.Utils.AESUtil;
import com.work.facesdk.core.wight.mmLoding;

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

public class HttpUtils {
    /**
     * Shared by every request. Starting a second request before the first finishes dismisses the
     * first dialog and replaces it, so at most one dialog is held here.
     */
    private static mmLoding loding;
    /**
     * Builds the query string and performs the GET synchronously on the calling thread. The
     * request is skipped entirely when listener is null, although the URL is still built.
     */
    public static void getRequest(final String serverAddress, Map<String, String> params,
                                  final String charset, final OnResponseListener listener) {

        // 将参数和参数值拼接成字符串
        StringBuffer stringBuffer = new StringBuffer(serverAddress);
        // Keys are appended as given and only values go through Uri.encode.
        stringBuffer.append("?");
        // Null or empty params end here with an error and no connection opened.
        if(params==null||params.isEmpty()){
            if (listener != null) listener.onError("请求参数为空");
            return;
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            stringBuffer.append(entry.getKey()).append("=").
                    append(Uri.encode(entry.getValue())).append("&");
        }
        // Drops the trailing "&". For example, {a=1, b="x y"} gives "addr?a=1&b=x%20y", in the
        // map's iteration order.
        stringBuffer.deleteCharAt(stringBuffer.length() - 1);

        if (listener != null) {
            HttpURLConnection httpURLConnection = null;
            try {
                httpURLConnection = (HttpURLConnection) new URL(stringBuffer.toString())
                        .openConnection();
                httpURLConnection.setRequestMethod("GET");
                // Only the connect timeout, 3 seconds, is set; reading the response uses the
                // connection's default.
                httpURLConnection.setConnectTimeout(3000);
                httpURLConnection.setDoInput(true);

                // Any status other than 200 is reported with the fixed timeout message.
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // The "http" type makes onSuccess parse the body as CommonBean and decrypt its
                    // data field.
                    onSuccess("http",charset,listener,httpURLConnection);
                } else {
                    onError(listener, new Exception("SDK监管平台："+  "请求服务超时."));
                }
            } catch (Exception e) {
                e.printStackTrace();
                onError(listener, e);
            } finally {
                // Runs after onSuccess has read the whole body, so disconnecting here cannot cut
                // the response short.
                if (httpURLConnection != null) httpURLConnection.disconnect();
            }
        }
    }

    /**
     * loadingType "FACE" shows the dialog with a face-check message, "noLoding" shows none, and
     * any other value shows a plain dialog. url is a path appended to getHourUrl().
     */
    public static void postRequest(final Activity activity, final String loadingType,final String url, final String json,
                                   final boolean encrypt, final OnResponseListener listener) {
        Gson gson = new Gson();

        if("FACE".equals(loadingType)){
            // The dialog work is posted to the UI thread. It can therefore run after the
            // background request below has already started.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loding == null) {
                        loding = new mmLoding.Builder(activity).setCancelable(false)
                                .setShowMessage(loadingType.equals("FACE")).setMessage("人脸照片验证中，请稍等").setCancelOutside(false)
                                .create();
                    } else {
                        // The previous dialog is dismissed before being replaced, so the old one
                        // does not stay on screen.
                        loding.dismiss();
                        loding = new mmLoding.Builder(activity).setCancelable(false)
                                .setShowMessage(loadingType.equals("FACE")).setMessage("人脸照片验证中，请稍等").setCancelOutside(false)
                                .create();
                    }
                    loding.show();
                }
            });

        }else if(!"noLoding".equals(loadingType)){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (loding == null) {
                        loding = new mmLoding.Builder(activity).setCancelable(false)
                                .setCancelOutside(false).create();
                    } else {
                        loding.dismiss();
                        loding = new mmLoding.Builder(activity).setCancelable(false)
                                .setCancelOutside(false).create();
                    }
                    loding.show();
                }
            });
        }

        final ConmmonHttpBean conmmonHttpBean = new ConmmonHttpBean();
        // With encrypt set, the body is a ConmmonHttpBean holding the AES-encrypted json and the
        // current time in milliseconds as text. Without it, the raw json is sent and the bean is
        // not used.
        if (encrypt) {
            conmmonHttpBean.setContent(AESUtil.encrypt(json));
            conmmonHttpBean.setTimestamp(System.currentTimeMillis() + "");
        }
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<String>() {
            @Override
            public String doInBackground() throws Throwable {
                String httpData = "";
                // A null listener means no request is made and "" is returned.
                if (listener != null) {
                    // For example, url "/login" resolves to getHourUrl() + "/login", which is
                    // SERVER_URL + "/cipher/login".
                    URL targetUrl = new URL(String.format("%s%s", BaseUrl.getHourUrl(), url));
                    HttpURLConnection httpURLConnection = null;
                    try {

                        httpURLConnection = (HttpURLConnection) targetUrl.openConnection();
                        httpURLConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                        httpURLConnection.setRequestMethod("POST");
                        httpURLConnection.setConnectTimeout(30000);//30秒超时
                        httpURLConnection.setUseCaches(false);
                        httpURLConnection.setDoOutput(true);
                        httpURLConnection.setDoInput(true);
                        Log.i("jjb_http_post",targetUrl.toString());
                        OutputStream outputStream = httpURLConnection.getOutputStream();
                        // getBytes() without an argument uses the platform default charset, even
                        // though the header declares UTF-8.
                        byte[] writeBytes = (encrypt ? gson.toJson(conmmonHttpBean) : json).getBytes();
                        outputStream.write(writeBytes);
                        outputStream.close();
                        // A non-200 status or an exception leaves httpData as "". The callback
                        // turns that into the timeout error.
                        if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream inptStream = httpURLConnection.getInputStream();
                            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                            byte[] buffer = new byte[1024];
                            int len = 0;
                            if (inptStream != null) {
                                while ((len = inptStream.read(buffer)) != -1) {
                                    outStream.write(buffer, 0, len);
                                }
                                inptStream.close();
                                httpData = new String(outStream.toByteArray(), "utf-8");
                                Log.e("AndroidSdk", "提交成功");
                            }
                        } else {
                            httpData = "";
                            Log.e("AndroidSdk", "sdk提交失败");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        httpData = "";
                        Log.e("AndroidSdk", "sdk请求失败" + e.toString());
                    } finally {
                        if (httpURLConnection != null) httpURLConnection.disconnect();
                    }
                }
                return httpData;
            }


            @Override
            public void onSuccess(String strings) {
                ThreadUtils.cancel(this);
                // The dialog is only dismissed while the activity is alive. The static reference
                // is cleared either way, so the next request builds a fresh dialog.
                if (activity!=null&&!activity.isFinishing()&&loding!=null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loding.dismiss();
                        }
                    });
                }
                loding = null;
                if (listener == null) {
                    return;
                }
                // An empty string is the background task's signal for a non-200 status, an
                // exception or a null listener.
                if("".equals(strings)){
                    onError(listener,new Exception("SDK监管平台："+  "请求服务超时."));
                }else{
                    // A body that parses with success set has its data field decrypted, whatever
                    // the encrypt flag was. Otherwise, the raw response text is passed to onError.
                    CommonBean bean = gson.fromJson(strings, CommonBean.class);
                    if (bean != null && bean.isSuccess()) {
                        String decrypt = AESUtil.decrypt(bean.getData());
                        Log.i("jjb_http_response",url);
                        listener.onSuccess(decrypt);
                    } else {
                        listener.onError(strings);
                    }
                }
            }

        });

    }

    /**
     * Posts the ErrBean as JSON to a fixed error endpoint, synchronously on the calling thread.
     * Nothing is sent when listener is null, and success is reported with an empty string.
     */
    public static void postErrQuest(final String name, final String idcard, final String error, final String terminal, final String model, final OnResponseListener listener) {
        Gson gson = new Gson();
        ErrBean bean = new ErrBean();
        bean.setName(name);
        bean.setIdCard(idcard);
        bean.setError(error);
        bean.setTerminal(terminal);
        bean.setModel(model);
        if (listener != null) {
            try {
                URL url = new URL("http://203.0.113.10:8088/api/sdk/getError");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                //设置请求参数
                httpURLConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setConnectTimeout(30000);//30秒超时
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                OutputStream outputStream = httpURLConnection.getOutputStream();
                byte[] writeBytes = gson.toJson(bean).getBytes();
                outputStream.write(writeBytes);
                outputStream.close();
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    Log.e("postErrQuest", "提交成功");
                    listener.onSuccess("");
                } else {
                    onError(listener,new Exception("SDK监管平台："+  "请求服务超时."));
                }
            } catch (Exception e) {
                // Every failure, including bad URLs or I/O errors, reaches the listener as the
                // same timeout message. The real exception is only printed.
                onError(listener,new Exception("SDK监管平台："+  "请求服务超时."));
                e.printStackTrace();
            }
        }
    }

    /**
     * Only loadingType "FACE" shows a dialog here. The whole file is read into memory on the
     * calling thread before the upload task starts.
     */
    public static void PostFile(final String loadingType, final Activity activity,final   String url, File file, String type, final OnResponseListener listener) {

        if("FACE".equals(loadingType)){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loding == null) {
                        loding = new mmLoding.Builder(activity).setCancelable(false)
                                .setShowMessage(loadingType.equals("FACE")).setMessage("人脸照片验证中，请稍等").setCancelOutside(false)
                                .create();
                    } else {
                        loding.dismiss();
                        loding = new mmLoding.Builder(activity).setCancelable(false)
                                .setShowMessage(loadingType.equals("FACE")).setMessage("人脸照片验证中，请稍等").setCancelOutside(false)
                                .create();
                    }
                    loding.show();
                }
            });

        }

        try {
            BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192]; // 8K的数据缓冲
            int size = 0;
            byte[] data = null;
            try {
                // Copies the file in 8 KB chunks until read returns -1 at end of file.
                while ((size = bufferedInputStream.read(buffer)) != -1) {
                    out.write(buffer, 0, size);
                    out.flush();
                }
                data = out.toByteArray();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
                // Rethrown so the outer catch reports it through onError. The finally block still
                // closes the file stream first.
                throw e;
            } finally {
                bufferedInputStream.close();
            }
            // data is set here, because reaching this line means the read loop finished without
            // throwing.
            sendFileData(activity,url, data,listener);
        } catch (Exception e) {
            onError(listener,e);
        }
    }

    /**
     * Uploads body_data as a multipart form with a single part named "file" and filename
     * faceImg.jpg, posted to getHourImgUrl() + url.
     */
    private static void sendFileData(final  Activity activity, final String url,final byte[] body_data, final OnResponseListener listener) {
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<String>() {
            @Override
            public String doInBackground() throws Throwable {
                String httpFileData = "";
                HttpURLConnection conn = null;
                String boundary = "#";
                DataOutputStream writeStream = null;
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    URL uploadUrl = new URL(String.format("%s%s", BaseUrl.getHourImgUrl(), url));
                    conn = (HttpURLConnection) uploadUrl.openConnection();
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setUseCaches(false);
                    conn.setRequestProperty("Charsert", "UTF-8");
                    conn.setRequestProperty("Connection", "Keep-Alive");
                    // Each part opens with "--" plus the boundary, and the body ends with "--"
                    // plus the boundary plus "--".
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

                    conn.connect();
                    writeStream = new DataOutputStream(conn.getOutputStream());

                    // With null or empty data, only the closing delimiter is written, so the form
                    // has no parts.
                    if (body_data != null && body_data.length > 0) {
                        writeStream.writeBytes("--" + boundary + "\r\n");
                        writeStream.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"faceImg.jpg\"" + "\r\n");
                        writeStream.writeBytes("\r\n");
                        writeStream.write(body_data);
                        writeStream.writeBytes("\r\n");
                    }
                    writeStream.writeBytes("--" + boundary + "--" + "\r\n");
                    writeStream.flush();
                    // A non-200 status or an exception leaves httpFileData as "", which the
                    // callback reports as an upload error.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inptStream = conn.getInputStream();
                        //创建存放输入流的ByteArrayOutputStream对象
                        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        if (inptStream != null) {
                            while ((len = inptStream.read(buffer)) != -1) {
                                outSteam.write(buffer, 0, len);
                            }
                            // Decoded with the platform default charset and passed on without
                            // CommonBean parsing or decryption.
                            httpFileData = new String(outSteam.toByteArray());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (writeStream != null) writeStream.close();
                        out.close();
                        conn.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return httpFileData;
            }

            @Override
            public void onSuccess(String result) {
                // Same dialog cleanup as postRequest. Unlike there, activity and listener are used
                // without null checks.
                if (!activity.isFinishing()&&loding!=null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loding.dismiss();
                        }
                    });
                }
                loding = null;

                if (!"".equals(result)) {
                    listener.onSuccess(result);
                } else {
                    listener.onError("文件上传出错");
                }
            }
        });
    }


    // 异常返回处理
    private static void onError(OnResponseListener listener, Exception e) {
        // Passes the exception's toString(), the class name followed by its message, as the error
        // text.
        listener.onError(e.toString());
    }

    /**
     * Reads the whole response in the given charset. Type "imgFile" hands the raw text to the
     * listener; any other type is parsed as CommonBean and only the decrypted data field is passed
     * on.
     */
    private static void onSuccess(String type, String charset, OnResponseListener listener, HttpURLConnection httpURLConnection) throws IOException {
        // 获取返回的数据
        InputStream inptStream = httpURLConnection.getInputStream();
        //创建存放输入流的ByteArrayOutputStream对象
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        if (inptStream != null) {
            while ((len = inptStream.read(buffer)) != -1) {
                outSteam.write(buffer, 0, len);
            }
            inptStream.close();
            String json = new String(outSteam.toByteArray(), charset);
            if(!"imgFile".equals(type)){
                Gson gson=new Gson();
                CommonBean commonBean = gson.fromJson(json, CommonBean.class);
                String data = AESUtil.decrypt(commonBean.getData());
                listener.onSuccess(data);
            }else{
                listener.onSuccess(json);
            }
        }
    }
}
