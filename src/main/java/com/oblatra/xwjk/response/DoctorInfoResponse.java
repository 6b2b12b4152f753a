/*
 * Holds a doctor's profile, service flags, registration fee and counts, plus a nested Department.
 * Department has the same fields as HospitalInfoResponse.DepartmentDetails except address. A
 * separate deptname String sits beside the nested object.
 */
package com.oblatra.xwjk.response;

/**
 * 医生主页
 */
public class DoctorInfoResponse {

    public String doctor_id;
    public String doctor_name;
    public String jobtitle;
    public String professional;
    public String profile;
    public String hospital_name;
    public String imagepath;
    public String focustotal;
    public String servicetotal;
    public String isprivate;
    public String registration_fee;
    public String isphone;
    public String isphoto;

    public Department department;
    public String deptname;
    public String app_total;

    public class Department{
        public String corporation;
        public String scan_num;
        public String summary;
        public String name;
        public String id;
        public String levels_value;
        public String hospital_name;
        public String doctor_num;
        public String phone;
        public String hospital_id;
        public String imagepath;
    }
}
