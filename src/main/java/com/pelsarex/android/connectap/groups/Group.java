/*
 * Describes one group by its name, conversation id, admin, display picture and creation date, all
 * held as private Strings. A value can be changed after construction only through its setter.
 */
package com.pelsarex.android.connectap.groups;

public class Group {

    private String GroupName,ConversationID,GroupAdmin;

    private String DisplayPic;
    private String CreationDate;

    /**
     * Arguments are taken in the order name, conversation id, admin, picture, date; being all
     * Strings, a swapped pair still compiles.
     */
    public Group(String groupName,String conversationID,String groupAdmin, String displayPic,String creationDate){

        this.GroupName=groupName;
        this.ConversationID=conversationID;
        this.GroupAdmin=groupAdmin;
        this.DisplayPic=displayPic;
        this.CreationDate=creationDate;
    }

    public String getGroupAdmin() {
        return GroupAdmin;
    }

    public void setGroupAdmin(String groupAdmin) {
        GroupAdmin = groupAdmin;
    }

    public String getGroupName() {
        return GroupName;
    }

    public void setGroupName(String groupName) {
        GroupName = groupName;
    }

    public String getConversationID() {
        return ConversationID;
    }

    public void setConversationID(String conversationID) {
        ConversationID = conversationID;
    }

    public String getDisplayPic() {
        return DisplayPic;
    }

    public void setDisplayPic(String displayPic) {
        DisplayPic = displayPic;
    }

    public String getCreationDate() {
        return CreationDate;
    }

    public void setCreationDate(String creationDate) {
        CreationDate = creationDate;
    }
}
