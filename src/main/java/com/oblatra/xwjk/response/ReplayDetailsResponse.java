/*
 * Wraps one ReplayDetails record in review_details. Its fields are those of ReplayIndex plus
 * describe, share_url and return_time, and all of them are strings, including counts such as
 * view_total and share_total.
 */
package com.oblatra.xwjk.response;

public class ReplayDetailsResponse {

    public ReplayDetails review_details;

    public class ReplayDetails {

        public String id;
        public String live_id;
        public String video_id;

        public String video_url;
        public String duration;
        public String duration_format;

        public String title;
        public String describe;
        public String imgurl;

        public String datetime;
        public String datetime_format;

        public String view_total;
        public String share_total;

        public String layAuth;
        public String VideoMeta;
        public String share_url;
        public String return_time;
    }
}
