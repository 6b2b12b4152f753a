/*
 * Reuses the image viewer but builds its list from the image field of each upload result in
 * Const.listPics2, keeping their order. ImageCheckActivity calls getPics once while setting up its
 * pager.
 */
package com.oblatra.xwjk.activity;

import com.oblatra.xwjk.net.Const;
import com.oblatra.xwjk.response.UploadResultResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看大图（发帖选图用）：同 ImageCheckActivity，图片来自 Const.listPics2 的 image。
 */
public class ImageCheck2Activity extends ImageCheckActivity {

    @Override
    protected List<String> getPics() {
        List<String> pics = new ArrayList<>();
        for (UploadResultResponse pic : Const.listPics2) {
            pics.add(pic.image);
        }
        return pics;
    }
}
