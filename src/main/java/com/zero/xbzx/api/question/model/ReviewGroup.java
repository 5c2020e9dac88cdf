/*
 * Reply model for joining a group's quality check. The int fields act as flags and counters, as
 * their inline notes describe, and toJson serializes the object with the shared Gson.
 */
package com.zero.xbzx.api.question.model;

import com.zero.xbzx.common.okhttp.GsonCreator;

public class ReviewGroup {

    private String groupId;//	answer的主键
    private int features; //是否打标
    private int finish; //0追问 1首次回复
    /**
     * Test for 0 before treating this as a score, because 0 means not yet rated rather than a low
     * rating.
     */
    private int stars; //是否打分 1-5星 0表示未打分
    private int users; //审核的进度5 表示老师有5个未审核
    /**
     * An int flag, like features and finish; this class assigns no meaning to values beyond the
     * inline notes.
     */
    private int status; //是否加入质检

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getFeatures() {
        return features;
    }

    public void setFeatures(int features) {
        this.features = features;
    }

    public int getFinish() {
        return finish;
    }

    public void setFinish(int finish) {
        this.finish = finish;
    }

    public int getStars() {
        return stars;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    public int getUsers() {
        return users;
    }

    public void setUsers(int users) {
        this.users = users;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "ReviewGroup{" +
                "groupId='" + groupId + '\'' +
                ", features=" + features +
                ", finish=" + finish +
                ", stars=" + stars +
                ", users=" + users +
                ", status=" + status +
                '}';
    }

    /**
     * Uses the same GsonCreator instance as QualityJudgeParams.toJson, so both produce JSON under
     * the same conventions.
     */
    public String toJson() {
        return GsonCreator.getGson().toJson(this);
    }
}
