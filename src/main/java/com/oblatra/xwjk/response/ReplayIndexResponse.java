/*
 * Serializable list of ReplayIndex entries. ReplayIndex is a non-static inner class, so
 * serializing an entry also writes its enclosing ReplayIndexResponse.
 */
package com.oblatra.xwjk.response;

import java.io.Serializable;
import java.util.List;

public class ReplayIndexResponse implements Serializable {

    public List<ReplayIndex> list;

    public class ReplayIndex implements Serializable {

        public String id;
        public String live_id;
        public String video_id;

        public String video_url;
        public String duration;
        public String duration_format;

        public String title;
        public String imgurl;

        public String datetime;
        public String datetime_format;

        /**
         * These counts are strings here, whereas ReplayList in ReplayListResponse types view_total
         * and share_total as int.
         */
        public String view_total;
        public String share_total;

        public String layAuth;
        public String VideoMeta;
    }
}
