/*
 * Holds a video list response whose list field carries short-video entries. Each entry keeps its
 * metadata in public fields such as the title, play and cover addresses, counts and flags. Each
 * entry also acts as an IVideoSourceModel, but every method of that interface here returns null,
 * so none of the fields reach a caller through the interface.
 */
package com.aliyun.apsara.alivclittlevideo.constants;

import com.aliyun.apsara.alivclittlevideo.view.video.videolist.IVideoSourceModel;
import com.aliyun.apsara.alivclittlevideo.view.video.videolist.VideoSourceType;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidSts;

import java.util.List;

public class ShortVideoListResponse {

    public List<ShortVideoList> list;

    /**
     * All fields are public and have no checks, so parsed values are stored exactly as received;
     * the like and favorite flags are ints, not booleans.
     */
    public static class ShortVideoList implements IVideoSourceModel {
        public String id;
        public String title;//视频标题
        public String video_url;//视频播放地址
        public String coverimg;//封面地址
        public int view_num;
        public String describe;//描述
        public String duration_format;//时长
        public String duration;//时长
        public String create_time;//时间戳
        public String author;//作者名称
        public String layAuth;
        public String VideoMeta;
        public String create_time_format;
        public String video_id;
        public int praise_total;
        public int collect_total;
        public int share_total;
        public int comment_total;
        public int is_praise;//是否点赞
        public int is_collect;//是否收藏
        public String share_url;//后台分享
        public String tags_str;//标签


        /**
         * Returns null whatever the fields hold, and the methods below do the same for the URL
         * source, STS source, first frame and UUID.
         */
        @Override
        public VideoSourceType getSourceType() {
            return null;
        }

        @Override
        public UrlSource getUrlSource() {
            return null;
        }

        @Override
        public VidSts getVidStsSource() {
            return null;
        }

        @Override
        public String getFirstFrame() {
            return null;
        }

        @Override
        public String getUUID() {
            return null;
        }
    }
}
