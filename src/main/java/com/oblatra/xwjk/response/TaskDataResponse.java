/*
 * Holds tasks under data; each TaskData has a type, an rwtype rule code, a mini program flag, coin
 * amounts as strings, a cover, a title, a rule description and a source. Coin and total values
 * must be parsed before any arithmetic.
 */
package com.oblatra.xwjk.response;

import java.util.List;

public class TaskDataResponse {
    public List<TaskData> data;

    public class TaskData {
        /**
         * 主键
         */
        public int id;
        /**
         * 类型(1：任务，2：挑战和奖励)
         */
        public int type;
        /**
         * 规则(1:学习任务，2:档案测评，3:每日打卡，4:干货货交流，5:每日答题，6:分享知识卡片，7:风云榜，8:挑战和奖励 9:邀请好友)
         */
        public int rwtype;
        /**
         * 是否是小程序项目(1:是，2:否)
         */
        public int isminiproject;
        /**
         * 单挑健康币
         */
        public String gold;
        /**
         * 累计健康币
         */
        public String maxGold;
        /**
         * 累计量
         */
        public String maxTotal;
        /**
         * 封面
         */
        public String coverimg;
        /**
         * 任务标题
         */
        public String title;
        /**
         * 任务描述
         */
        public String descRule;
        /**
         * 任务来源
         */
        public String source;
    }
}
