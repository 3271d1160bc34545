package com.pelsarex.android.connectap.model;

/**
 * A student found by the network search, with the relation to the user ("ESTABLISHED",
 * "NONEXISTANT", or pending).
 */
public class Student {

    private String id, profile_pic, course, last_name, first_name, clg, relation;
    private int batch;

    /**
     * Argument order is id, picture, batch, course, last name, first name, college, relation.
     */
    public Student(String id, String profile_pic, int batch, String course, String last_name, String first_name, String clg, String relation) {
        this.id = id;
        this.profile_pic = profile_pic;
        this.batch = batch;
        this.course = course;
        this.last_name = last_name;
        this.first_name = first_name;
        this.clg = clg;
        this.relation = relation;
    }

    public String getId() {
        return id;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public int getBatch() {
        return batch;
    }

    public String getCourse() {
        return course;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getClg() {
        return clg;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }
}
