/*
 * VideoFragment passes this class to AsynHttpRequest.httpPost and treats a null list as an empty
 * page. It casts each tapped row to ViedoList and forwards that entry's id in the "collect"
 * intent. Each entry keeps collect_id beside the video id, a raw and a formatted duration, and int
 * counters, with view_num held as a String.
 */
package com.oblatra.xwjk.response;

import java.io.Serializable;
import java.util.List;

public class CollectVideoResponse {

    public List<ViedoList> list;

    public class ViedoList implements Serializable{

        public String id;
        public String collect_id;
        public String title;
        public String duration;
        public String coverimg;
        public String create_time_format;
        public String describe;
        public String video_id;
        public String video_url;
        public String tags_str;
        public String create_time;
        public String author;
        public String view_num;
        public String share_url;
        public String VideoMeta;
        public int comment_total;
        public int is_collect;
        public int is_praise;
        public int share_total;
        public int praise_total;
        public int collect_total;
        public String duration_format;
        public String layAuth;
    }
}
