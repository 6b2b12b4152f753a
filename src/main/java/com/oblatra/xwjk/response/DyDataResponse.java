/*
 * Holds a list of posts. Each post has its author, content and images, kept both as a list and as
 * a single string. Interaction counts are ints, and the viewer's follow, collect, praise and
 * comment states are int flags.
 */
package com.oblatra.xwjk.response;

import java.util.List;

public class DyDataResponse {
    public List<DyData> list;
    public class DyData{
        public String id;
        public int userid;
        public List<String> imgList;
        public String realname;
        public String content;
        public String createTime;
        public String gyhHeadimg;
        public String images;
        public int praiseTotal;
        public int commentTotal;
        public int viewTotal;
        public int shareTotal;
        public int collectTotal;
        public int actualViewTotal;
        public int isFollow;
        public int isCollect;
        public int isPraise;
        public int isComment;
    }
}
