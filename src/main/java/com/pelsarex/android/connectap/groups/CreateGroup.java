/*
 * Holds one group record as eight public String fields: a local id, a separate server id, name,
 * image, thumbnail, member value, unread count and creation date. Counts and dates are kept as
 * text, so any arithmetic or date comparison needs parsing by the caller. Fields can be filled
 * through the full constructor, the setters or direct access, since they are all public.
 */
package com.pelsarex.android.connectap.groups;

public class CreateGroup {

    public String group_id;
    public String group_name;
    public String group_image;
    public String group_thumbnail;
    public String group_member;
    public String group_unreadcount;
    public String group_created_date;
    public String group_id_server;

    /**
     * Leaves every field null, for callers that fill the record one setter at a time.
     */
    public CreateGroup(){

    }
    /**
     * All eight parameters are Strings, so the compiler will not catch swapped arguments; the
     * order is local id, name, image, thumbnail, member, unread count, created date, then server
     * id last.
     */
    public CreateGroup(String group_id, String group_name, String group_image, String group_thumbnail, String group_member, String group_unreadcount, String group_created_date, String group_id_server) {
        this.group_id=group_id;
        this.group_name = group_name;
        this.group_image = group_image;
        this.group_thumbnail = group_thumbnail;
        this.group_member = group_member;
        this.group_unreadcount = group_unreadcount;
        this.group_created_date = group_created_date;
        this.group_id_server=group_id_server;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getGroup_id_server() {
        return group_id_server;
    }

    public void setGroup_id_server(String group_id_server) {
        this.group_id_server = group_id_server;
    }

    public String getGroup_created_date() {
        return group_created_date;
    }

    public void setGroup_created_date(String group_created_date) {
        this.group_created_date = group_created_date;
    }

    public String getGroup_member() {
        return group_member;
    }

    public void setGroup_member(String group_member) {
        this.group_member = group_member;
    }

    public String getGroup_image() {
        return group_image;
    }

    public void setGroup_image(String group_image) {
        this.group_image = group_image;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getGroup_unreadcount() {
        return group_unreadcount;
    }

    public void setGroup_unreadcount(String group_unreadcount) {
        this.group_unreadcount = group_unreadcount;
    }

    public String getGroup_thumbnail() {
        return group_thumbnail;
    }

    public void setGroup_thumbnail(String group_thumbnail) {
        this.group_thumbnail = group_thumbnail;
    }

}
