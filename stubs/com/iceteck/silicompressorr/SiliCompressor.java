// Stand-in for SiliCompressor (com.iceteck.silicompressorr, a video/image compressor not served here): the members the app calls.
package com.iceteck.silicompressorr;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;

/** Nothing is re-encoded here: the "compressed" video is a copy of the source in the destination folder. */
public class SiliCompressor {
    private final Context context;

    private SiliCompressor(Context context) {
        this.context = context;
    }

    public static SiliCompressor with(Context context) {
        return new SiliCompressor(context);
    }

    /** Writes the video into destDir as VIDEO_<time>.mp4 and returns that file's path (the source's path if it fails). */
    public String compressVideo(String videoFilePath, String destinationDir) throws URISyntaxException {
        File source = new File(videoFilePath);
        File dir = new File(destinationDir);
        dir.mkdirs();
        File out = new File(dir, "VIDEO_" + System.currentTimeMillis() + ".mp4");
        try (InputStream in = new FileInputStream(source); OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; )
                os.write(buf, 0, n);
            return out.getPath();
        } catch (IOException e) {
            return videoFilePath;
        }
    }
}
