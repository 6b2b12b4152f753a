/*
 * Turns a list of files into multipart parts that all share the form field name files. Each part
 * carries its file's own name and a media type chosen by the type flag.
 */
package com.oblatra.xwjk.tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 上传文件：把文件转成 Retrofit 的 multipart 表单项，表单名 files
 */
public class FilePostUtils {

    /**
     * @param type 0 图片，1 视频
     */
    public static List<MultipartBody.Part> filesToMultipartBodyParts(List<File> files, int type) {
        // Only 1 selects video; any other value, not just 0, is sent as image.
        MediaType mediaType = MediaType.parse(type == 1 ? "video/*" : "image/*");
        List<MultipartBody.Part> parts = new ArrayList<>(files.size());
        for (File file : files) {
            // The body reads the file contents when the request is written, not at this point.
            RequestBody body = RequestBody.create(mediaType, file);
            parts.add(MultipartBody.Part.createFormData("files", file.getName(), body));
        }
        return parts;
    }
}
