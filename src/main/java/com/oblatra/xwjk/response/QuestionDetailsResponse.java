/*
 * Describes one question with its order, payment and tag fields, plus an imagelist of ImageList
 * entries and an hflist of QuestionChat entries. ImageList is a non-static inner class while
 * QuestionChat is static, so only QuestionChat can be created without an enclosing
 * QuestionDetailsResponse.
 */
package com.oblatra.xwjk.response;

import java.util.List;

public class QuestionDetailsResponse {

    public String ordernumber;
    public String status_pay;
    public String doctor_id;
    public String tag;
    public String tagname;
    public String ques_way;
    public String pay_amount;
    public String create_time;
    public String id;
    public String title;
    public String content;
    public String age;
    public String sex;
    public String imagepath;
    public String isread;

    public String chatid;
    public String headimg;

    public List<ImageList> imagelist;


    public List<QuestionChat> hflist;

    public class ImageList {
        public String id;
        public String ipath;
    }

    public static class QuestionChat {
        public String id;
        public String age;
        public String sex;
        public String tagname;
        public String info_id;

        public String type;

        public String user_name;
        public String user_id;
        public String headimg;

        public String content;

        public String images;
        /**
         * Inside QuestionChat, imagelist is a single String, not a list like the outer field of
         * the same name.
         */
        public String imagelist;

        public String voice;
        public String voice_len;

        public String times;
        public String isread;
        public String username;
        public String create_time;

    }
}
