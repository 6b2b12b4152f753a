// Server stand-in for the app's backend: one request with its parameters merged from query, JSON body and form.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A parsed request. {@link #params} merges the query string, a JSON object body and form/multipart fields. */
public final class Req {
    /** One uploaded file part. */
    public record Part(String name, String filename, String contentType, byte[] bytes) {
    }

    public final StubServer server;
    public final String method;
    /** The raw path as sent (hosts are placeholders, only the path counts). */
    public final String rawPath;
    /** Normalised path, e.g. {@code /member/api/member/userinfo}. */
    public String path;
    /** The feed or legacy action, or null. */
    public String action;
    /** The first query token without '=', e.g. {@code 17} in {@code app?17&channel_no=1}. */
    public String firstToken;
    public final Map<String, String> params = new LinkedHashMap<>();
    /** The JSON object body, or an empty object. */
    public JsonObject body = new JsonObject();
    public final List<Part> files = new ArrayList<>();
    public final HttpExchange exchange;
    /** Set by the server when the request carries a valid token. */
    public String token;
    public JsonObject user;

    Req(StubServer server, HttpExchange ex) throws IOException {
        this.server = server;
        this.exchange = ex;
        this.method = ex.getRequestMethod();
        this.rawPath = ex.getRequestURI().getRawPath();
        parseQuery(ex.getRequestURI().getRawQuery());
        byte[] data = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        if (type.startsWith("multipart/")) {
            parseMultipart(data, boundary(ex.getRequestHeaders().getFirst("Content-Type")));
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            parsePairs(new String(data, StandardCharsets.UTF_8), false);
        } else {
            String text = new String(data, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                try {
                    body = JsonParser.parseString(text).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : body.entrySet()) {
                        JsonElement v = e.getValue();
                        if (!v.isJsonNull())
                            params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                    }
                } catch (RuntimeException ignored) {
                    // not JSON after all: no body parameters
                }
            }
        }
    }

    /** The parameter, or null when absent. */
    public String str(String name) {
        return params.get(name);
    }

    public String str(String name, String def) {
        String v = params.get(name);
        return v == null ? def : v;
    }

    public boolean blank(String name) {
        String v = params.get(name);
        return v == null || v.trim().isEmpty() || v.equals("null");
    }

    /** The trimmed parameter; a blank one fails with {@code msg}. */
    public String require(String name, String msg) {
        if (blank(name))
            throw Api.fail(msg);
        return params.get(name).trim();
    }

    public int intParam(String name, int def) {
        try {
            return blank(name) ? def : Integer.parseInt(params.get(name).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** The token from the {@code token} header or parameter, or null. */
    public String tokenSent() {
        String t = header("token");
        if (t == null || t.isBlank() || t.equals("null"))
            t = str("token");
        return t == null || t.isBlank() || t.equals("null") ? null : t.trim();
    }

    /** The logged-in user's id (only for handlers that need login). */
    public String uid() {
        if (user == null)
            throw Api.notLoggedIn();
        return user.get("uid").getAsString();
    }

    /** The file part with this name, or the first file part, or null. */
    public Part file(String name) {
        for (Part p : files)
            if (p.name().equals(name))
                return p;
        return files.isEmpty() ? null : files.get(0);
    }

    public String base() {
        return server.base();
    }

    private void parseQuery(String raw) {
        if (raw == null || raw.isEmpty())
            return;
        parsePairs(raw, true);
    }

    private void parsePairs(String raw, boolean query) {
        for (String pair : raw.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            if (eq < 0) {
                if (query && firstToken == null)
                    firstToken = decode(pair);
                continue;
            }
            params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static String boundary(String contentType) {
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase().startsWith("boundary=")) {
                String b = piece.substring(9).trim();
                return b.startsWith("\"") && b.endsWith("\"") ? b.substring(1, b.length() - 1) : b;
            }
        }
        return null;
    }

    /** Splits a multipart body on its boundary; parts with a filename become {@link #files}, others params. */
    private void parseMultipart(byte[] data, String boundary) {
        if (boundary == null)
            return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(data, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-')
                break; // closing delimiter
            int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0)
                break;
            int next = indexOf(data, delim, headEnd + 4);
            int end = next < 0 ? data.length : next;
            if (end >= 2 && data[end - 2] == '\r' && data[end - 1] == '\n')
                end -= 2; // the CRLF before a delimiter belongs to the delimiter
            String head = new String(data, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(data, headEnd + 4, Math.max(headEnd + 4, end));
            String name = headerParam(head, "name"), filename = headerParam(head, "filename");
            String ctype = "application/octet-stream";
            for (String line : head.split("\r\n"))
                if (line.toLowerCase().startsWith("content-type:"))
                    ctype = line.substring(13).trim();
            if (filename != null)
                files.add(new Part(name == null ? "" : name, filename, ctype, content));
            else if (name != null)
                params.put(name, new String(content, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static String headerParam(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++)
                if (data[i + j] != pat[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
