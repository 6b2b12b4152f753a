/*
 * Holds app-wide state as public static fields, plus the address rewriting used by the network
 * code. url() is the single place where an address written in code is redirected to the server set
 * at run time. MarketFragment, VideoPlayActivity, MultipartRequest, the shared Volley queue and
 * the OkHttp interceptor in ApiDal all call it.
 */
package com.oblatra.xwjk.net;

import com.oblatra.xwjk.response.UploadResultResponse;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 全局状态和常量
 */
public class Const {
    /**
     * 服务器地址，如 "http://127.0.0.1:8080"；为空时请求发往代码里写的地址。
     * 设置后，代码里的地址（主机名以 .example 结尾）都改发到这里，路径和参数不变；
     * WebSocket 连这个主机的下一个端口。
     */
    public static String server = "";

    /** 渠道号 */
    public static final String QUDAO_ID = "1";

    /** 查看大图的图片 */
    public static List<String> listPics = new ArrayList<>();
    public static List<UploadResultResponse> listPics2 = new ArrayList<>();
    /** 首页底部选中的页签 */
    public static int lastIndex = 0;
    public static int lastClick = 0;
    public static boolean wx_pay = false;
    public static boolean wx_pay_done = false;
    public static boolean noActivityBefore = false;
    /** 登录方式 */
    public static String flag = "";
    public static boolean requestTopic = false;
    public static String video_id = "";
    public static String article_id = "";
    public static String topic_id = "";
    public static String city = "";
    public static String historyUrl = "";
    public static int total_step = 0;

    /**
     * Groups: 1 is the scheme (http, https, ws or wss), 2 the host, 3 an optional ":port", 4
     * everything after the port, meaning path, query and fragment.
     */
    private static final Pattern URL = Pattern.compile("^\\s*(https?|wss?)://([^/:?#]+)(:\\d+)?(.*)$", Pattern.DOTALL);

    /** 按 server 改写地址；没设置 server 或不是代码里的地址时原样返回 */
    public static String url(String url) {
        if (server == null || server.isEmpty() || url == null)
            return url;
        Matcher m = URL.matcher(url);
        // Only hosts ending in ".example" are redirected, so an address already pointing at the
        // server passes through a second call unchanged, as long as the server host does not end
        // that way.
        if (!m.matches() || !m.group(2).endsWith(".example"))
            return url;
        Matcher s = URL.matcher(server);
        if (!s.matches())
            return url;
        if (m.group(1).startsWith("ws")) {
            // WebSocket port: take server's port plus one, or 443+1 for an https/wss server and
            // 80+1 for an http/ws server with no port. For example, ":8080" gives ws to port 8081.
            // The scheme is always plain ws, and the rest is not percent-encoded.
            int port = (s.group(3) != null ? Integer.parseInt(s.group(3).substring(1)) : s.group(1).endsWith("s") ? 443 : 80) + 1;
            return "ws://" + s.group(2) + ":" + port + m.group(4);
        }
        // Scheme, host and port come from server and the rest from the original, so with server
        // port ":8080" an https ".example" address becomes http on port 8080 with the same path
        // and query.
        return s.group(1) + "://" + s.group(2) + (s.group(3) == null ? "" : s.group(3)) + ascii(m.group(4));
    }

    /** 地址里的中文和空格按 UTF-8 编码（Android 的网络库自己会编码，这里的不会） */
    private static String ascii(String path) {
        StringBuilder sb = new StringBuilder();
        for (byte b : path.getBytes(StandardCharsets.UTF_8)) {
            // Non-ASCII UTF-8 bytes are negative as Java bytes, so a space becomes %20 and each
            // Chinese character becomes three %XX escapes; '%' is left alone, so existing escapes
            // survive.
            if (b < 0 || b == ' ')
                sb.append(String.format("%%%02X", b & 0xff));
            else
                sb.append((char) b);
        }
        return sb.toString();
    }
}
