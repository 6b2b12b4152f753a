/*
 * Holds one doctor card for the home page with names, title, hospital, department, totals and an
 * isfy flag, all as Strings.
 */
package com.oblatra.xwjk.response;

public class HomeDoctorResponse {

    public String doctor_id;
    public String doctorname;
    public String firstname;
    public String jobtitle;
    public String professional;
    public String hospital_name;
    public String imagepath;
    public String deptname;
    public String focustotal;
    public String servicetotal;
    public String isfy;
    public String profile;
}
