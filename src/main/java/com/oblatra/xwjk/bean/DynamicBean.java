/*
 * Models the post feed response: a wrapper holding a data object with a list of posts, each with
 * author details, text, media and interaction counters. The post class is Serializable so a whole
 * post can travel in an Intent, and its fields are Strings and a List of Strings. Only the praise,
 * collect and follow flags and the praise and collect totals have setters, so these are the values
 * a screen can change in place after the user acts, while the rest stay as received.
 */
package com.oblatra.xwjk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 动态列表。Flags ("1"/"0") and totals are strings, as the callers compare and parse them.
 */
public class DynamicBean {

    private DynamicData data;

    public DynamicData getData() {
        return data;
    }

    /**
     * Static nested classes, unlike those in CommentBean, so DynamicData and Dynamic can be
     * created without an outer instance.
     */
    public static class DynamicData {

        private List<Dynamic> list;

        public List<Dynamic> getList() {
            return list;
        }

        /**
         * 一条动态；passed to DynamicDetailActivity as a Serializable extra.
         */
        public static class Dynamic implements Serializable {

            private String id;
            private String userid;
            private String realname;
            private String gyhHeadimg;
            /**
             * 1、6 为特殊身份
             */
            private String role;
            private String content;
            private String createTime;
            private String topic;
            /**
             * 逗号分隔的图片地址
             */
            private String images;
            /**
             * A list form of the pictures that sits beside the comma-separated images string;
             * nothing in this class keeps the two in step.
             */
            private List<String> imgList;
            private String video;
            private String isAuthority;
            private String isComment;
            /**
             * The totals are strings, so a screen changing one must parse it, adjust it and write
             * back the text; for example, praiseTotal "12" becomes "13" after a praise.
             * commentTotal has no setter and keeps its received value.
             */
            private String commentTotal;
            private String praiseTotal;
            private String collectTotal;
            private String isPraise;
            private String isCollect;
            private String isFollow;

            public String getId() {
                return id;
            }

            public String getUserid() {
                return userid;
            }

            public String getRealname() {
                return realname;
            }

            public String getGyhHeadimg() {
                return gyhHeadimg;
            }

            public String getRole() {
                return role;
            }

            public String getContent() {
                return content;
            }

            public String getCreateTime() {
                return createTime;
            }

            public String getTopic() {
                return topic;
            }

            public String getImages() {
                return images;
            }

            public List<String> getImgList() {
                return imgList;
            }

            public String getVideo() {
                return video;
            }

            public String getIsAuthority() {
                return isAuthority;
            }

            public String getIsComment() {
                return isComment;
            }

            public String getCommentTotal() {
                return commentTotal;
            }

            public String getPraiseTotal() {
                return praiseTotal;
            }

            public void setPraiseTotal(String praiseTotal) {
                this.praiseTotal = praiseTotal;
            }

            public String getCollectTotal() {
                return collectTotal;
            }

            public void setCollectTotal(String collectTotal) {
                this.collectTotal = collectTotal;
            }

            public String getIsPraise() {
                return isPraise;
            }

            /**
             * The class comment gives "1" and "0" as the flag values, but the setter stores any
             * string unchecked.
             */
            public void setIsPraise(String isPraise) {
                this.isPraise = isPraise;
            }

            public String getIsCollect() {
                return isCollect;
            }

            public void setIsCollect(String isCollect) {
                this.isCollect = isCollect;
            }

            public String getIsFollow() {
                return isFollow;
            }

            public void setIsFollow(String isFollow) {
                this.isFollow = isFollow;
            }
        }
    }
}
