package com.valrito.phonemove.bean;

/**
 * One row of the contact list: type 1 is an initial header row (first holds the letter), type 2
 * is a contact row (name and phone). Sent to the other phone as Gson JSON.
 */
public class ContactBean {

    /**
     * 首字母（仅标题行）
     */
    private String first;
    /**
     * Set only on contact rows.
     */
    private String name;
    private String phone;
    /**
     * 1 标题行，2 联系人行
     */
    private int type;

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
