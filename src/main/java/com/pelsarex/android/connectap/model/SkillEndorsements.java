/*
 * Holds one row of id, skill, endorsment and can_endo, all Strings, each kept in a public field
 * that also has a getter and setter.
 */
package com.pelsarex.android.connectap.model;

public class SkillEndorsements {

    /**
     * Argument order is id, skill, endorsment, then can_endo; all four are Strings, so swapped
     * arguments still compile.
     */
    public SkillEndorsements(String id, String skill, String endorsment, String can_endo) {
        this.id = id;
        this.skill = skill;
        this.endorsment = endorsment;
        this.can_endo = can_endo;


    }

    public String id;
    public String skill;
    public String endorsment;

    public String getCan_endo() {
        return can_endo;
    }

    public void setCan_endo(String can_endo) {
        this.can_endo = can_endo;
    }

    public String can_endo;

    public String getSkill() {
        return skill;
    }

    public void setSkill(String skill) {
        this.skill = skill;
    }

    public String getEndorsment() {
        return endorsment;
    }

    public void setEndorsment(String endorsment) {
        this.endorsment = endorsment;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


}
