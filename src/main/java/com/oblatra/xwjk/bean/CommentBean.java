/*
 * Models a comment list response in three nested levels: the response wraps a data object, which
 * holds the comments, and each comment carries its replies. Comments are read-only apart from
 * their reply list, which callers may replace, and a reply's two fields both have setters so a
 * reply can be created and filled in code.
 */
package com.oblatra.xwjk.bean;

import java.util.List;

/**
 * 动态评论列表。The nested classes are inner (non-static) ones: callers build a Reply as
 * {@code new CommentBean().new CommentData().new Comment().new Reply()}.
 */
public class CommentBean {

    private CommentData data;

    public CommentData getData() {
        return data;
    }

    public class CommentData {

        private List<Comment> list;

        public List<Comment> getList() {
            return list;
        }

        public class Comment {

            private String id;
            private String name;
            /**
             * 头像
             */
            private String url;
            private String contentText;
            private String date;
            private List<Reply> replyList;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getUrl() {
                return url;
            }

            public String getContentText() {
                return contentText;
            }

            public String getDate() {
                return date;
            }

            public List<Reply> getReplyList() {
                return replyList;
            }

            /**
             * Stores the list passed in by reference, so later changes to that list show through
             * getReplyList.
             */
            public void setReplyList(List<Reply> replyList) {
                this.replyList = replyList;
            }

            /**
             * Holds only the replier's name and text; as an inner class, each Reply keeps a
             * reference to the Comment instance it was created from.
             */
            public class Reply {

                private String name;
                private String contentStr;

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getContentStr() {
                    return contentStr;
                }

                public void setContentStr(String contentStr) {
                    this.contentStr = contentStr;
                }
            }
        }
    }
}
