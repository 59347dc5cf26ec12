/*
 * One feedback record stored through Bmob. Its storage fields come from BmobObject; this class
 * adds the message text and a contact string.
 */
package com.belredor.smart.entity.bmob;

import cn.bmob.v3.BmobObject;

/**
 * 意见反馈
 */
public class Feedback extends BmobObject {

    private String content;
    private String contact;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }
}
