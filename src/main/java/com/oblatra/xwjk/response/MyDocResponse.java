/*
 * Holds a list of doctors under data. Each MyDoc gives the doctor's name, photo, title, hospital
 * and department, an official account's avatar and name, and group and chat ids.
 */
package com.oblatra.xwjk.response;

import java.util.List;

public class MyDocResponse {
    public List<MyDoc> data;

    public class MyDoc {

        /**
         * 姓名
         */
        public String realname;

        /**
         * 头像
         */
        public String img;

        /**
         * 职称
         */
        public String professional;

        /**
         * 医院
         */
        public String hospital;

        /**
         * 科室
         */
        public String department;

        /**
         * 医生id
         */
        public String doctorId;

        /**
         * 公众号头像
         */
        public String gyhHeadimg;

        /**
         * 公众号名称
         */
        public String org;

        /**
         * 群组id
         */
        public String groupId;

        /**
         * chatId
         */
        public String chatId;

    }
}
