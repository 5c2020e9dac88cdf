/*
 * Describes one question group as the client keeps it: the server ids, title and avatar, the asker
 * and receiver, the money amount and range, status and result codes, subject, comment flags,
 * timestamps, the last message, and cache fields. Instances compare and hash by groupId alone, so
 * two objects with the same groupId are equal even if every other field differs. The class also
 * serves as its own greenDAO PropertyConverter. It turns an AoGroup into a JSON string through
 * GsonCreator's Gson and back, which lets a single database column hold a whole group.
 */
package com.zero.xbzx.api.chat.model.entities;

import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.common.okhttp.GsonCreator;

import java.io.Serializable;
import java.util.Objects;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * The converter methods use none of the receiver's own fields, so a bare instance from the
 * no-argument constructor is enough to do the conversion.
 */
public class AoGroup implements Serializable, PropertyConverter<AoGroup, String> {
    /**
     * A fixed serialVersionUID keeps Java-serialized bytes readable after compatible field
     * changes. Changing this value makes previously serialized AoGroup data fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -5421894506208906827L;

    /**
     * Kept as a nullable Long, apart from the string ids id, groupId and answerId below.
     */
    private Long aoGroupId;

    private String id;
    /**
     * groupId is the only field used by equals and hashCode. Changing it on an object that is
     * already a HashSet element or a HashMap key leaves that object in the wrong hash bucket.
     */
    private String groupId;
    private String answerId;
    private String groupName;//标题
    private String groupAvatar;//显示头像
    private String username;//    用户标识
    private int communicate = 0;
    private String recevier;//接收人
    private int money;//金额
    private int status = 0;//状态
    private int result = 0;//结果
    private String subjectname;//科目名称
    private String subjectvalue;//科目值
    private int tcomment = 0;//是否有老师评论
    private int scomment = 0;//是否有学生评论
    private long createTime = 0;//创建时间
    private long updateTime = 0;//　最后一次更新时间
    private AoMessage lastMessage;
    /**
     * This class only stores the flag and its expiry time; nothing here compares cacheExpireTime
     * against the current clock.
     */
    private boolean isTeacherInvitedCache;
    private long cacheExpireTime;
    private int mode; //提问方式（语音或文字）
    private int maxMoney;//最大金额
    private int minMoney;//最小金额
    private String orderId;

    /**
     * 视频标识
     */
    private int vedioFlag;

    /**
     * quality starts at -1 rather than 0. An object built with the no-argument constructor
     * therefore keeps -1 until it is set. The same holds for one parsed by Gson from JSON lacking
     * this key, since Gson runs the no-argument constructor and its field initializers.
     */
    private int quality = -1; //服务质检状态

    private boolean isQualityTest;

    public AoGroup() {
    }

