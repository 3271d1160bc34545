/*
 * Keeps the app's local copy of chats, friend profiles, groups and their members, recent-chat
 * entries, notifications and skill texts in one SQLite database. The seven tables are created
 * together on first open. Each method opens a handle through the helper, runs one or a few
 * statements and maps the rows into the model objects. Most readers take columns by position, so
 * they depend on the column order fixed in the CREATE statements below. Chat rows move through
 * STATUS values: 0 is picked up by getPendingSend, -2 is counted as unread and is turned into 2 by
 * markAsRead, and the UpdateMsgStatus overloads set any other value.
 */
package com.pelsarex.android.connectap.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.pelsarex.android.connectap.chat.ChatMessages;
import com.pelsarex.android.connectap.groups.Group;
import com.pelsarex.android.connectap.groups.GroupMap;
import com.pelsarex.android.connectap.model.AllFriend;
import com.pelsarex.android.connectap.model.NotificationGcm;
import com.pelsarex.android.connectap.model.RecentChat;
import com.pelsarex.android.connectap.model.Skill;

import java.util.ArrayList;
import java.util.List;

/**
 * Built with schema version 1. onUpgrade runs only when a larger version number is passed to the
 * super constructor for an existing file.
 */
public class ConnectDatabase extends SQLiteOpenHelper {

    /**
     * Shared handle that every method reassigns before use, so it only ever holds the handle
     * opened most recently. A method called from inside another, such as markAsRead within
     * getGroupChat's loop, replaces it while the caller's cursor is still open.
     */
    SQLiteDatabase db;
    /**
     * CHATS column positions used by the readers: 0 MSGID, 1 MSGUNIQUEID, 2 STATUS, 3 SENDERID, 4
     * RECEIVERID, 5 MSGTYPE, 6 DISPLAYNAME, 7 CONTENT, 8 LOCALLOGTIME. MSGID is the local key.
     * MSGUNIQUEID is filled in separately by UpdateMsgUniqueID.
     */
    String TableChat = "CREATE TABLE "
            + "CHATS"
            + " ("
            + "MSGID"
            + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
            + "MSGUNIQUEID"
            + " VARCHAR(200),"
            + "STATUS"
            + " INT,"
            + "SENDERID"
            + " VARCHAR(100),"
            + "RECEIVERID"
            + " VARCHAR(100),"
            + "MSGTYPE"
            + " INT,"
            + "DISPLAYNAME"
            + " VARCHAR(200),"
            + "CONTENT"
            + " TEXT,"
            + "LOCALLOGTIME"
            + " DATETIME"
            + ")";
    /**
     * PROFILES column positions: 0 PROFILEID, 1 FIRSTNAME, 2 LASTNAME, 3 DISPLAYPIC, 4 XMPPID, 5
     * BATCH, 6 COURSE, 7 COLLEGENAME, 8 ROLLNUMBER, 9 DPLOCAL. Lookups here key on XMPPID, not on
     * PROFILEID, and no method in this class writes or reads DPLOCAL.
     */
    String TableProfiles = "CREATE TABLE "
            + "PROFILES"
            + " ("
            + "PROFILEID"
            + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
            + "FIRSTNAME"
            + " VARCHAR(50),"
            + "LASTNAME"
            + " VARCHAR(50),"
            + "DISPLAYPIC"
            + " VARCHAR(50),"
            + "XMPPID"
            + " VARCHAR(50),"
            + "BATCH"
            + " INT,"
            + "COURSE"
            + " VARCHAR(20),"
            + "COLLEGENAME"
            + " VARCHAR(100),"
            + "ROLLNUMBER"
            + " VARCHAR(50),"
            + "DPLOCAL"
            + " VARCHAR(200))";
    /**
     * GROUPS column positions: 0 GROUPID, 1 GROUPNAME, 2 CONVERSATIONID, 3 GROUPADMIN, 4
     * DISPLAYPIC, 5 CREATIONDATE. Callers look groups up by CONVERSATIONID, while GROUPMAP rows
     * point at the local auto-assigned GROUPID.
     */
    String TableGroups = "CREATE TABLE "
            + "GROUPS"
            + " ("
            + "GROUPID"
            + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
            + "GROUPNAME"
            + " VARCHAR(100),"
            + "CONVERSATIONID"
            + " VARCHAR(50),"
            + "GROUPADMIN"
            + " VARCHAR(50),"
            + "DISPLAYPIC"
            + " VARCHAR(200),"
            + "CREATIONDATE"
            + " DATETIME"
            + ")";
    /**
     * GROUPMAP column positions: 0 GROUPMAPID, 1 GROUPID, 2 MEMBERPROFILEID, 3 MEMBERNAME, 4
     * DISPLAYPIC, 5 LOCALLOGTIME. GROUPID holds GROUPS.GROUPID, which is how getGroupMember and
     * getGroupID join the two tables.
     */
    String TableGroupMap = "CREATE TABLE "
            + "GROUPMAP"
            + " ("
            + "GROUPMAPID"
            + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
            + "GROUPID"
            + " INT,"
            + "MEMBERPROFILEID"
            + " VARCHAR(50),"
            + "MEMBERNAME"
            + " VARCHAR(100),"
            + "DISPLAYPIC"
            + " VARCHAR(200),"
            + "LOCALLOGTIME"
            + " DATETIME"
            + ")";
    /**
     * RECENTCHATS column positions: 0 RECENTCHATID, 1 ENTITYID, 2 ENTITYNAME, 3 ENTITYDPURL, 4
     * ENTITYTYPE, 5 LASTMSGCONTENT, 6 LASTMSGTIME. Because ENTITYID is UNIQUE, a second
     * insertRecentChat for the same entity fails and SQLiteDatabase.insert returns -1 instead of
     * adding a row.
     */
    String TableRecentChats = "CREATE TABLE "
            + "RECENTCHATS"
            + " ("
            + "RECENTCHATID"
            + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
            + "ENTITYID"
            + " VARCHAR(100) UNIQUE,"
            + "ENTITYNAME"
            + " VARCHAR(100),"
            + "ENTITYDPURL"
            + " VARCHAR(200),"
            + "ENTITYTYPE"
            + " INT,"
            + "LASTMSGCONTENT"
            + " VARCHAR(200),"
            + "LASTMSGTIME"
            + " DATETIME"
            + ")";
    /**
     * NOTIFICATIONS column positions: 0 NOTIFICATIONID, 1 NOTIFICATIONIDONSERVER, 2 TITLE, 3 TYPE,
     * 4 STATUS, 5 SERVERPROCESSTIME, 6 CONTENT, 7 SERVERRECEIVETIME. The server id is the key that
     * insertNotification and UpdateNotStatus match on. Its UNIQUE and NOT NULL constraints back up
     * the duplicate check.
     */
    String TableNotifications = "CREATE TABLE "
            + "NOTIFICATIONS"
            + " ("
            + "NOTIFICATIONID"
            + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
            + "NOTIFICATIONIDONSERVER"
            + " VARCHAR(100) NOT NULL UNIQUE,"
            + "TITLE"
            + " VARCHAR(200),"
            + "TYPE"
            + " INT,"
            + "STATUS"
            + " INT,"
            + "SERVERPROCESSTIME"
            + " DATETIME,"
            + "CONTENT"
            + " TEXT,"
            + "SERVERRECEIVETIME"
            + " DATETIME"
            + ")";

