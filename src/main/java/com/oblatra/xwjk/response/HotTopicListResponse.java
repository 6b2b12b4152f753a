/*
 * Serializable list of topics. In each topic, id, clock_type and post_type are ints, and name and
 * image are Strings. Serializing one HotTopicList also writes the enclosing response, because it
 * is a non-static inner class.
 */
package com.oblatra.xwjk.response;

import java.io.Serializable;
import java.util.List;

/**
 * 首页发现热门话题
 */
public class HotTopicListResponse implements Serializable{

    public List<HotTopicList> list;

    public class HotTopicList implements Serializable {
        public int id;
        public String name;
        public String image;
        public int clock_type;
        public int post_type;
    }
}
