/*
 * Holds one text-message entry, set only in the constructor and read through getters.
 */
package com.talrabex.uniplugin_contact.bean;

/**
 * One SMS row; type and isRead are the provider's values.
 */
public class SMSLogBean {
    private String id;
    private String name;
    private String number;
    private String content;
    private String date;
    /**
     * Boxed: type and isRead are passed as Integer and may be null.
     */
    private Integer type;
    private Integer isRead;

    public SMSLogBean(String id, String name, String number, String content, String date, Integer type, Integer isRead) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.content = content;
        this.date = date;
        this.type = type;
        this.isRead = isRead;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public Integer getType() {
        return type;
    }

    public Integer getIsRead() {
        return isRead;
    }
}