    /**
     * SKILL has two columns, 0 SKILLID and 1 SKILLTEXT. The UNIQUE text means adding the same
     * skill twice leaves a single row, because the second insert returns -1.
     */
    String TableSkill = "CREATE TABLE "
            + "SKILL"
            + " ("
            + "SKILLID"
            + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
            + "SKILLTEXT"

            + " VARCHAR(100) UNIQUE"

            + ")";
    /**
     * Only names the database file and version; no tables exist until the first get*Database call
     * triggers onCreate.
     */
    public ConnectDatabase(Context context) {
        super(context, "CorouterDB", null,
                1);
    }

    /**
     * The caller must supply the local GROUPS.GROUPID, for example from
     * getGroupIDFromConversationID, not the conversation id, or the member joins will not find the
     * row. The new row id is discarded.
     */
    public void insertGroupMap(GroupMap groupMap) {
        db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("GROUPID", groupMap.getGroupID());
        cv.put("MEMBERPROFILEID", groupMap.getMemberProfileID());
        cv.put("MEMBERNAME", groupMap.getMemberName());
        cv.put("DISPLAYPIC", groupMap.getDisplayPic());
        cv.put("LOCALLOGTIME", groupMap.getLocalLogTime());
        db.insert("GROUPMAP", null, cv);
    }

    /**
     * GROUPID is assigned by AUTOINCREMENT, and nothing checks CONVERSATIONID for duplicates. If a
     * conversation id is inserted twice, the single-row lookups by conversation id use whichever
     * row the cursor returns first.
     */
    public void insertGroup(Group obj_group) {
        db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("GROUPNAME", obj_group.getGroupName());
        cv.put("CONVERSATIONID", obj_group.getConversationID());
        cv.put("GROUPADMIN", obj_group.getGroupAdmin());
        cv.put("DISPLAYPIC", obj_group.getDisplayPic());
        cv.put("CREATIONDATE", obj_group.getCreationDate());

        db.insert("GROUPS", null, cv);
    }

