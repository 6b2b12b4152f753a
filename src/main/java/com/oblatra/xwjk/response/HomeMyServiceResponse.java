/*
 * Bundles the user's current service and scale readings. Both nested classes are non-static inner
 * classes, so each instance needs an enclosing HomeMyServiceResponse.
 */
package com.oblatra.xwjk.response;

public class HomeMyServiceResponse {

    public ServeData serveData;
    public ScaleData scaleData;

    /**
     * Holds the current service's schedule fields, with status as an int beside a separate rStatus
     * String. Its Doctor and Dieitian nest one level deeper as inner classes of ServeData, so
     * creating either one needs a ServeData instance. Dieitian carries a chatid like
     * CreateChatResponse.
     */
    public class ServeData {

        public String id;
        public String title;
        public String rStatus;
        public int status;
        public String ex_day;
        public String ex_week;
        public String execute_time;
        public String execute_end_time;
        public String serve_id;
        public Doctor doctor;
        public Dieitian dietitian;

        public class Doctor {

            public String hospital_name;
            public String jobtitle;
            public String deptname;
            public String doctor_id;
            public String doctor_name;
            public String zfg_doctor_id;
            public String imagepath;
        }

        public class Dieitian {

            public String id;
            public String realname;
            public String headimg;
            public String chatid;
        }
    }

    /**
     * Every reading is a String, and weight, fatPercentage and bmi each come with a matching Min
     * and Max bound; callers must parse them before comparing.
     */
    public class ScaleData {

        public String standard_weight;
        public String target_height;
        public String weight;
        public String fatPercentage;
        public String bmi;
        public String fatPercentageMax;
        public String fatPercentageMin;
        public String weightMin;
        public String weightMax;
        public String bmiMax;
        public String bmiMin;
        public String initial_weight;
    }
}
