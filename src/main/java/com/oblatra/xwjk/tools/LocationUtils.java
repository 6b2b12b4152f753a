/*
 * Looks up a location for an IP by fetching JSON over a blocking HTTP connection. NetUtils also
 * uses the shared fetch helper.
 */
package com.oblatra.xwjk.tools;

import com.oblatra.xwjk.net.Const;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 根据 IP 查所在地（省 regionName、市 city）：要联网，不能在主线程调用
 */
public class LocationUtils {

    /**
     * 查询失败时返回空的 JSONObject
     */
    public static JSONObject Ip2Location(String ip) {
        // A null ip becomes an empty path segment.
        return getJson("https://ip.service.example/json/" + (ip == null ? "" : ip) + "?lang=zh-CN");
    }

    /**
     * Every failure path returns an empty JSONObject rather than null, so callers can use the opt
     * methods directly. Failure paths include a non-200 status, an I/O error, a timeout, or a body
     * that isn't a JSON object.
     */
    static JSONObject getJson(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(Const.url(url)).openConnection();
            // Connecting and reading each time out after 5 s.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return new JSONObject();
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // Copies the body in 1 KB chunks until the end of the stream, then decodes it as
            // UTF-8.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject();
        } finally {
            if (conn != null) {
                // Done in finally so the connection is freed on every path.
                conn.disconnect();
            }
        }
    }
}