    /**
     * Runs once, when the database file does not exist yet, and creates all seven tables from the
     * strings above.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(this.TableChat);

        sqLiteDatabase.execSQL(this.TableProfiles);
        sqLiteDatabase.execSQL(this.TableGroups);
        sqLiteDatabase.execSQL(this.TableGroupMap);
        sqLiteDatabase.execSQL(this.TableNotifications);
        sqLiteDatabase.execSQL(this.TableRecentChats);
        sqLiteDatabase.execSQL(this.TableSkill);
    }

    /**
     * Removes each table if present. The old and new version numbers are not consulted.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS CHATS");

        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS PROFILES");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS GROUPS");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS GROUPMAP");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS NOTIFICATIONS");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS RECENTCHATS");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS SKILL");
    }

    /**
     * Returns SQLiteDatabase.insert's row id, which is the new MSGID, or -1 if the insert fails.
     * That MSGID is what UpdateMsgUniqueID, the int overload of UpdateMsgStatus and markAsRead
     * expect.
     */
    public long insertchat(ChatMessages chat) {
        long chat_msg_id = 0;
        db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("SENDERID", chat.getSender_id());
        cv.put("RECEIVERID", chat.getReciever_id());
        cv.put("MSGTYPE", chat.getMsg_type());
        cv.put("DISPLAYNAME", chat.getDisplay_name());
        cv.put("LOCALLOGTIME", chat.getDate());
        cv.put("CONTENT", chat.getMessage());
        cv.put("MSGUNIQUEID", chat.getMessage_unique_id());
        cv.put("STATUS", chat.getMsg_status());
        chat_msg_id = db.insert("CHATS", null, cv);
        return chat_msg_id;
    }

    /**
     * A text already stored is rejected by the UNIQUE constraint, and the -1 result is ignored.
     */
    public void insertSkill(Skill skill) {
        db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("SKILLTEXT", skill.getText_skil());
        db.insert("SKILL", null, cv);
    }

    /**
     * Maps the model onto PROFILES with the friend id as XMPPID. There is no existence check, so
     * inserting the same friend twice produces two rows, and checkFriendProfileId would then
     * return both.
     */
    public void insertAllFriend(AllFriend allFriend) {

        db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("XMPPID", allFriend.getFriend_id());
        cv.put("FIRSTNAME", allFriend.getFirst_name());
        cv.put("LASTNAME", allFriend.getLast_name());
        cv.put("DISPLAYPIC", allFriend.getProfile_pic());
        cv.put("BATCH", allFriend.getBatch());
        cv.put("COURSE", allFriend.getCourse());
        cv.put("COLLEGENAME", allFriend.getClg());
        cv.put("ROLLNUMBER", allFriend.getRoll_no());
        db.insert("PROFILES", null, cv);

    }

    /**
     * Writes a new entry only; for an ENTITYID already present the insert fails on the UNIQUE
     * constraint. InsertUpdateRecentChat chooses between this method and UpdateRecentChat.
     */
    public void insertRecentChat(RecentChat recentChat) {
        db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("ENTITYID", recentChat.getEntity_id());
        cv.put("ENTITYNAME", recentChat.getEntity_name());
        cv.put("ENTITYDPURL", recentChat.getEntity_dp_url());
        cv.put("ENTITYTYPE", recentChat.getType());
        cv.put("LASTMSGCONTENT", recentChat.getMessage());
        cv.put("LASTMSGTIME", recentChat.getDate());
        db.insert("RECENTCHATS", null, cv);
    }

    /**
     * Stores a notification only if its server id is not yet present, so a repeated delivery keeps
     * the first stored copy, including any STATUS changed since.
     */
    public void insertNotification(NotificationGcm notificationGcm) {

        String not_id_server = notificationGcm.getId();
        db = this.getReadableDatabase();

        // A null id is passed here as the text "null", while the insert below would store NULL,
        // which the NOT NULL column rejects, so insert returns -1.
        Cursor cursor = db.rawQuery("SELECT NOTIFICATIONID from NOTIFICATIONS where NOTIFICATIONIDONSERVER=?", new String[]{String.valueOf(not_id_server)});

        if (cursor.moveToFirst()) {
            Log.d("logger - ConnectDB", "Notification Found in DB!");
        } else {

            // The lookup used a readable handle. The insert asks for a writable one before
            // writing.
            db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("NOTIFICATIONIDONSERVER", notificationGcm.getId());
            cv.put("STATUS", notificationGcm.getStatus());
            cv.put("TYPE", notificationGcm.getType());
            cv.put("CONTENT", notificationGcm.getContent());
            cv.put("TITLE", notificationGcm.getTitle());
            cv.put("SERVERRECEIVETIME", notificationGcm.getDatetime_receive());
            cv.put("SERVERPROCESSTIME", notificationGcm.getDatetime_process());

            db.insert("NOTIFICATIONS", null, cv);

        }

    }

