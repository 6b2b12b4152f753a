/*
 * Builds a Volley POST whose multipart body is put together in memory. Each text parameter becomes
 * a part, then each existing file becomes a part under the shared field name, then the closing
 * boundary is written. The reply body is decoded as UTF-8 text and passed to the listener on
 * delivery.
 */
package com.oblatra.xwjk.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 上传文件：multipart/form-data，文件都用 fileParamName 这个名字，再加上普通参数；回应是文本
 */
public class MultipartRequest extends Request<String> {
    /**
     * A random boundary per request keeps it from matching bytes inside the uploaded files; the
     * same value is used in the header and the body.
     */
    private final String boundary = "----" + UUID.randomUUID();
    private final Response.Listener<String> listener;
    private final String fileParamName;
    private final List<?> files;
    private final Map<String, String> params;

    public MultipartRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
                            String fileParamName, List<?> files, Map<String, String> params) {
        // 各调用处自建请求队列，所以地址在这里改写
        super(Method.POST, Const.url(url), errorListener);
        this.listener = listener;
        this.fileParamName = fileParamName;
        this.files = files;
        this.params = params;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
                            + (e.getValue() == null ? "" : e.getValue()) + "\r\n");
                }
            }
            if (files != null) {
                for (Object f : files) {
                    // Items that are not File objects, or that are not existing regular files, are
                    // skipped without error, so an upload can end up with fewer files than the
                    // list.
                    if (!(f instanceof File) || !((File) f).isFile())
                        continue;
                    File file = (File) f;
                    write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileParamName
                            + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                    // Each file is read whole into memory, so body size equals the total of the
                    // file sizes plus the headers.
                    out.write(Files.readAllBytes(file.toPath()));
                    write(out, "\r\n");
                }
            }
            write(out, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            // getBody may throw only AuthFailureError, so a read failure is wrapped in one and the
            // request fails through the error listener.
            throw new AuthFailureError("读取上传文件失败", e);
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) throws IOException {
        out.write(s.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        return Response.success(new String(response.data, StandardCharsets.UTF_8), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
