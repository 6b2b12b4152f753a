/*
 * Holds the latest system message and meal notice, each with a send time, content and an unread
 * count.
 */
package com.oblatra.xwjk.response;

public class UnreadResponse {
    public MyHaveMealsBean myHaveMeals;
    public MySystemMsgBean mySystemMsg;

    public class MySystemMsgBean {
        public String sendtime;
        public String content;
        public int total;
    }

    public class MyHaveMealsBean {
        public String sendtime;
        public String content;
        public int myHaveMealsCount;
    }
}
