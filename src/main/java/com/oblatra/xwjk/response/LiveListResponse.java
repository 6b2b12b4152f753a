/*
 * Holds a list of LiveList summaries, a lighter form of LiveDetails that adds online and o_index
 * and drops content, the video and share URLs, and the end and return times.
 */
package com.oblatra.xwjk.response;

import java.util.List;

public class LiveListResponse {

    public List<LiveList> list;

    public class LiveList {

        public String id;
        public String title;
        public String chatid_t;
        public String img_url;
        public int status;
        public String start_time;

        public int view_num;

        public int make_total;
        public int ismake;

        public long countdown;
        public int online;

        public int o_index;
    }
}
