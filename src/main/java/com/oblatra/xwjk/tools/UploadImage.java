/*
 * Uploads one file as a multipart/form-data POST to the upload endpoint built by Const.url and
 * reports the server's reply to a single listener. Each upload method does the same steps: it
 * configures an HttpURLConnection, writes a boundary line and part headers, streams the file
 * bytes, and writes the closing boundary. It then reads the response into the shared result field
 * and posts UPLOAD_SUC with the body under "res", or UPLOAD_FAIL. The upload methods block on
 * network I/O, so they run on a worker thread. The handler hands the outcome back to the thread
 * that built the object, where the listener is called with the body or null.
 */
package com.oblatra.xwjk.tools;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.oblatra.xwjk.net.Const;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

public class UploadImage {
    private final Context context;
    /**
     * Read only when the handler processes a message, so a listener set after an upload starts
     * still gets that upload's result if it is set before the message is handled.
     */
    private OnUploadImageDoneListener onUploadImageDoneListener;
    private static final String TAG = "uploadFile";
    /**
     * Ten seconds, applied to both connect and read, but only uploadFile sets it; the path-based
     * methods keep the HttpURLConnection defaults.
     */
    private static final int TIME_OUT = 10*1000;   //超时时间
    private static final String CHARSET = "utf-8"; //设置编码
    /**
     * Message codes for msg.what; the handler callback switches on these two values to choose
     * between passing the body and passing null.
     */
    public static final int UPLOAD_SUC = 3;
    public static final int UPLOAD_FAIL = 4;
    /**
     * Holds the last response body; each successful call overwrites it on the uploading thread
     * before the same text is copied into the message bundle.
     */
    private String result = null;

    public interface OnUploadImageDoneListener {
        void onUpLoadImageDone(String res);
    }

    public UploadImage(Context context) {
        this.context = context;
    }

    public void setOnUploadImageDoneListener(OnUploadImageDoneListener onUploadImageDoneListener) {
        this.onUploadImageDoneListener = onUploadImageDoneListener;
    }

