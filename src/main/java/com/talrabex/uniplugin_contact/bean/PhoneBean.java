package com.talrabex.uniplugin_contact.bean;

/**
 * A number's place and operator; message holds the parse error when the number could not be read.
 */
public class PhoneBean {
    private String message;
    private String address;
    private String operator;

    /**
     * The number was read: message stays null.
     */
    public PhoneBean(String address, String operator) {
        this.address = address;
        this.operator = operator;
    }

    /**
     * The read failed: message holds the parse error next to the given address and operator.
     */
    public PhoneBean(String message, String address, String operator) {
        this.message = message;
        this.address = address;
        this.operator = operator;
    }

    public String getMessage() {
        return message;
    }

    public String getAddress() {
        return address;
    }

    public String getOperator() {
        return operator;
    }
}
