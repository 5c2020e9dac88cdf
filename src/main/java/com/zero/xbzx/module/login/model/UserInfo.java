/*
 * Mutable, Serializable profile bean with plain getters and setters that perform no validation.
 * The same object can be read from a reply, edited field by field and sent back whole. Unset
 * numeric fields keep their Java default of 0.
 */
package com.zero.xbzx.module.login.model;

import java.io.Serializable;

/**
 * The user's own profile (admin/user/info sysUser, body of admin/user/editInfo).
 * gender 1 = male, 2 = female; newFlag marks a just-created account.
 */
public class UserInfo implements Serializable {
    /**
     * A fixed value keeps serialized instances compatible after compatible field changes.
     */
    private static final long serialVersionUID = 1L;
    private String username;
    private String nickname;
    private String avatar;
    /**
     * 0 when unset, which matches neither 1 nor 2, so code reading it must handle a third case.
     */
    private int gender;
    /**
     * 0 when the reply has no birthday.
     */
    private long birthday;
    private String grade;
    private String region;
    private String signature;
    private String education;
    private String password;
    /**
     * A primitive int defaulting to 0 when the reply omits it.
     */
    private int newFlag;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getNewFlag() {
        return newFlag;
    }

    public void setNewFlag(int newFlag) {
        this.newFlag = newFlag;
    }
}
