/*
 * Serializable holder for one appointment record. It has the same fields as
 * AppointmentDetailsResponse, plus an id and without dreport or a report list.
 */
package com.oblatra.xwjk.response;

import java.io.Serializable;

/**
 * 预约记录
 */
public class AppointmentRecordResponse implements Serializable{

    public String id;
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


}
