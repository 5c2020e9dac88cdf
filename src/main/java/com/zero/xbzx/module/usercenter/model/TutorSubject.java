package com.zero.xbzx.module.usercenter.model;

/**
 * A subject of the answerer with its ability test status (see TestResult; 4 = testing).
 */
public class TutorSubject {
    private String id;
    private String subject;
    private String avatar;
    private String education;
    private int status;
    private String groupId;

    public String getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getEducation() {
        return education;
    }

    public int getStatus() {
        return status;
    }

    public String getGroupId() {
        return groupId;
    }
}