    /**
     * Returns every stored notification, ordered by local id descending, so the one stored most
     * recently comes first. An empty table gives an empty list.
     */
    public List<NotificationGcm> FetchNotification() {
        List<NotificationGcm> notList = new ArrayList<NotificationGcm>();

        db = this.getReadableDatabase();
        String selectquery = "SELECT * from NOTIFICATIONS ORDER BY " + "NOTIFICATIONID" + " DESC";
        Cursor cursor = this.db.rawQuery(selectquery, null);
        if (cursor.moveToFirst()) {
            do {
                NotificationGcm notificationGcm = new NotificationGcm();
                notificationGcm.setId(cursor.getString(1));
                notificationGcm.setTitle(cursor.getString(2));
                notificationGcm.setType(cursor.getInt(3));
                notificationGcm.setStatus(cursor.getInt(4));
                // Column 7 is SERVERRECEIVETIME and column 5 is SERVERPROCESSTIME, because the
                // table order differs from the order of the setter calls.
                notificationGcm.setDatetime_receive(cursor.getString(7));
                notificationGcm.setDatetime_process(cursor.getString(5));
                notificationGcm.setContent(cursor.getString(6));
                notList.add(notificationGcm);
            } while (cursor.moveToNext());
        }


        return notList;
    }

    /**
     * Collects SKILLTEXT (column 1) from every row. With no ORDER BY, the order is whatever SQLite
     * returns for the scan.
     */
    public List<String> getSearchSkill() {


        List<String> buddyList = new ArrayList<String>();
        db = this.getReadableDatabase();
        String selectquery = "SELECT * from SKILL";
        Cursor cursor = this.db.rawQuery(selectquery, null);
        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(1);

                buddyList.add(id);
            } while (cursor.moveToNext());
        }


        return buddyList;
    }

    /**
     * Returns the name of the first group with this conversation id, or "" when there is none.
     */
    public String getGroupName(String conversationid) {
        db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT GROUPNAME from GROUPS where CONVERSATIONID=?", new String[]{String.valueOf(conversationid)});

        if (cursor.moveToFirst()) {
            return cursor.getString(0);
        }

        return "";
    }

    /**
     * All profiles sorted by FIRSTNAME. The friend id comes from column 4 (XMPPID) rather than the
     * PROFILEID key.
     */
    public List<AllFriend> getFriendList() {
        List<AllFriend> buddyList = new ArrayList<AllFriend>();
        db = this.getReadableDatabase();
        String selectquery = "SELECT * from PROFILES order by " + "FIRSTNAME";
        Cursor cursor = this.db.rawQuery(selectquery, null);
        if (cursor.moveToFirst()) {
            do {
                AllFriend friend = new AllFriend();

                friend.setFriend_id(cursor.getString(4));
                friend.setFirst_name(cursor.getString(1));
                friend.setLast_name(cursor.getString(2));
                friend.setProfile_pic(cursor.getString(3));
                friend.setBatch(cursor.getInt(5));
                friend.setCourse(cursor.getString(6));
                friend.setClg(cursor.getString(7));
                friend.setRoll_no(cursor.getString(8));

                buddyList.add(friend);
            } while (cursor.moveToNext());
        }


        return buddyList;
    }

    /**
     * Group messages are the CHATS rows whose RECEIVERID is the conversation id. Unlike
     * getChatList, this query has no MSGTYPE filter, and the page size is 20.
     */
    public List<ChatMessages> getGroupChat(String conversation_id, int chatcounter) {
        List<ChatMessages> chatList = new ArrayList<ChatMessages>();
        db = this.getReadableDatabase();

        int msgLimit = 20; //Number of messages per page
        int startIndex = 0, endIndex;
        // The page moves by offset, like getChatList's. With chatcounter 2 this is LIMIT 40,20: it
        // skips the 40 newest rows and returns the next 20; chatcounter 0 gives the 20 newest.
        startIndex = chatcounter * msgLimit;
        endIndex = msgLimit;
        String selectquery = "Select * from CHATS where RECEIVERID=? order by MSGID desc limit " + startIndex + "," + endIndex;


        Cursor cursor = this.db.rawQuery(selectquery, new String[]{String.valueOf(conversation_id)});
        if (cursor.moveToFirst()) {
            do {
                ChatMessages chat = new ChatMessages();
                chat.setMsg_id(cursor.getInt(0));
                chat.setMsg_status(cursor.getInt(2));
                chat.setMessage_unique_id(cursor.getString(1));
                chat.setSender_id(cursor.getString(3));
                chat.setReciever_id(cursor.getString(4));
                chat.setMsg_type(cursor.getString(5));
                chat.setDisplay_name(cursor.getString(6));
                chat.setMessage(cursor.getString(7));
                chat.setDate(cursor.getString(8));

                // Each unread (-2) row on the page is set to STATUS 2 in the table while the page
                // is built. The object already added to the list still carries -2, so a row shows
                // as unread on this fetch and as read on the next.
                if (cursor.getInt(2) == -2) {
                    markAsRead(cursor.getInt(0));
                }

                chatList.add(chat);
            } while (cursor.moveToNext());
        }

        // Newest first, like getChatList; ChatActivity reverses the page.
        return chatList;
    }

    /**
     * Returns messages in both directions between the two ids, and only rows with MSGTYPE 1. For
     * example, senderId "a" and recieverID "b" bind the four placeholders as a,b,b,a. Reading a
     * page does not change STATUS.
     */
    public List<ChatMessages> getChatList(String senderId, String recieverID,
                                          int chatcounter) {

        List<ChatMessages> chatList = new ArrayList<ChatMessages>();
        db = this.getReadableDatabase();

        int msgLimit = 30; //Number of messages per page
        int startIndex = 0;
        // The page moves by offset. With chatcounter 2 it skips the 60 newest rows and returns the
        // next 30. The list is returned newest first.
        startIndex = chatcounter * msgLimit;
        String selectquery = "Select * from CHATS where ((SENDERID=? and RECEIVERID=?) or (SENDERID=? and RECEIVERID=?)) and MSGTYPE=1 order by MSGID desc limit " + msgLimit + " OFFSET " + startIndex;
        // Logs the SQL text, which contains the ? placeholders rather than the bound ids.
        Log.d("logger - ConnectDB", selectquery);

        Cursor cursor = this.db.rawQuery(selectquery, new String[]{String.valueOf(senderId), String.valueOf(recieverID),
                String.valueOf(recieverID), String.valueOf(senderId)});
        if (cursor.moveToFirst()) {
            do {
                ChatMessages chat = new ChatMessages();
                chat.setMsg_id(cursor.getInt(0));
                chat.setMsg_status(cursor.getInt(2));
                chat.setMessage_unique_id(cursor.getString(1));
                chat.setSender_id(cursor.getString(3));
                chat.setReciever_id(cursor.getString(4));
                chat.setMsg_type(cursor.getString(5));
                chat.setDisplay_name(cursor.getString(6));
                chat.setMessage(cursor.getString(7));
                chat.setDate(cursor.getString(8));

                chatList.add(chat);
            } while (cursor.moveToNext());
        }

        return chatList;
    }

    /**
     * Walks every GROUPS row and keeps overwriting id, so it returns the GROUPID of the last row
     * visited as a string, or null when the table is empty.
     */
    public String getGroupsId() {
        String id = null;
        db = this.getReadableDatabase();
        String query = "SELECT * FROM GROUPS";
        Cursor cursor = this.db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                System.out.println("id: " + cursor.getString(0));
                id = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return id;
    }

    /**
     * Returns every profile with this XMPPID. The list is empty when none exists, and it has more
     * than one entry if the profile was inserted more than once.
     */
    public List<AllFriend> checkFriendProfileId(String name) {
        List<AllFriend> recentchatList = new ArrayList<AllFriend>();
        String selectquery;
        db = this.getReadableDatabase();

        selectquery = "Select * from PROFILES where XMPPID=?";
        Cursor cursor = this.db.rawQuery(selectquery, new String[]{String.valueOf(name)});
        if (cursor.moveToFirst()) {
            do {
                AllFriend friend = new AllFriend();
                friend.setFriend_id(cursor.getString(4));
                friend.setFirst_name(cursor.getString(1));
                friend.setLast_name(cursor.getString(2));
                friend.setProfile_pic(cursor.getString(3));
                friend.setBatch(cursor.getInt(5));
                friend.setCourse(cursor.getString(6));
                friend.setClg(cursor.getString(7));
                friend.setRoll_no(cursor.getString(8));
                recentchatList.add(friend);
            } while (cursor.moveToNext());
        }


        return recentchatList;
    }

    /**
     * Lists entries by RECENTCHATID descending, that is, by when the entry was first inserted.
     * UpdateRecentChat changes the message and time but not this order.
     */
    public List<RecentChat> getRecentChat() {

        List<RecentChat> recentchatList = new ArrayList<RecentChat>();
        String selectquery;
        db = this.getReadableDatabase();

        selectquery = "Select * from RECENTCHATS order by RECENTCHATID DESC";

        Cursor cursor = this.db.rawQuery(selectquery, null);
        if (cursor.moveToFirst()) {
            do {
                RecentChat chat = new RecentChat();

                chat.setEntity_id(cursor.getString(1));
                chat.setEntity_name(cursor.getString(2));
                chat.setEntity_dp_url(cursor.getString(3));
                chat.setType(cursor.getString(4));
                chat.setMessage(cursor.getString(5));
                chat.setDate(cursor.getString(6));
                // The unread count matches CHATS rows whose SENDERID equals ENTITYID. For an entry
                // keyed by conversation id, it counts only rows sent from that id.
                String sender = cursor.getString(1);

                // Unread messages from this entity are stored with status -2
                Cursor cursor_1 = this.db.rawQuery("select count(1) from CHATS where STATUS=-2 and SENDERID=?", new String[]{String.valueOf(sender)});
                if (cursor_1.moveToFirst()) {
                    chat.setUnread_count(cursor_1.getInt(0));
                    Log.d("logger - DB", "Unread MSGS COUNT: " + cursor_1.getInt(0) + " with " + sender);
                }

                recentchatList.add(chat);
            } while (cursor.moveToNext());
        }

        this.db.rawQuery("select count(1) from CHATS", null);

        return recentchatList;
    }

    /**
     * Returns the MEMBERPROFILEID of every member of the group with this conversation id, resolved
     * through GROUPS.GROUPID by a subquery. An unknown conversation id gives an empty list.
     */
    public List<String> getGroupID(String conversation_id) {

        List<String> chatList = new ArrayList<String>();
        db = this.getReadableDatabase();
        String selectquery;

        selectquery = "select MEMBERPROFILEID from GROUPMAP where GROUPID in (select GROUPID from GROUPS where CONVERSATIONID =?)";

        Cursor cursor = this.db.rawQuery(selectquery, new String[]{String.valueOf(conversation_id)});
        if (cursor.moveToFirst()) {
            do {
                String group_mem_id = cursor.getString(0);
                chatList.add(group_mem_id);
            } while (cursor.moveToNext());
        }


        return chatList;
    }

    /**
     * Every element equals the argument, because the query selects the column it filters on. The
     * list size is the number of GROUPS rows with that conversation id, and it is empty when there
     * are none.
     */
    public List<String> getConversationId(String userLogin_id) {

        List<String> chatList = new ArrayList<String>();
        db = this.getReadableDatabase();
        String selectquery;

        selectquery = "select CONVERSATIONID from GROUPS where CONVERSATIONID =?";

        Cursor cursor = this.db.rawQuery(selectquery, new String[]{String.valueOf(userLogin_id)});
        if (cursor.moveToFirst()) {
            do {
                String group_mem_id = cursor.getString(0);
                chatList.add(group_mem_id);
            } while (cursor.moveToNext());
        }


        return chatList;
    }

    /**
     * Maps a conversation id to the local GROUPID that GROUPMAP rows store. Returns -1 when no
     * group matches.
     */
    public int getGroupIDFromConversationID(String ConversationID) {

        int grp_id = -1;
        Cursor cursor_grpid;
        db = this.getReadableDatabase();
        cursor_grpid = this.db
                .rawQuery("select " + "GROUPID"
                        + " from GROUPS where "
                        + "CONVERSATIONID"
                        + "= ?", new String[]{String.valueOf(ConversationID)});
        if (cursor_grpid.moveToFirst()) {
            grp_id = cursor_grpid.getInt(0);

        }
        return grp_id;
    }

    /**
     * Returns "" when no group matches. A matching row whose DISPLAYPIC is NULL yields null, since
     * Cursor.getString returns null for SQL NULL.
     */
    public String getGroupDisplayPic(String ConversationID) {

        String grp_DisplayPIC = "";
        Cursor cursor_DisplayPIC_Group;
        db = this.getReadableDatabase();
        cursor_DisplayPIC_Group = this.db
                .rawQuery("select " + "DISPLAYPIC"
                        + " from GROUPS where "
                        + "CONVERSATIONID"
                        + "= ?", new String[]{String.valueOf(ConversationID)});
        if (cursor_DisplayPIC_Group.moveToFirst()) {
            grp_DisplayPIC = cursor_DisplayPIC_Group.getString(0);

        }
        return grp_DisplayPIC;
    }
    /**
     * Same lookup as getGroupDisplayPic, but against PROFILES keyed by XMPPID. It gives "" on no
     * match and null for a stored NULL.
     */
    public String getSingleDisplayPic(String ProfileID) {

        String grp_DisplayPIC = "";
        Cursor cursor_DisplayPIC_Group;
        db = this.getReadableDatabase();
        cursor_DisplayPIC_Group = this.db
                .rawQuery("select " + "DISPLAYPIC"
                        + " from PROFILES where "
                        + "XMPPID"
                        + "= ?", new String[]{String.valueOf(ProfileID)});
        if (cursor_DisplayPIC_Group.moveToFirst()) {
            grp_DisplayPIC = cursor_DisplayPIC_Group.getString(0);

        }
        return grp_DisplayPIC;
    }




    /**
     * Resolves the conversation id to the local GROUPID first, then reads that group's GROUPMAP
     * rows. The result is null when the conversation id is unknown, and an empty list when the
     * group exists but has no members.
     */
    public List<GroupMap> getGroupMember(String group_id) {
        Cursor cursor,cursor_getGRPAUTOID;
        List<GroupMap> recentchatList = new ArrayList<GroupMap>();
        db = this.getReadableDatabase();

        cursor_getGRPAUTOID = this.db.rawQuery("select GROUPID from GROUPS where CONVERSATIONID= ?", new String[]{String.valueOf(group_id)});
        if (cursor_getGRPAUTOID.moveToFirst()) {
            int GroupAUTOID = cursor_getGRPAUTOID.getInt(0);
            String selectquery;
            selectquery = "select * from GROUPMAP where GROUPID =" + GroupAUTOID;

            cursor = this.db.rawQuery(selectquery, null);
            if (cursor.moveToFirst()) {
                do {
                    // Builds each member from GROUPMAP columns 2, 3 and 4 (MEMBERPROFILEID,
                    // MEMBERNAME, DISPLAYPIC). It passes "" in place of LOCALLOGTIME rather than
                    // reading column 5.
                    GroupMap groupMap = new GroupMap(GroupAUTOID,cursor.getString(2),cursor.getString(3),cursor.getString(4),"");

                    recentchatList.add(groupMap);
                } while (cursor.moveToNext());
            }
        }
else
            recentchatList=null;
        return recentchatList;
    }

    /**
     * Changes only the last message and its time for an existing entry; name, picture and type
     * stay as first inserted. No row changes if the entity has no entry.
     */
    public void UpdateRecentChat(String message, String date, String id) {
        db = this.getWritableDatabase();
        String sqlupdaterecent = "UPDATE RECENTCHATS set LASTMSGCONTENT=? ,LASTMSGTIME=? where ENTITYID=?";
        db.execSQL(sqlupdaterecent, new Object[]{message, date, id});

    }

    /**
     * Matches on the server id. The integer status is joined directly into the SQL text.
     */
    public void UpdateNotStatus(String notification_id, int new_status) {
        db = this.getWritableDatabase();
        String sqlupdatestatus = "UPDATE NOTIFICATIONS SET STATUS = " + new_status + " WHERE NOTIFICATIONIDONSERVER=?";
        db.execSQL(sqlupdatestatus, new Object[]{notification_id});

    }

    /**
     * Empties PROFILES entirely. deleteProfileTable issues the same delete.
     */
    public void deleteAllFriends() {

        db = this.getWritableDatabase();

        String sqldeleteprofiles = "DELETE FROM PROFILES";
        db.execSQL(sqldeleteprofiles);

    }


    /**
     * Counts notifications whose STATUS is 0 and returns 0 when there are none.
     */
    public int getUnreadNotifications() {

        int unread = 0;

        db = this.getReadableDatabase();
        Cursor cursor_getrc = this.db.rawQuery("select COUNT(1) from NOTIFICATIONS WHERE " + "STATUS" + "=0", null);
        if (cursor_getrc.moveToFirst()) {
            unread = cursor_getrc.getInt(0);
        }
        return unread;

    }


    /**
     * Matches on XMPPID, so every profile row with that id gets the new picture.
     */
    public void updateProfilePicture(String profile_pic, String profile_id) {

        db = this.getWritableDatabase();
        String sqlupdatepic = "UPDATE PROFILES SET DISPLAYPIC=? where XMPPID=?";
        db.execSQL(sqlupdatepic, new Object[]{profile_pic, profile_id});

    }

    /**
     * Reports only whether a row exists for this entity. Its answer decides whether
     * InsertUpdateRecentChat inserts or updates.
     */
    public boolean CheckRecentChatExists(String senderId) {

        boolean found = false;
        db = this.getReadableDatabase();
        Cursor cursor_getrc = this.db.rawQuery("select RECENTCHATID from RECENTCHATS where ENTITYID= ?", new String[]{String.valueOf(senderId)});
        if (cursor_getrc.moveToFirst()) {
            found = true;

        }
        return found;

    }


    /**
     * Picks the entity id, then inserts a new entry or refreshes the existing one. For example,
     * type "1" with senderId "a" keys on "a": the first call inserts the entry, and later calls
     * only replace LASTMSGCONTENT and LASTMSGTIME. The check and the insert are separate
     * statements, and the UNIQUE ENTITYID constraint makes a second concurrent insert fail rather
     * than duplicate the entry.
     */
    public void InsertUpdateRecentChat(String conversationId,String senderId,String entityName,String entityDpUrl, String type,String lastMsg, String lastReceived ) {

        String entityId;
        // Type "1" is a one-to-one chat keyed by the sender, otherwise by the conversation
        if ("1".equals(type))
            entityId=senderId;
        else
            entityId=conversationId;
        if (!CheckRecentChatExists(entityId))
        {

            RecentChat obj_rc = new RecentChat(entityId,entityName,entityDpUrl,type,lastMsg,lastReceived);
            insertRecentChat(obj_rc);

        }

        else
        {
            UpdateRecentChat(lastMsg,lastReceived,entityId);
        }

    }

    public void UpdateGroupConversation(String conversation_id) {
        db = this.getWritableDatabase();

        String sqlupdategroup = "UPDATE GROUPMAP set CONVERSATIONID=?";
        db.execSQL(sqlupdategroup, new Object[]{conversation_id});

    }


    /**
     * Sets STATUS to 2 for the given MSGID whatever its current value. The int id is joined
     * directly into the SQL text.
     */
    public void markAsRead(int msg_id) {
        db = this.getWritableDatabase();

        String sqlupdatestatus = "UPDATE CHATS set STATUS=2 where MSGID=" + msg_id;
        db.execSQL(sqlupdatestatus);

    }



    /**
     * Returns a blank AllFriend rather than null when no profile matches. The friend id (column 4)
     * is not copied into the result.
     */
    public AllFriend getStudentRecord(String profile_id) {
        AllFriend studRecord = new AllFriend();
        db = this.getReadableDatabase();
        Cursor cursor_getStudRecord = this.db.rawQuery("select * from PROFILES where XMPPID=?", new String[]{String.valueOf(profile_id)});
        if (cursor_getStudRecord.moveToFirst()) {
            studRecord.setFirst_name(cursor_getStudRecord.getString(1));
            studRecord.setLast_name(cursor_getStudRecord.getString(2));
            studRecord.setBatch(cursor_getStudRecord.getInt(5));
            studRecord.setClg(cursor_getStudRecord.getString(7));
            studRecord.setProfile_pic(cursor_getStudRecord.getString(3));
            studRecord.setCourse(cursor_getStudRecord.getString(6));
            studRecord.setRoll_no(cursor_getStudRecord.getString(8));
        }
        return studRecord;

    }


    /**
     * Removes every message sent to or from this id, then its recent-chat entry. The two deletes
     * run as separate statements without a shared transaction.
     */
    public void deleteCHATWith(String profile_id) {
        db = this.getWritableDatabase();

        String sqldeletechat = "DELETE FROM CHATS WHERE SENDERID=? or RECEIVERID=?";
        db.execSQL(sqldeletechat, new Object[]{profile_id, profile_id});

        String sqldeleterecent = "DELETE FROM RECENTCHATS WHERE ENTITYID=?";
        db.execSQL(sqldeleterecent, new Object[]{profile_id});

    }

    /**
     * The log line shows the id quoted for readability, while the executed statement binds it as a
     * parameter.
     */
    public void deleteFriend(String profile_id) {
        db = this.getWritableDatabase();

        String sqldeletefriend = "DELETE FROM PROFILES WHERE XMPPID = ?";
        Log.d("logger - ConnectDB", "DELETE FROM PROFILES WHERE XMPPID = '" + profile_id + "'");
        db.execSQL(sqldeletefriend, new Object[]{profile_id});

    }

    /**
     * SKILLTEXT is UNIQUE, so at most one row is removed; an unknown text removes nothing.
     */
    public void deleteSingleRow(String id){
        // Removes the skill with the given text
        db=this.getWritableDatabase();
        db.delete("SKILL","SKILLTEXT=?", new String[]{id});
    }

    /**
     * Same effect as deleteAllFriends: every PROFILES row is removed.
     */
    public void deleteProfileTable()
    {
        db = this.getWritableDatabase();


        db.execSQL("delete from " + "PROFILES");
    }


