/*
 * Plain holder for one chat message: receiver and sender ids, message type, date, text, a unique
 * id and a display name as strings, plus an integer id, status and show_time. It has no logic of
 * its own; values are set through the constructor or setters and read back through getters.
 */
package com.pelsarex.android.connectap.chat;

/**
 * One row of the CHATS table. STATUS: 0 waiting to send, 1 sent, 2 delivered, 3 read, -2 received
 * and unread, -3 received and read.
 */
public class ChatMessages {

    private int msg_id;
    private int msg_status;
    private int show_time;
    private String reciever_id, sender_id, msg_type, date, message, message_unique_id, display_name;

    /**
     * Leaves every string null and every int 0, for filling through setters.
     */
    public ChatMessages() {
    }

    /**
     * Argument order follows ConnectDatabase.getPendingSend: receiver, sender, type, date, text,
     * unique id, display name.
     */
    public ChatMessages(String reciever_id, String sender_id, String msg_type, String date, String message, String message_unique_id, String display_name) {
        // msg_id, msg_status and show_time stay 0, so a message built this way starts with status
        // 0 (waiting to send) and keeps id 0 until setMsg_id is called.
        this.reciever_id = reciever_id;
        this.sender_id = sender_id;
        this.msg_type = msg_type;
        this.date = date;
        this.message = message;
        this.message_unique_id = message_unique_id;
        this.display_name = display_name;
    }

    public int getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(int msg_id) {
        this.msg_id = msg_id;
    }

    public int getMsg_status() {
        return msg_status;
    }

    public void setMsg_status(int msg_status) {
        // The expected values are those listed in the class comment; nothing here checks the
        // range.
        this.msg_status = msg_status;
    }

    public void setShow_time(int show_time) {
        this.show_time = show_time;
    }

    public String getReciever_id() {
        return reciever_id;
    }

    public void setReciever_id(String reciever_id) {
        this.reciever_id = reciever_id;
    }

    public String getSender_id() {
        return sender_id;
    }

    public void setSender_id(String sender_id) {
        this.sender_id = sender_id;
    }

    public String getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(String msg_type) {
        this.msg_type = msg_type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage_unique_id() {
        return message_unique_id;
    }

    public void setMessage_unique_id(String message_unique_id) {
        this.message_unique_id = message_unique_id;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }
}