    /**
     * Takes every field in declaration order and assigns each one unchanged. Here the quality
     * argument replaces the -1 default, and the other initializers that are 0 are overwritten too.
     */
    public AoGroup(Long aoGroupId, String id, String groupId, String answerId, String groupName, String groupAvatar,
                   String username, int communicate, String recevier, int money, int status, int result,
                   String subjectname, String subjectvalue, int tcomment, int scomment, long createTime,
                   long updateTime, AoMessage lastMessage, boolean isTeacherInvitedCache, long cacheExpireTime, int mode,
                   int maxMoney, int minMoney, String orderId, int vedioFlag, int quality, boolean isQualityTest) {
        this.aoGroupId = aoGroupId;
        this.id = id;
        this.groupId = groupId;
        this.answerId = answerId;
        this.groupName = groupName;
        this.groupAvatar = groupAvatar;
        this.username = username;
        this.communicate = communicate;
        this.recevier = recevier;
        this.money = money;
        this.status = status;
        this.result = result;
        this.subjectname = subjectname;
        this.subjectvalue = subjectvalue;
        this.tcomment = tcomment;
        this.scomment = scomment;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.lastMessage = lastMessage;
        this.isTeacherInvitedCache = isTeacherInvitedCache;
        this.cacheExpireTime = cacheExpireTime;
        this.mode = mode;
        this.maxMoney = maxMoney;
        this.minMoney = minMoney;
        this.orderId = orderId;
        this.vedioFlag = vedioFlag;
        this.quality = quality;
        this.isQualityTest = isQualityTest;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupAvatar() {
        return groupAvatar;
    }

    public void setGroupAvatar(String groupAvatar) {
        this.groupAvatar = groupAvatar;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRecevier() {
        return recevier;
    }

    public void setRecevier(String recevier) {
        this.recevier = recevier;
    }

    public int getMoney() {
        return money;
    }

    public int getMaxMoney() {
        return maxMoney;
    }

    public void setMaxMoney(int maxMoney) {
        this.maxMoney = maxMoney;
    }

    public int getMinMoney() {
        return minMoney;
    }

    public void setMinMoney(int minMoney) {
        this.minMoney = minMoney;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getTcomment() {
        return tcomment;
    }

    public void setTcomment(int tcomment) {
        this.tcomment = tcomment;
    }

    public int getScomment() {
        return scomment;
    }

    public void setScomment(int scomment) {
        this.scomment = scomment;
    }

    public String getSubjectname() {
        return subjectname;
    }

    public void setSubjectname(String subjectname) {
        this.subjectname = subjectname;
    }

    public String getSubjectvalue() {
        return subjectvalue;
    }

    public void setSubjectvalue(String subjectvalue) {
        this.subjectvalue = subjectvalue;
    }

    public String getAnswerId() {
        return answerId;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    /**
     * This pair and the getIsTeacherInvitedCache/setIsTeacherInvitedCache pair further down both
     * read and write the single isTeacherInvitedCache field, so either pair sees the other's
     * changes.
     */
    public boolean isTeacherInvitedCache() {
        return isTeacherInvitedCache;
    }

    public void setTeacherInvitedCache(boolean teacherInvitedCache) {
        isTeacherInvitedCache = teacherInvitedCache;
    }

    public long getCacheExpireTime() {
        return cacheExpireTime;
    }

    public void setCacheExpireTime(long cacheExpireTime) {
        this.cacheExpireTime = cacheExpireTime;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Serializes the object through GsonCreator's shared Gson. The nested lastMessage is included,
     * so the stored string grows with the content of that message.
     */
    public String toJson() {
        return GsonCreator.getGson().toJson(this);
    }

    /**
     * Only groupId is compared. The getClass check means a subclass instance never equals a plain
     * AoGroup. Two groups whose groupId are both null are equal, because Objects.equals(null,
     * null) is true.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AoGroup aoGroup = (AoGroup) o;
        return Objects.equals(groupId, aoGroup.groupId);
    }

    /**
     * Hashes groupId only, which keeps it consistent with equals. For a null groupId, Objects.hash
     * gives 31*1 + 0 = 31.
     */
    @Override
    public int hashCode() {
        return Objects.hash(groupId);
    }

    public Long getAoGroupId() {
        return aoGroupId;
    }

    public void setAoGroupId(Long aoGroupId) {
        this.aoGroupId = aoGroupId;
    }

    public boolean getIsTeacherInvitedCache() {
        return isTeacherInvitedCache;
    }

    public void setIsTeacherInvitedCache(boolean isTeacherInvitedCache) {
        this.isTeacherInvitedCache = isTeacherInvitedCache;
    }

    public AoMessage getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(AoMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    public int getCommunicate() {
        return communicate;
    }

    public void setCommunicate(int communicate) {
        this.communicate = communicate;
    }

    /**
     * Builds a new AoGroup from the stored JSON string. Gson's fromJson returns null for a null
     * string, so a null column yields a null property.
     */
    @Override
    public AoGroup convertToEntityProperty(String databaseValue) {
        return GsonCreator.getGson().fromJson(databaseValue, AoGroup.class);
    }

    /**
     * Serializes the argument rather than this instance, so the stored value is the property being
     * saved. The converter object itself is not what gets written.
     */
    @Override
    public String convertToDatabaseValue(AoGroup entityProperty) {
        return entityProperty.toJson();
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getVedioFlag() {
        return vedioFlag;
    }

    public void setVedioFlag(int vedioFlag) {
        this.vedioFlag = vedioFlag;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public boolean getIsQualityTest() {
        return isQualityTest;
    }

    public void setIsQualityTest(boolean qualityTest) {
        isQualityTest = qualityTest;
    }

    @Override
    public String toString() {
        // Lists every field, including aoGroupId and the nested lastMessage printed through its
        // own toString.
        return "AoGroup{" +
                "aoGroupId=" + aoGroupId +
                ", id='" + id + '\'' +
                ", groupId='" + groupId + '\'' +
                ", answerId='" + answerId + '\'' +
                ", groupName='" + groupName + '\'' +
                ", groupAvatar='" + groupAvatar + '\'' +
                ", username='" + username + '\'' +
                ", communicate=" + communicate +
                ", recevier='" + recevier + '\'' +
                ", money=" + money +
                ", status=" + status +
                ", result=" + result +
                ", subjectname='" + subjectname + '\'' +
                ", subjectvalue='" + subjectvalue + '\'' +
                ", tcomment=" + tcomment +
                ", scomment=" + scomment +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                ", lastMessage=" + lastMessage +
                ", isTeacherInvitedCache=" + isTeacherInvitedCache +
                ", cacheExpireTime=" + cacheExpireTime +
                ", mode=" + mode +
                ", maxMoney=" + maxMoney +
                ", minMoney=" + minMoney +
                ", orderId='" + orderId + '\'' +
                ", vedioFlag=" + vedioFlag +
                ", quality=" + quality +
                ", isQualityTest=" + isQualityTest +
                '}';
    }
}
