/*
 * Holds a list of MsgCommentList entries. Each entry describes one comment along with the item it
 * belongs to, carrying title, topic, video, image, link and replied-to comment fields.
 */
package com.oblatra.xwjk.response;

import java.util.List;

public class MsgCommentListResponse {

    public List<MsgCommentList> list;
    public class MsgCommentList {

        public String type;
        public String comment_id;
        public String main_id;
        public String title;
        public String comment_content;
        public String comment_userid;
        public String realname;
        public String headimg;
        public String timestamp_t;
        public String admin_title;
        public String create_time;
        public String create_time_format;

        public String video_id;
        public String video;
        public String video_thumb;

        public String images;
        /**
         * img_list holds images as separate strings beside the single images string, and nothing
         * here keeps the two in step.
         */
        public List<String> img_list;
        public String link_url;
        public String link_title;
        public String link_description;

        public String topic;
        public String reply_comment_id;
        public String reply_comment_content;
    }
}
