/*
 * Holds a list of point records under data; each KdData carries the record id, user id, a type
 * code, a remark, the points gained as an int and the time as text.
 */
package com.oblatra.xwjk.response;

import java.util.List;

public class KdDataResponse {
    public List<KdData> data;

    public class KdData {
        /**
         * 自增id
         */
        public int id;
        /**
         * 用户id
         */
        public int userId;
        /**
         * 类型(1 新用户注册送健康币  2 任务奖励）
         */
        public int type;
        /**
         * 描述
         */
        public String remark;
        /**
         * 获得积分
         */
        public int integralTotal;
        /**
         * 新增时间
         */
        public String addTime;
    }
}
