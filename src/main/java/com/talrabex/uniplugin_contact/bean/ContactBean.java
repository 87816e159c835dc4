/*
 * Holds one contact phone entry, set only in the constructor and read through getters; address and
 * operator describe where the number belongs and its carrier.
 */
package com.talrabex.uniplugin_contact.bean;

/**
 * One phone row of a contact, with the number's place and operator.
 */
public class ContactBean {
    private String id;
    private String name;
    private String number;
    private String address;
    private String operator;

    public ContactBean(String id, String name, String number, String address, String operator) {
        this.id = id;
        this.name = name;
        this.number = number;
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

    public String getAddress() {
        return address;
    }

    public String getOperator() {
        return operator;
    }
}
