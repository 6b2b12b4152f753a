/*
 * Serializable wrapper for LiveComment items, each pairing comment text and time with userid,
 * headimg and realname.
 */
package com.oblatra.xwjk.response;

import java.io.Serializable;
import java.util.List;

public class LiveCommentResponse implements Serializable {

    public List<LiveComment> list;


    /**
     * The inner class is non-static, so every instance needs an enclosing LiveCommentResponse.
     */
    public class LiveComment implements Serializable {

        public String id;
        public String live_id;
        public String userid;
        public String content;
        public String create_time;

        public String headimg;
        public String realname;
    }
}
