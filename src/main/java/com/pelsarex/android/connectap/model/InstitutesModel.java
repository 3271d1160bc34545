/*
 * Immutable record of an institute's name, phone number and location, all set once by the
 * constructor and read through getters, with no setters.
 */
package com.pelsarex.android.connectap.model;

/**
 * An institute that teaches a skill.
 */
public class InstitutesModel {

    private String instituteName, phoneNumber, location;

    public InstitutesModel(String instituteName, String phoneNumber, String location) {
        this.instituteName = instituteName;
        this.phoneNumber = phoneNumber;
        this.location = location;
    }

    public String getInstituteName() {
        return instituteName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getLocation() {
        return location;
    }
}
