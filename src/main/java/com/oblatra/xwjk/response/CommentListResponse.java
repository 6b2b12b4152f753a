/*
 * Describes a page of comments: Page carries the overall totalResult as an int, and each top-level
 * CommentList entry nests its replies in child_comment.
 */
package com.oblatra.xwjk.response;

import java.util.List;

/**
 * 评论
 */
public class CommentListResponse {

    public Page page;
    public List<CommentList> list;

    public class Page {

        public int totalResult;

    }

    public class CommentList {

        public String comment_total;
        public String create_time;
        public String create_time_str;
        public String headimg;
        public String id;
        public String is_praise;
        public String praise_total;
        public String realname;
        public String userid;
        public String content;
        public List<ChildComment> child_comment;
    }

    /**
     * Reply shape, also used by CommentAllListResponse. It links to other comments through
     * parentid, twoparentid and child_twoparentid, and has r_-prefixed name and image fields
     * beside the author's own. Like every nested type in this file, it is a non-static inner class
     * and needs an enclosing CommentListResponse instance.
     */
    public class ChildComment {
        public String child_twoparentid;
        public String content;
        public String create_time;
        public String create_time_str;
        public String headimg;
        public String id;
        public String is_praise;
        public String parentid;
        public String postid;
        public String praise_total;
        public String r_child_realname;
        public String r_headimg;
        public String r_realname;
        public String realname;
        public String t_child_headimg;
        public String twoparentid;
        public String userid;
    }
}
