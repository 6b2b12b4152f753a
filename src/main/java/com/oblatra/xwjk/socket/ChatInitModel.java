/*
 * Holds the session fields that go on each outgoing message: chat type and id, sender and
 * receiver, and the sender's display name and avatar. The names match SendMsg's fields, so values
 * carry across one to one. There are plain getters and setters with no checks, so any field stays
 * null until it is set.
 */
package com.oblatra.xwjk.socket;

/**
 * 聊天会话：发消息时带上的会话和发送人信息
 */
public class ChatInitModel {
    private String chatType;
    private String chatId;
    private String from;
    private String to;
    /**
     * Spelled "form" as in SendMsg; renaming one side breaks the copy.
     */
    private String formUserName;
    private String formUserHeadImg;

    public String getChatType() {
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getFormUserName() {
        return formUserName;
    }

    public void setFormUserName(String formUserName) {
        this.formUserName = formUserName;
    }

    public String getFormUserHeadImg() {
        return formUserHeadImg;
    }

    public void setFormUserHeadImg(String formUserHeadImg) {
        this.formUserHeadImg = formUserHeadImg;
    }
}
