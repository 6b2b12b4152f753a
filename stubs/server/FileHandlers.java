// Server stand-in for the app's backend: uploads kept in a temp dir and served back at /files/<name>.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Locale;

/** The two upload dialects and the placeholder files (splash, video thumbnail, icon, radio audio) the seed points at. */
final class FileHandlers {
    private FileHandlers() {
    }

    static void register(StubServer s) throws IOException {
        Store st = s.store();
        st.saveFile("splash.png", png(720, 1280, new Color(0x2bb673), new Color(0xe8f7ef)));
        st.saveFile("thumb.png", png(320, 180, new Color(0x333333), new Color(0x777777)));
        st.saveFile("icon.png", png(96, 96, new Color(0x2bb673), new Color(0x8fd9b6)));
        st.saveFile("radio.mp3", silentMp3(40));

        // tools/UploadImage (part "file", no token) → data:{url}.
        s.on("/member/api/member/uploaders", false, r -> {
            Req.Part part = r.file("file");
            if (part == null)
                throw Api.fail("请选择要上传的文件");
            JsonObject o = new JsonObject();
            o.addProperty("url", keep(st, r, part));
            return o;
        });

        // MultipartRequest (ChartAc) and Retrofit UserService2.postFile (MineEditActivity): part(s)
        // "files" (the feed's action 103 too) → data:[{savePath, showPath, videoThumb}], one per file, all absolute URLs.
        StubServer.Handler files = r -> {
            if (r.files.isEmpty())
                throw Api.fail("请选择要上传的文件");
            JsonArray out = new JsonArray();
            for (Req.Part part : r.files) {
                String url = keep(st, r, part);
                boolean video = "video".equals(r.str("type")) || url.endsWith(".mp4");
                JsonObject o = new JsonObject();
                o.addProperty("savePath", url);
                o.addProperty("showPath", url);
                o.addProperty("showpath", url);
                o.addProperty("url", url);
                o.addProperty("videoThumb", video ? r.base() + "/files/thumb.png" : "");
                out.add(o);
            }
            return out;
        };
        s.on("/member/api/member/uploaders/uploadFiles", true, files);
        s.on("/feed/api/v2/front?action=103", true, files); // UserService.postFile (FindPostActivity), the same reply
    }

    /** Keeps the part's bytes under a new name (extension from its file name or {@code postfix}); returns its URL. */
    static String keep(Store st, Req r, Req.Part part) throws IOException {
        String fn = part.filename().replace('\\', '/');
        fn = fn.substring(fn.lastIndexOf('/') + 1);
        String ext = fn.lastIndexOf('.') > 0 ? fn.substring(fn.lastIndexOf('.') + 1) : r.str("postfix", "");
        ext = ext.replaceAll("[^A-Za-z0-9]", "").toLowerCase(Locale.ROOT);
        String name = "u" + st.nextId() + (ext.isEmpty() ? "" : "." + ext);
        st.saveFile(name, part.bytes());
        return r.base() + "/files/" + name;
    }

    static String contentType(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        String ext = p.substring(p.lastIndexOf('.') + 1);
        return switch (ext) {
            case "png" -> "image/png";
            case "jpg", "jpeg" -> "image/jpeg";
            case "gif" -> "image/gif";
            case "webp" -> "image/webp";
            case "mp4" -> "video/mp4";
            case "amr" -> "audio/amr";
            case "mp3" -> "audio/mpeg";
            case "apk" -> "application/vnd.android.package-archive";
            case "txt" -> "text/plain;charset=utf-8";
            case "json" -> "application/json;charset=utf-8";
            default -> "application/octet-stream";
        };
    }

    /** About a second of silence: MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz) with empty side info. */
    static byte[] silentMp3(int frames) {
        byte[] out = new byte[frames * 417];
        for (int i = 0; i < frames; i++) {
            out[i * 417] = (byte) 0xFF;
            out[i * 417 + 1] = (byte) 0xFB;
            out[i * 417 + 2] = (byte) 0x90;
            out[i * 417 + 3] = (byte) 0x64;
        }
        return out;
    }

    /** A plain vertical gradient PNG; a 1x1 PNG if image writing is not available. */
    static byte[] png(int w, int h, Color top, Color bottom) {
        try {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setPaint(new GradientPaint(0, 0, top, 0, h, bottom));
            g.fillRect(0, 0, w, h);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (Throwable t) {
            return Base64.getDecoder().decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
        }
    }
}
