/*
 * Request body for posting a spot-check judgment: group id, a good or bad flag, feature text, a
 * star score and a remark. Retrofit serializes it as the @Body of the judge call, and toJson
 * renders the same fields with the shared Gson.
 */
package com.zero.xbzx.api.question.model;

import com.zero.xbzx.common.okhttp.GsonCreator;

public class QualityJudgeParams {
    private String groupId;
    private int isPraise;	//0 差评 1好评
    private String features; //特征
    /**
     * No setter checks ranges, so values outside 0/1 for isPraise or 1 to 5 for star reach the
     * server unchanged.
     */
    private int star;       //1 - 5星
    private String remark; //备注

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public String getFeatures() {
        return features;
    }

    public void setFeatures(String features) {
        this.features = features;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public String toString() {
        return "QualityJudgeParams{" +
                "groupId='" + groupId + '\'' +
                ", isPraise=" + isPraise +
                ", features='" + features + '\'' +
                ", star=" + star +
                ", remark='" + remark + '\'' +
                '}';
    }

    /**
     * Uses the shared instance from GsonCreator, so field naming and null handling follow however
     * that instance is configured.
     */
    public String toJson() {
        return GsonCreator.getGson().toJson(this);
    }
}
