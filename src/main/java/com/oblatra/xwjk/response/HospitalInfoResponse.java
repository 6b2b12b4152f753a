/*
 * Combines a department's details with its doctors, reusing
 * AppointmentListResponse.AppointmentList as the doctor entry type. DepartmentDetails has
 * DoctorInfoResponse.Department's fields plus address.
 */
package com.oblatra.xwjk.response;

import java.util.List;

public class HospitalInfoResponse {

    public List<AppointmentListResponse.AppointmentList> doctor_list;
    public DepartmentDetails department_details;

    public class DepartmentDetails {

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
        public String address;
    }
}
