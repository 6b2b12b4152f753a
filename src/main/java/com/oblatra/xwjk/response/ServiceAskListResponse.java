/*
 * Serializable list of ServiceAskList entries. Each entry carries chat_name, img, content, hdtime,
 * lastmsg_time, wdcount, groupid and serve_id, all as strings.
 */
package com.oblatra.xwjk.response;

import java.io.Serializable;
import java.util.List;

public class ServiceAskListResponse implements Serializable {

    public List<ServiceAskList> list;

    public class ServiceAskList implements Serializable {

        public String id;
        public String chat_name;
        public String img;

        public String content;
        public String hdtime;
        public String lastmsg_time;
        public String wdcount;

        public String groupid;
        public String serve_id;
    }
}
