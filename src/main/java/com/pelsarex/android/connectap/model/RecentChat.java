/*
 * Plain holder for one recent-chat row: entity id, name and picture URL, type, last message and
 * its date as strings, plus an unread count, with getters and setters only.
 */
package com.pelsarex.android.connectap.model;

/**
 * One row of RECENTCHATS: a friend (type "1") or a group (type "2") with its last message.
 */
public class RecentChat {

    private String entity_id, entity_name, entity_dp_url, type, message, date;
    /**
     * Neither constructor sets this, so it stays 0 until setUnread_count is called.
     */
    private int unread_count;

    /**
     * Leaves every field null and the count at 0, for filling through setters.
     */
    public RecentChat() {
    }

    public RecentChat(String entity_id, String entity_name, String entity_dp_url, String type, String message, String date) {
        this.entity_id = entity_id;
        this.entity_name = entity_name;
        this.entity_dp_url = entity_dp_url;
        // Kept as text, so checks must compare against the strings "1" and "2", not numbers.
        this.type = type;
        this.message = message;
        this.date = date;
    }

    public String getEntity_id() {
        return entity_id;
    }

    public void setEntity_id(String entity_id) {
        this.entity_id = entity_id;
    }

    public String getEntity_name() {
        return entity_name;
    }

    public void setEntity_name(String entity_name) {
        this.entity_name = entity_name;
    }

    public String getEntity_dp_url() {
        return entity_dp_url;
    }

    public void setEntity_dp_url(String entity_dp_url) {
        this.entity_dp_url = entity_dp_url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getUnread_count() {
        return unread_count;
    }

    public void setUnread_count(int unread_count) {
        this.unread_count = unread_count;
    }
}
