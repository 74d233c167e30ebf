package com.melnonia.aiacn.entity;

/**
 * One phone row of the contacts: ContactLoader fills it, PhoneService matches the number.
 */
public class ContactInfo {
    private String name;
    private String phone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