    /**
     * new Handler(Callback) binds to the Looper of the constructing thread, so the object must be
     * created on a thread with a Looper, and listener calls happen on that thread rather than the
     * upload thread.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Returning true marks the message as handled; any what other than the two codes falls
            // through and returns false.
            boolean bl = false;
            switch (msg.what) {
                case UPLOAD_SUC:
                    Bundle bundle = msg.getData();
                    if (onUploadImageDoneListener != null) {
                        // The key "res" must match the key each upload method uses in
                        // bundle.putString, or the listener receives null even on success.
                        onUploadImageDoneListener.onUpLoadImageDone(bundle.getString("res"));
                    }
                    bl = true;
                    break;
                case UPLOAD_FAIL:
                    if (onUploadImageDoneListener != null) {
                        onUploadImageDoneListener.onUpLoadImageDone(null);
                    }
                    bl = true;
                    break;
            }
            return bl;
        }
    });

    /**
     * Blocks on network I/O, so call it off the main thread. The listener gets the body on HTTP
     * 200, and null for any other status or an IOException. A null file gives no callback at all.
     */
    public void uploadFile(File file) {
        // A fresh UUID per call keeps the delimiter unlikely to occur in the file bytes; for a
        // file a.png the body is "--<uuid>\r\n", the two part headers, a blank line, the bytes,
        // then "\r\n--<uuid>--\r\n".
        String BOUNDARY = UUID.randomUUID().toString();  //边界标识 随机生成
        String PREFIX = "--", LINE_END = "\r\n";
        String CONTENT_TYPE = "multipart/form-data";   //内容类型
        try {
            URL url = new URL(Const.url("https://api.upload.example/member-api/api/member/uploaders"));                   //服务器地址
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(TIME_OUT);   //设置读取超时
            conn.setConnectTimeout(TIME_OUT);   //设置连接超时
            conn.setDoInput(true);  //允许输入
            conn.setDoOutput(true); //允许输出
            conn.setUseCaches(false);  //不使用缓存
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", CHARSET);  //设置编码
            conn.setRequestProperty("connection", "keep-alive");
            // The boundary in this header must equal the one written in the delimiter lines below,
            // or the server cannot split the parts.
            conn.setRequestProperty("Content-Type", CONTENT_TYPE+";boundary=" + BOUNDARY);
            conn.setRequestProperty("api-version", "1.0");
            // With a null file the connection is configured but nothing is written and no message
            // is sent, so the listener is never called.
            if(file!=null) {
                /**
                 * 当文件不为空时执行上传
                 */
                Log.e("======", "====DataOutputStream===");
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                StringBuffer sb = new StringBuffer();
                sb.append(PREFIX);
                sb.append(BOUNDARY);
                sb.append(LINE_END);
                /**
                 * 这里重点注意：
                 * name里面的值为服务器端需要key   只有这个key 才可以得到对应的文件
                 * filename是文件的名字，包含后缀名的   比如:abc.png
                 */
                sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName()+ "\"" + LINE_END);
                sb.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINE_END);
                sb.append(LINE_END);
                // getBytes() uses the platform default charset, UTF-8 on Android, so a non-ASCII
                // file name is sent in that encoding.
                dos.write(sb.toString().getBytes());
                InputStream is = new FileInputStream(file);
                byte[] bytes = new byte[1024];
                int len = 0;
                // Writes exactly len bytes per read, so the final short chunk of the file is not
                // padded.
                while ((len = is.read(bytes)) != -1) {
                    dos.write(bytes, 0, len);
                }
                is.close();
                // The CRLF ends the file data before the closing delimiter, which adds "--" after
                // the boundary to mark the last part.
                dos.write(LINE_END.getBytes());
                byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
                dos.write(end_data);
                dos.flush();
                Log.e("======", "====flush===");
                /**
                 * 获取响应码  200=成功
                 * 当响应成功，获取响应的流
                 */
                int res = conn.getResponseCode();
                Log.e("========", "response code:" + res);
                // Only exactly 200 counts as success; 201 or any other status sends UPLOAD_FAIL
                // without reading the body.
                if (res == 200) {
                    Log.e(TAG, "request success");
                    InputStream input = conn.getInputStream();
                    StringBuffer sb1 = new StringBuffer();
                    int ss;
                    // Each byte becomes one char with the same value, 0 to 255, so a multi-byte
                    // UTF-8 character in the reply arrives as several chars.
                    while ((ss = input.read()) != -1) {
                        sb1.append((char)ss);
                    }

                    result = sb1.toString();
                    Log.e(TAG, "result : " + result);
                    Message message = Message.obtain();
                    message.what = UPLOAD_SUC;
                    Bundle bundle = new Bundle();
                    bundle.putString("res", result);
                    message.setData(bundle);
                    // The message is queued to the handler's thread; the listener runs later,
                    // after this method may already have returned.
                    handler.sendMessage(message);
                } else {
                    Log.e(TAG, "request error");
                    handler.sendEmptyMessage(UPLOAD_FAIL);
                }
            }
        } catch (MalformedURLException e) {
            // MalformedURLException is a subclass of IOException, so it must be caught first; both
            // paths report null to the listener.
            e.printStackTrace();
            handler.sendEmptyMessage(UPLOAD_FAIL);
        } catch (IOException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(UPLOAD_FAIL);
        }
    }

    /**
     * 上传图片
     *
     * @param uploadFile 文件路径
     */
    public void upload(String uploadFile) {
        // Blocking upload of the file at the given path, using a fixed boundary. The listener gets
        // the body if the whole exchange completes without an exception, else null.
        Log.d(TAG, "upload begin");
        // Always uses the same fixed boundary string, so the Content-Type header and the delimiter
        // lines must both use this one variable.
        String end = "\r\n";
        String twoHyphens = "--";
        String boundary = "---------------------------265001916915724";
        URL url;
        try {
            Log.d(TAG, "try");
            url = new URL(Const.url("https://api.upload.example/member-api/api/member/uploaders"));
            HttpURLConnection ucon = (HttpURLConnection) url.openConnection();
            ucon.setDoInput(true);
            ucon.setDoOutput(true);
            ucon.setUseCaches(true);
            ucon.setRequestMethod("POST");
            ucon.setRequestProperty("connection", "Keep-Alive");
            ucon.setRequestProperty("Content-Type", "text/plain");
            // setRequestProperty replaces the earlier text/plain value, so the request goes out as
            // multipart/form-data with this boundary.
            ucon.setRequestProperty("Content-Type", "multipart/form-data; " + "boundary=" + boundary);

            DataOutputStream os = new DataOutputStream(ucon.getOutputStream());
            InputStream inputStream = new FileInputStream(uploadFile);

            Log.d(TAG, "开始上传images");

            // The filename field gets the whole path string passed in, e.g. "/sdcard/DCIM/a.jpg",
            // not just the last name segment as in uploadFile.
            String str = twoHyphens + boundary + end + "Content-Disposition: form-data; name=\"file\"; filename=\"" + uploadFile + "\"" + end
                    + "Content-Type: image/jpeg" + end + end;
            os.write(str.getBytes());
            // 每次最多写入512KB
            int bufferSize = Math.min(inputStream.available(), 1024 * 1024 / 2);

            // The buffer is sized from the first chunk length, at most 512 KB; an empty file gives
            // a zero-length buffer.
            byte[] buffer = new byte[bufferSize];

            int length = -1;
            length = inputStream.read(buffer, 0, bufferSize);
            // For a file whose available() reports its remaining size, 800000 bytes gives reads of
            // 524288 and 275712. available() then reports 0, the next read asks for 0 bytes and
            // returns 0, and the loop ends.
            while (length > 0) {
                os.write(buffer, 0, bufferSize);

                bufferSize = Math.min(inputStream.available(), 1024 * 1024  / 2);
                length = inputStream.read(buffer, 0, bufferSize);
            }
            inputStream.close();

            // The closing delimiter written next has no trailing CRLF, unlike the one in
            // uploadFile.
            os.writeBytes(end);

            Log.d(TAG, "结束上传");
            // 上传完成，然后去获取服务器返回的信息
            os.writeBytes(twoHyphens + boundary + twoHyphens);
            // Status and message only go to standard output; they do not pick the message code,
            // which depends solely on whether an exception is thrown.
            System.out.println("" + ucon.getResponseCode());
            System.out.println("" + ucon.getResponseMessage());
            os.flush();
            os.close();
            Log.d(TAG, "upload success-----------------------------------------");

            // For error statuses, HttpURLConnection.getInputStream throws IOException. That is
            // caught below and reported as a failure.
            InputStream input = ucon.getInputStream();
            StringBuffer sb1 = new StringBuffer();
            int ss;
            while ((ss = input.read()) != -1) {
                sb1.append((char)ss);
            }

            // Overwrites the shared field; a later call on the same object replaces this body.
            result = sb1.toString();
            Log.e(TAG, "result : " + result);

            Message message = Message.obtain();
            message.what = UPLOAD_SUC;
            Bundle bundle = new Bundle();
            bundle.putString("res", result);
            message.setData(bundle);
            handler.sendMessage(message);

        } catch (Exception e) {
            // Any failure, including a missing file, a malformed URL or an error status, is
            // reported to the listener as null.
            e.printStackTrace();
            Log.d(TAG, "upload fail");
            handler.sendEmptyMessage(UPLOAD_FAIL);
        }
    }

    /**
     * 上传语音文件
     *
     * @param uploadFile 文件路径
     */
    public void uploadVoice(String uploadFile) {
        // Does the same steps as upload, with the same fixed boundary and the full path as
        // filename; only the part's Content-Type differs.
        Log.d(TAG, "upload begin");
        String end = "\r\n";
        String twoHyphens = "--";
        String boundary = "---------------------------265001916915724";
        URL url;
        try {
            Log.d(TAG, "try");
            url = new URL(Const.url("https://api.upload.example/member-api/api/member/uploaders"));
            HttpURLConnection ucon = (HttpURLConnection) url.openConnection();
            ucon.setDoInput(true);
            ucon.setDoOutput(true);
            ucon.setUseCaches(true);
            ucon.setRequestMethod("POST");
            ucon.setRequestProperty("connection", "Keep-Alive");
            ucon.setRequestProperty("Content-Type", "text/plain");
            ucon.setRequestProperty("Content-Type", "multipart/form-data; " + "boundary=" + boundary);

            DataOutputStream os = new DataOutputStream(ucon.getOutputStream());
            InputStream inputStream = new FileInputStream(uploadFile);

            Log.d(TAG, "开始上传images");

            // The part is labelled "Voice/amr" here, the only header that differs from the image
            // and video variants.
            String str = twoHyphens + boundary + end + "Content-Disposition: form-data; name=\"file\"; filename=\"" + uploadFile + "\"" + end
                    + "Content-Type: Voice/amr" + end + end;
            os.write(str.getBytes());
            // 每次最多写入512KB
            int bufferSize = Math.min(inputStream.available(), 1024 * 1024 / 2);

            byte[] buffer = new byte[bufferSize];

            int length = -1;
            length = inputStream.read(buffer, 0, bufferSize);
            // Chunks follow the same available()-driven sizing as in upload, capped at 512 KB, and
            // end when a read returns 0 or -1.
            while (length > 0) {
                os.write(buffer, 0, bufferSize);

                bufferSize = Math.min(inputStream.available(), 1024 * 1024  / 2);
                length = inputStream.read(buffer, 0, bufferSize);
            }
            inputStream.close();

            os.writeBytes(end);

            Log.d(TAG, "结束上传");
            os.writeBytes(twoHyphens + boundary + twoHyphens);
            System.out.println("" + ucon.getResponseCode());
            System.out.println("" + ucon.getResponseMessage());
            os.flush();
            os.close();
            Log.d(TAG, "upload success-----------------------------------------");

            // For an error status this call throws, which lands in the catch below and sends
            // UPLOAD_FAIL instead of reading a body.
            InputStream input = ucon.getInputStream();
            StringBuffer sb1 = new StringBuffer();
            int ss;
            while ((ss = input.read()) != -1) {
                sb1.append((char)ss);
            }

            result = sb1.toString();
            Log.e(TAG, "result : " + result);

            Message message = Message.obtain();
            message.what = UPLOAD_SUC;
            Bundle bundle = new Bundle();
            bundle.putString("res", result);
            message.setData(bundle);
            handler.sendMessage(message);
        } catch (Exception e) {
            // Catching Exception covers a missing file, a malformed URL, network errors and error
            // statuses alike; each becomes a null callback.
            e.printStackTrace();
            Log.d(TAG, "upload fail");
            handler.sendEmptyMessage(UPLOAD_FAIL);
        }
    }

    /**
     * 上传视频
     *
     * @param uploadFile 文件路径
     */
    public void uploadVideo(String uploadFile) {
        // Does the same steps as upload and uploadVoice, posting the path's bytes with the fixed
        // boundary; only the part type differs.
        Log.d(TAG, "upload begin");
        String end = "\r\n";
        String twoHyphens = "--";
        String boundary = "---------------------------265001916915724";
        URL url;
        try {
            Log.d(TAG, "try");
            url = new URL(Const.url("https://api.upload.example/member-api/api/member/uploaders"));
            HttpURLConnection ucon = (HttpURLConnection) url.openConnection();
            ucon.setDoInput(true);
            ucon.setDoOutput(true);
            ucon.setUseCaches(true);
            ucon.setRequestMethod("POST");
            ucon.setRequestProperty("connection", "Keep-Alive");
            ucon.setRequestProperty("Content-Type", "text/plain");
            ucon.setRequestProperty("Content-Type", "multipart/form-data; " + "boundary=" + boundary);

            DataOutputStream os = new DataOutputStream(ucon.getOutputStream());
            InputStream inputStream = new FileInputStream(uploadFile);

            Log.d(TAG, "开始上传images");

            // Labels the part as video/mp4; the server receives the full path string as the
            // filename, as in the other path-based methods.
            String str = twoHyphens + boundary + end + "Content-Disposition: form-data; name=\"file\"; filename=\"" + uploadFile + "\"" + end
                    + "Content-Type: video/mp4" + end + end;
            os.write(str.getBytes());
            // 每次最多写入512KB
            int bufferSize = Math.min(inputStream.available(), 1024 * 1024 / 2);

            byte[] buffer = new byte[bufferSize];

            int length = -1;
            length = inputStream.read(buffer, 0, bufferSize);
            // With large video files each pass sends at most 512 KB, so the buffer stays bounded
            // whatever the file size.
            while (length > 0) {
                os.write(buffer, 0, bufferSize);

                bufferSize = Math.min(inputStream.available(), 1024 * 1024  / 2);
                length = inputStream.read(buffer, 0, bufferSize);
            }
            inputStream.close();

            os.writeBytes(end);

            Log.d(TAG, "结束上传");
            os.writeBytes(twoHyphens + boundary + twoHyphens);
            System.out.println("" + ucon.getResponseCode());
            System.out.println("" + ucon.getResponseMessage());
            os.flush();
            os.close();
            Log.d(TAG, "upload success-----------------------------------------");

            // Reached only if the preceding writes and status read did not throw; an error status
            // throws here and is reported as null.
            InputStream input = ucon.getInputStream();
            StringBuffer sb1 = new StringBuffer();
            int ss;
            while ((ss = input.read()) != -1) {
                sb1.append((char)ss);
            }

            result = sb1.toString();
            Log.e(TAG, "result : " + result);

            Message message = Message.obtain();
            message.what = UPLOAD_SUC;
            Bundle bundle = new Bundle();
            bundle.putString("res", result);
            message.setData(bundle);
            // The message carries the body under "res", the key the handler reads before calling
            // the listener.
            handler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "upload fail");
            handler.sendEmptyMessage(UPLOAD_FAIL);
        }
    }
}
