/*
 * Carries the fields of a certification request and its reply. There are getters and setters for
 * each field and only the default constructor, so until set, strings and the array are null and
 * status is 0.
 */
package com.zero.xbzx.api.user.model;

/**
 * Certification application (body and reply of rate/certification and rate/authentication).
 */
public class CertificatingParams {
    private String realname;
    private String idNumber;
    private String idPicture;
    private String qualification;
    /**
     * Stored and returned by reference, so later changes a caller makes to the array show up here.
     */
    private String[] qualifications;
    /**
     * Reads as 0 when never set, so 0 cannot tell an unset value from a real one.
     */
    private int status;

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
}
