/*
 * Holds a group's details in hx_map and a list of its chat messages. Every class is Serializable,
 * so the response can be passed whole through Java serialization. Both nested classes are static.
 */
package com.oblatra.xwjk.response;

import java.io.Serializable;
import java.util.List;

public class ChartResponse implements Serializable {
    public GroupMsg hx_map;
    public List<ChartMsg> list;

    public static class ChartMsg implements Serializable {
        public String id;
        public String sid;
        public String cid;
        public String rid;
        public String msg;
        public String sendtime;
        public String chatid;
        public String source;
        public String sheadimg;
        public String sname;
        public String rheadimg;
        public String rname;
        public String priurl;
        public String image;
        public String voice;
        public String times;
        public String voice_len;
        public String video;
        public String video_thumb;
    }

    /**
     * Has the same fields as ChatHistoryResponse.GroupMsg but is a separate type, so values cannot
     * be assigned between the two.
     */
    public static class GroupMsg implements Serializable {
        public String group_id;
        public String groupname;
        public String owner;
        public String groupid;
        public String des;
        public String members;
        public String create_time;
    }
}
