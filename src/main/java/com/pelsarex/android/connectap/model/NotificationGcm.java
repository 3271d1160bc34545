/*
 * Plain holder for one college notification: string id, integer type and status, title, content,
 * and receive and process times kept as unparsed strings, with getters and setters and no logic of
 * its own.
 */
package com.pelsarex.android.connectap.model;

/**
 * A college notification. Type 1 is plain, 2 interactive; status 0 unread, 1 viewed, 2 answered
 * YES, 3 answered NO.
 */
public class NotificationGcm {

    private String id, title, content, datetime_receive, datetime_process;
    private int type, status;

    /**
     * Leaves type and status at 0; for status that means unread, but 0 matches neither listed type
     * until setType is called.
     */
    public NotificationGcm() {
    }

    /**
     * The argument order is id, type, status, title, content, receive time, process time, which
     * differs from the field declaration order.
     */
    public NotificationGcm(String id, int type, int status, String title, String content, String datetime_receive, String datetime_process) {
        this.id = id;
        this.type = type;
        this.status = status;
        this.title = title;
        this.content = content;
        this.datetime_receive = datetime_receive;
        this.datetime_process = datetime_process;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDatetime_receive() {
        return datetime_receive;
    }

    public void setDatetime_receive(String datetime_receive) {
        this.datetime_receive = datetime_receive;
    }

    public String getDatetime_process() {
        return datetime_process;
    }

    public void setDatetime_process(String datetime_process) {
        this.datetime_process = datetime_process;
    }
}
