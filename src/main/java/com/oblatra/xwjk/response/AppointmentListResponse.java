/*
 * Wraps a list of doctor entries with profile, department, hospital, is_appointment and follower
 * and service totals, all as Strings. HospitalInfoResponse reuses AppointmentList for its
 * doctor_list. AppointmentList is a non-static inner class, so serializing one entry also writes
 * its enclosing response.
 */
package com.oblatra.xwjk.response;

import java.io.Serializable;
import java.util.List;

public class AppointmentListResponse implements Serializable {

    public List<AppointmentList> list;

    public class AppointmentList implements Serializable{

        public String doctor_id;
        public String username;
        public String firstname;
        public String jobtitle;
        public String professional;
        public String department_name;
        public String profile;
        public String is_appointment;
        public String imagepath;
        public String focustotal;
        public String servicetotal;
        public String hospital_name;

    }

}
