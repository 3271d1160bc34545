package com.pelsarex.android.connectap.model;

/**
 * Pending request entry. Fields are public and can be set directly.
 */
public class PendingRequestModel {

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String id;
    public String last_name;

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getProfile_photo() {
        return profile_photo;
    }

    public void setProfile_photo(String profile_photo) {
        this.profile_photo = profile_photo;
    }

    public String first_name;

    /**
     * Argument order is id, photo, last name, then first name. Swapping the two name Strings still
     * compiles, so check call sites against this order.
     */
    public PendingRequestModel(String id, String profile_photo, String last_name, String first_name) {
        this.id = id;
        this.profile_photo = profile_photo;
        this.last_name = last_name;
        this.first_name = first_name;

    }

    public String profile_photo;
}
