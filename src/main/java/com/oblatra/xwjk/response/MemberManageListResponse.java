/*
 * Holds family member records under data, each with id, image, name, age, sex, height, birth date
 * and flags, all as strings. Both classes implement Serializable. Because MemberManageList is a
 * non-static inner class, serializing one also serializes its enclosing MemberManageListResponse,
 * which is serializable here.
 */
package com.oblatra.xwjk.response;

import java.io.Serializable;
import java.util.List;

public class MemberManageListResponse implements Serializable {
    public List<MemberManageList> data;

    public class MemberManageList implements Serializable{
        /**
         * 成员管理表id(再次授权传参)
         */
        public String id;
        /**
         * 图片
         */
        public String img;
        /**
         * 姓名
         */
        public String name;
        /**
         * 年龄
         */
        public String age;
        /**
         * 用户id
         */
        public String uid;
        /**
         * 性别(1男,2:女)
         */
        public String sex;
        /**
         * 身高/cm
         */
        public String height;
        /**
         * 生日
         */
        public String birth;
        /**
         * 创建时间
         */
        public String createTime;
        /**
         * 是否删除(1。未删除，2：已删除
         */
        public String isdelete;
        /**
         * 默认用户
         */
        public String isdefault;
    }
}
