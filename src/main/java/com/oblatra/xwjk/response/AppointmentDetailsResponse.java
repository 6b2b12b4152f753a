/*
 * Holds one appointment order as String fields: order and patient identity, time slot, fee and
 * status, hospital, department and doctor details. It also carries a list of ReportList entries in
 * reoort_list.
 */
package com.oblatra.xwjk.response;

import java.util.List;

public class AppointmentDetailsResponse {

    public String order_sn;
    public String patient_no;
    public String patient_name;
    public String patient_phone;
    public String time_slot;
    public String craete_time;
    public String datetime;
    public String total_fee;
    public String order_status;
    public String status;
    public String hospital_name;
    public String doctor_id;
    public String doctor_name;
    public String department_name;
    public String professional;
    public String profile;
    public String grade;
    public String appraise;
    public String imagepath;
    public String jobtitle;
    public String patient_id;
    public String accompany;
    public String dreport;

    public List<ReportList> reoort_list;

    public class ReportList {

    }

}
