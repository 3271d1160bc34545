/*
 * Wraps a single skill text in a mutable holder; the no-argument constructor leaves that text
 * null.
 */
package com.pelsarex.android.connectap.model;

public class Skill {


    public Skill() {
    }

    public Skill(String text_skil) {
        this.text_skil = text_skil;

    }

    String text_skil;

    public String getText_skil() {
        return text_skil;
    }

    public void setText_skil(String text_skil) {
        this.text_skil = text_skil;
    }
}
