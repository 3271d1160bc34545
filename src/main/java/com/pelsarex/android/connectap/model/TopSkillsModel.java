package com.pelsarex.android.connectap.model;

/**
 * A skill and how many students list it.
 */
public class TopSkillsModel {

    private String skillName;
    private int count;

    public TopSkillsModel(String skillName, int count) {
        this.skillName = skillName;
        this.count = count;
    }

    public String getSkillName() {
        return skillName;
    }

    public int getCount() {
        return count;
    }
}
