package com.zero.xbzx.module.login.model;

/**
 * Body of rate/userLabel (grade, subjects and tutor labels chosen by the user).
 */
public class UserLabel {
    private String academic;
    private String[] labels;
    private String[] grades;
    private String[] tutors;

    public void setAcademic(String academic) {
        this.academic = academic;
    }

    public void setLabels(String[] labels) {
        this.labels = labels;
    }

    public void setGrades(String[] grades) {
        this.grades = grades;
    }

    public void setTutors(String[] tutors) {
        this.tutors = tutors;
    }
}
