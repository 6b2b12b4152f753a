/*
 * Outgoing chat message turned into JSON by Gson, which reads the private fields directly, so
 * setters are all it needs and no getters exist. Each field name is the JSON key, and renaming a
 * field changes what the server receives. With Gson's default settings, fields left null are
 * omitted.
 */
package com.oblatra.xwjk.socket;

/**
 * 发往聊天 WebSocket 的消息（Gson 按字段名转成 JSON）
 */
public class SendMsg {
    private String chatType;
    private String ext;
    private String chatId;
    private String formUserHeadImg;
    private String formUserName;
    private String from;
    private String to;
    /**
     * msgId, time and sessionId have no counterpart in ChatInitModel and are set for each message.
     */
    private String msgId;
    private String time;
    private String type;
    private String sessionId;
    private String msg;

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setFormUserHeadImg(String formUserHeadImg) {
        this.formUserHeadImg = formUserHeadImg;
    }

    public void setFormUserName(String formUserName) {
        this.formUserName = formUserName;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
