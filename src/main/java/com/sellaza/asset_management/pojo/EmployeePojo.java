package com.sellaza.asset_management.pojo;

import org.json.JSONObject;

/**
 * One row of the employee list. The whole employee object the server sent is not kept: no screen
 * reads more than these fields.
 */
public class EmployeePojo {
    private final String name, contact, email, joinDate, imagePath;

    public EmployeePojo(String name, String contact, String email, String joinDate, String imagePath,
                        JSONObject json) {
        this.name = name;
        this.contact = contact;
        this.email = email;
        this.joinDate = joinDate;
        this.imagePath = imagePath;
    }

    public String getName() {
        return name;
    }

    public String getContact() {
        return contact;
    }

    public String getEmail() {
        return email;
    }

    public String getJoinDate() {
        return joinDate;
    }

    public String getImagePath() {
        return imagePath;
    }
}
