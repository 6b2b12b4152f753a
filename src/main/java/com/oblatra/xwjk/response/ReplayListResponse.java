/*
 * Same entry shape as ReplayIndexResponse, but live_id, view_total and share_total are ints that
 * default to 0 when unset, and neither class here is Serializable.
 */
package com.oblatra.xwjk.response;

import java.util.List;

public class ReplayListResponse {

    public List<ReplayList> list;

    public class ReplayList {

        public String id;
        public int live_id;
        public String video_id;

        public String video_url;
        public String duration;
        public String duration_format;

        public String title;
        public String imgurl;

        public String datetime;
        public String datetime_format;

        public int view_total;
        public int share_total;

        public String layAuth;
        public String VideoMeta;
    }
}