/**
 * Targets a single row by its local MSGID, the value insertchat returns.
 */
public void UpdateMsgStatus(int msg_id,int status) {
    db = this.getWritableDatabase();

    String sqlupdatestatus = "UPDATE CHATS SET STATUS=" + status + " WHERE MSGID=" + msg_id;
    db.execSQL(sqlupdatestatus);

}


    /**
     * Targets rows by MSGUNIQUEID, which only matches once UpdateMsgUniqueID has stored that id.
     * The column is not UNIQUE, so every row sharing the id changes.
     */
    public void UpdateMsgStatus(String msg_id,int status) {
        db = this.getWritableDatabase();

        String sqlupdatestatus = "UPDATE CHATS SET STATUS=" + status + " WHERE MSGUNIQUEID=?";
        db.execSQL(sqlupdatestatus, new Object[]{msg_id});

    }

    /**
     * Stores the unique message id against the local MSGID from insertchat, which makes the row
     * reachable by the String overload of UpdateMsgStatus.
     */
    public void UpdateMsgUniqueID(int msg_id,String msguniqueid) {
        db = this.getWritableDatabase();

        String sqlupdateunique = "UPDATE CHATS SET MSGUNIQUEID=? WHERE MSGID=" + msg_id;
        db.execSQL(sqlupdateunique, new Object[]{msguniqueid});

    }

    /**
     * Returns the first STATUS 0 row the query yields, or null when none is pending. With no ORDER
     * BY, which pending row that is depends on the scan order.
     */
    public ChatMessages getPendingSend() {
        Cursor cursor_getPending;
        ChatMessages obj_pcm = null;
        new ArrayList<ChatMessages>();
        db = this.getReadableDatabase();

        cursor_getPending = this.db.rawQuery("select * from CHATS where STATUS=0", null);
        if (cursor_getPending.moveToFirst()) {
            // Passes CHATS columns positionally as RECEIVERID, SENDERID, MSGTYPE, LOCALLOGTIME,
            // CONTENT, MSGUNIQUEID and DISPLAYNAME, in that order. Changing the table's column
            // order would shift every argument.
            obj_pcm = new ChatMessages(cursor_getPending.getString(4),cursor_getPending.getString(3),cursor_getPending.getString(5),cursor_getPending.getString(8),cursor_getPending.getString(7),cursor_getPending.getString(1),cursor_getPending.getString(6));
            obj_pcm.setMsg_id(cursor_getPending.getInt(0));


        }
        return obj_pcm;

    }


}
