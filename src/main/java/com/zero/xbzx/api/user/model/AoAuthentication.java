/*
 * Holds the outcome of a real-name certification as a mutable bean. It has the same constructor
 * pair, per-field getters and setters, isNewMessage flag and toJson as the other notice records.
 * Unlike AoStudentAppeal it does not implement Serializable, so Java object serialization rejects
 * it. Personal identity data (real name, ID number and picture reference) lives in plain fields
 * and passes through toJson unchanged.
 */
package com.zero.xbzx.api.user.model;

import com.zero.xbzx.common.okhttp.GsonCreator;

/**
 * Result of a college-student (real-name) certification (authenticationevent / push type 9).
 * Stored by greenDAO (see the DAO of the same name in greendao.gen); the all-fields
 * constructor follows the column order.
 */
public class AoAuthentication {
    /**
     * A boxed Long, so null can mean the record has no key yet.
     */
    private Long id;
    private String username;
    private String idType;
    private String realname;
    private String idNumber;
    private String idPicture;
    /**
     * A single qualification string is kept alongside the array below. The two are set
     * independently, and nothing here keeps them in step.
     */
    private String qualification;
    private String[] qualifications;
    /**
     * Only an int code; this class gives it no meaning.
     */
    private int status;
    private String result;
    private long updateTime;
    private String title;
    private String description;
    private boolean isNewMessage;

    public AoAuthentication() {
    }

    /**
     * The arguments map one-to-one onto the fields in declaration order, with no validation.
     * Swapping two String parameters still compiles, so keep the order exact.
     */
    public AoAuthentication(Long id, String username, String idType, String realname, String idNumber, String idPicture, String qualification, String[] qualifications, int status, String result, long updateTime, String title, String description, boolean isNewMessage) {
        this.id = id;
        this.username = username;
        this.idType = idType;
        this.realname = realname;
        this.idNumber = idNumber;
        this.idPicture = idPicture;
        this.qualification = qualification;
        this.qualifications = qualifications;
        this.status = status;
        this.result = result;
        this.updateTime = updateTime;
        this.title = title;
        this.description = description;
        this.isNewMessage = isNewMessage;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getIdType() {
        return idType;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getIdPicture() {
        return idPicture;
    }

    public void setIdPicture(String idPicture) {
        this.idPicture = idPicture;
    }

    public String getQualification() {
        return qualification;
    }

    public void setQualification(String qualification) {
        this.qualification = qualification;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public String[] getQualifications() {
        return qualifications;
    }

    public void setQualifications(String[] qualifications) {
        this.qualifications = qualifications;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean getIsNewMessage() {
        return isNewMessage;
    }

    public void setIsNewMessage(boolean isNewMessage) {
        this.isNewMessage = isNewMessage;
    }

    /**
     * Writes every field, including the ID number and picture reference, so the result carries
     * personal identity data.
     */
    public String toJson() {
        return GsonCreator.getGson().toJson(this);
    }
}
