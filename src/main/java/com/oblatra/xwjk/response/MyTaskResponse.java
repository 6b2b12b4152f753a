/*
 * Serializable holder for task data: top-level ids and flags, a DAILYTASK group of named SLEEP
 * entries and a VIPTASK group of numbered SERVE413 entries. The nested classes are static, so each
 * can be built without an outer instance. Both entry types share pic, title, finished_total,
 * max_total, content and gold, and SLEEP adds further finished and max strings. No field is
 * computed: progress values arrive as strings, and the int fields default to 0.
 */
package com.oblatra.xwjk.response;

import java.io.Serializable;

public class MyTaskResponse implements Serializable {

    public int rid;
    public int serve_id;
    public int serve_status;
    public String isshop;
    public String serve_vip;

    public DAILYTASK daily_task;
    public VIPTASK vip_task;

    public static class DAILYTASK {

        /**
         * Every daily task reuses the SLEEP type whatever its name, so a field added there appears
         * on all eleven.
         */
        public SLEEP sleep_task;
        public SLEEP sport_task;
        public SLEEP read_task;
        public SLEEP live_task;
        public SLEEP signin_task;
        public SLEEP ccp_task;
        public SLEEP forward_task;
        public SLEEP share_task;
        public SLEEP post_clockIn;
        public SLEEP post_topic;
        public SLEEP invited_no;

        public static class SLEEP {

            public int pic;
            public String title;
            public String finished_total;
            public String gold;
            public String max_total;
            public String go;
            public String content;
            public String max_gold;
            public String finished_total2;
            public String max_total2;
            public String sprot_max;
            public String share_finished;
            public String share_max;
            public String ccp_finished;
            public String zhuanfa_finished;
            public String zhuanfa_max;
        }
    }

    public static class VIPTASK {

        /**
         * All twelve service tasks share the SERVE413 type, and only the number in each field name
         * tells them apart.
         */
        public SERVE413 serve_task_402;
        public SERVE413 serve_task_403;
        public SERVE413 serve_task_404;
        public SERVE413 serve_task_405;
        public SERVE413 serve_task_406;
        public SERVE413 serve_task_407;
        public SERVE413 serve_task_408;
        public SERVE413 serve_task_409;
        public SERVE413 serve_task_413;
        public SERVE413 serve_task_414;
        public SERVE413 serve_task_417;
        public SERVE413 serve_task_418;

        public static class SERVE413 {

            public int pic;
            public String title;
            public String max_total;
            public String finished_total;
            public String content;
            public String gold;
        }
    }
}
