/*
 * Represents one member row of a group: an int group id plus member profile id, name, display
 * picture and a local log time as Strings. AllGroupMemberActivity receives a list of these from
 * ConnectDatabase.getGroupMember and shows them through GroupMemberAdapter.
 */
package com.pelsarex.android.connectap.groups;

public class GroupMap {

    /**
     * Variables
     */

    private int GroupID;
    private String MemberProfileID,MemberName;

    private String DisplayPic,LocalLogTime;

    /**
     * The group id is an int here, while the activity looks members up with a String group id from
     * its intent.
     */
    public GroupMap(int groupID,String memberProfileID,String memberName,String displayPic,String localLogTime){
        this.GroupID=groupID;
        this.MemberProfileID=memberProfileID;
        this.MemberName=memberName;
        this.DisplayPic=displayPic;
        this.LocalLogTime=localLogTime;
    }

    public int getGroupID() {
        return GroupID;
    }

    public void setGroupID(int groupID) {
        GroupID = groupID;
    }

    public String getMemberProfileID() {
        return MemberProfileID;
    }

    public void setMemberProfileID(String memberProfileID) {
        MemberProfileID = memberProfileID;
    }

    public String getMemberName() {
        return MemberName;
    }

    public void setMemberName(String memberName) {
        MemberName = memberName;
    }

    public String getDisplayPic() {
        return DisplayPic;
    }

    public void setDisplayPic(String displayPic) {
        DisplayPic = displayPic;
    }

    public String getLocalLogTime() {
        return LocalLogTime;
    }

    public void setLocalLogTime(String localLogTime) {
        LocalLogTime = localLogTime;
    }
}
