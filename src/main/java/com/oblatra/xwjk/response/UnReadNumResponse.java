/*
 * Holds unread counts per kind as ints, plus nested system message and meal counters and a red dot
 * total. The meal count appears twice, as myHaveMealsCount at the top level and inside
 * MyHaveMeals, and nothing here keeps the two equal.
 */
package com.oblatra.xwjk.response;

public class UnReadNumResponse {
    public int postPraise;

    public int postComment;

    public int postAt;

    public int articleAt;

    public int postFollow;

    public int postCollect;
    public int feedback;

    /**
     * 系统消息
     */
    public MySystemMsg mySystemMsg;

    public MyHaveMeals myHaveMeals;

    /**
     * 新的饮食数量
     */
    public int myHaveMealsCount;

    /**
     * 小红点数量
     */
    public int total;

    public int event;

    public int help;

    public int url;

    public class MySystemMsg {

        public int total;
    }

    public class MyHaveMeals {

        public int myHaveMealsCount;
    }
}
