/*
 * Plain holder with read-only getters for either a single call-log entry or a per-number count of
 * calls; the constructor used decides which fields are set.
 */
package com.talrabex.uniplugin_contact.bean;

/**
 * A call-log row, or the most-calls summary of one number (name, number, times, address,
 * operator).
 */
public class CallLogBean {
    private String id;
    private String name;
    private String number;
    private String date;
    /**
     * Boxed, so fields the chosen constructor does not set stay null rather than 0.
     */
    private Integer type;
    private Long duration;
    private Integer times;
    private String address;
    private String operator;

    /**
     * Call-log entry: times stays null.
     */
    public CallLogBean(String id, String name, String number, String date, int type, long duration, String address, String operator) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.date = date;
        this.type = type;
        this.duration = duration;
        this.address = address;
        this.operator = operator;
    }

    /**
     * Per-number summary: id, date, type and duration stay null.
     */
    public CallLogBean(String name, String number, int times, String address, String operator) {
        this.name = name;
        this.number = number;
        this.times = times;
        this.address = address;
        this.operator = operator;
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

    public String getDate() {
        return date;
    }

    public Integer getType() {
        return type;
    }

    public Long getDuration() {
        return duration;
    }

    public Integer getTimes() {
        return times;
    }

    public String getAddress() {
        return address;
    }

    public String getOperator() {
        return operator;
    }
}
