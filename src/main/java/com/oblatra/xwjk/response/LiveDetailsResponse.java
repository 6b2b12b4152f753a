/*
 * Wraps a single LiveDetails record in live_details. The inner class is non-static, so it can only
 * be created through an enclosing LiveDetailsResponse instance.
 */
package com.oblatra.xwjk.response;

public class LiveDetailsResponse {

    public LiveDetails live_details;

    public class LiveDetails {

        public String id;
        public String title;
        public String content;
        public String chatid_f;
        public String chatid_t;
        public String video_url;
        public String img_url;
        public String share_url;


        public int status;
        public String start_time;
        public String end_time;
        public String return_time;


        public int view_num;
        public int is_pt;

        public int make_total;
        public int ismake;

        /**
         * countdown is a long here, unlike the int countdown in LessonAmazingResponse.
         */
        public long countdown;
    }
}
