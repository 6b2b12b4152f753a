/*
 * Holds a doctor's profile together with optional dietitian and assistant details. The int fields
 * dietitian and assistant say whether each one exists, and the matching info object carries its
 * data. Both info classes are inner, non-static classes of this response.
 */
package com.oblatra.xwjk.response;

/**
 * description：医生详细信息返回类
 */

public class DocInfoResponse {
    public String org;
    public String img;
    public String summary;
    public String gyhHeadimg;
    public int followNum;
    public String hospital;
    public String sittime;
    public String realname;
    public int dietitianStatus;//营养师状态(1=营养师启用)
    public int assistantStatus;//营养师助理状态(1=助理启用)
    public String department;
    public String professional;
    /**
     * doctorId is an int here but a String in DoctorDataResponse, so the two cannot be compared
     * directly.
     */
    public int doctorId;
    public int dietitian;//营养师是否存在
    public DietitianInfo dietitianInfo;
    public int assistant;//营养师助理是否存在
    public AssistantInfo assistantInfo;

    /**
     * AssistantInfo has the same fields as this class apart from the name of its id field.
     */
    public  class DietitianInfo {
        public int role; //角色
        public String dietitianId; //营养师ID
        public String username; //营养师账户
        public String realname; //营养师名称
        public String roleName; //角色名称
        public String professional;//营养著作，成果
        public String summary; //营养师简介
        public String gyhHeadimg; //营养师头像
        public String img;
    }

    public class AssistantInfo {
        public int role; //角色
        public String assistantId; //营养师助理ID
        public String username; //营养师助理账户
        public String realname; //营养师助理名称
        public String roleName; //角色名称
        public String professional; //营养著作，成果
        public String summary; //营养师助理简介
        public String gyhHeadimg; //营养师助理头像
        public String img;
    }
}
