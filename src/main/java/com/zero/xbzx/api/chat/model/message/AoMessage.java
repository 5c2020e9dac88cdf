/*
 * Models a single chat message: ids, sender and receiver, a content type, optional audio, picture,
 * video, invitation and evaluation payloads, text, bonus, ordering and send state. The class
 * doubles as a greenDAO PropertyConverter that stores a whole message as one JSON string, using
 * the same Gson instance for writing and reading, so field names and SerializedName keys define
 * the stored format. Identity for equals and hashCode is the id string alone, so hash-based
 * collections treat two copies with the same id as one message.
 */
package com.zero.xbzx.api.chat.model.message;

import com.google.gson.annotations.SerializedName;
import com.zero.xbzx.api.chat.model.entities.AudioInfo;
import com.zero.xbzx.api.chat.model.entities.PicInfo;
import com.zero.xbzx.api.chat.model.entities.VideoInfo;
import com.zero.xbzx.api.evaluation.CommentRequestParams;
import com.zero.xbzx.common.okhttp.GsonCreator;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;

import org.greenrobot.greendao.converter.PropertyConverter;

/*聊天信息*/
public class AoMessage implements Serializable, PropertyConverter<AoMessage,String> {

    /**
     * Fixed serialization version; altering it breaks reading instances serialized under the
     * current value.
     */
    private static final long serialVersionUID = -7117766296781386124L;

    /**
     * With SOURCE retention the annotation exists only for compile-time checks and is absent at
     * runtime; it declares no elements.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MessageSendStatus {
    }

    /**
     * Plain int codes for the three send outcomes, success, in progress and failure, as 0, 1 and
     * 2.
     */
    public static final int SEND_MESSAGE_SUCCESS = 0;
    public static final int SENDING_MESSAGE = 1;
    public static final int SEND_MESSAGE_FAILED = 2;


    /**
     * Transient, so Java serialization skips it and it is null after a round trip; it is also
     * outside equals, hashCode and the full constructor, and is set only through setMessageId.
     */
    private transient Long messageId;
    /**
     * 联系主键
     */
    private String id;
    /**
     * 聊天群组号
     */
    private String groupId;
    /**
     * 联系类型
     */
    private ImContentType type;
    /**
     * 发送者
     */
    private String sender;
    /**
     * 接收者
     */
    private String recevier;

    /**
     * 是否可见
     */
    private int isVisible;
    /**
     * 发送者是否回复
     */
    private int senderReply = 0;
    /**
     * 接收者是否回复
     */
    private int recevierReply = 0;
    /**
     * 音频消息
     */
    private AudioInfo audioInfo;
    /**
     * 图片信息
     */
    private PicInfo picInfo;
    /**
     * 视频消息
     */
    @SerializedName("vedioInfo")
    private VideoInfo videoInfo;
    /**
     * 悬赏金额
     */
    private String bonus;
    /**
     * 消息内容
     */
    private String message;
    /**
     * 聊天消息排序
     */
    private int orderNum;
    /**
     * 是否有问题
     */
    private int issues;
    /**
     * 创建时间
     */
    private long createTime = System.currentTimeMillis();
    /**
     * Not taken by the full constructor, so it stays null unless setInvitation runs or parsed JSON
     * supplies it.
     */
    private Invitation invitation;

    /**
     * 是否为新消息
     */
    private boolean isNewMessage;

    /**
     * 消息是否发送成功
     */
    private int sendState;

    /**
     * 评价信息
     */
    private CommentRequestParams evaluaInfo;

    /**
     * createTime is still set to the moment of construction and both reply flags to 0; every other
     * field keeps its Java default.
     */
    public AoMessage() {
    }

    /**
     * Sets every field except messageId, invitation and evaluaInfo; the createTime argument
     * replaces the construction-time default.
     */
    public AoMessage(String id,
                     String groupId,
                     ImContentType type,
                     String sender,
                     String recevier,
                     int isVisible,
                     int senderReply,
                     int recevierReply,
                     AudioInfo audioInfo,
                     PicInfo picInfo,
                     VideoInfo videoInfo,
                     String bonus,
                     String message,
                     int orderNum,
                     long createTime,
                     boolean isNewMessage,
                     int sendState,
                     int issues) {
        this.id = id;
        this.groupId = groupId;
        this.type = type;
        this.sender = sender;
        this.recevier = recevier;
        this.isVisible = isVisible;
        this.senderReply = senderReply;
        this.recevierReply = recevierReply;
        this.audioInfo = audioInfo;
        this.picInfo = picInfo;
        this.videoInfo = videoInfo;
        this.bonus = bonus;
        this.message = message;
        this.orderNum = orderNum;
        this.createTime = createTime;
        this.isNewMessage = isNewMessage;
        this.sendState = sendState;
        this.issues = issues;
    }

    public CommentRequestParams getEvaluaInfo() {
        return evaluaInfo;
    }

    public void setEvaluaInfo(CommentRequestParams evaluaInfo) {
        this.evaluaInfo = evaluaInfo;
    }

    public Invitation getInvitation() {
        return invitation;
    }

    public void setInvitation(Invitation invitation) {
        this.invitation = invitation;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public ImContentType getType() {
        return type;
    }

    public void setType(ImContentType type) {
        this.type = type;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getRecevier() {
        return recevier;
    }

    public void setRecevier(String recevier) {
        this.recevier = recevier;
    }

    public int getSenderReply() {
        return senderReply;
    }

    public void setSenderReply(int senderReply) {
        this.senderReply = senderReply;
    }

    public int getRecevierReply() {
        return recevierReply;
    }

    public void setRecevierReply(int recevierReply) {
        this.recevierReply = recevierReply;
    }

    public String getBonus() {
        return bonus;
    }

    public void setBonus(String bonus) {
        this.bonus = bonus;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    /**
     * Boxes the primitive createTime, so the result is never null.
     */
    public Long getCreateTime() {
        return createTime;
    }

    public int getIsVisible() {
        return isVisible;
    }

    public void setIsVisible(int isVisible) {
        this.isVisible = isVisible;
    }

    @Override
    public String toString() {
        // Includes messageId and the payload objects but leaves out isNewMessage, sendState and
        // issues.
        return "AoMessage{" +
                "messageId=" + messageId +
                ", id='" + id + '\'' +
                ", groupId='" + groupId + '\'' +
                ", type=" + type +
                ", sender='" + sender + '\'' +
                ", recevier='" + recevier + '\'' +
                ", isVisible=" + isVisible +
                ", senderReply=" + senderReply +
                ", recevierReply=" + recevierReply +
                ", audioInfo=" + audioInfo +
                ", picInfo=" + picInfo +
                ", videoInfo=" + videoInfo +
                ", bonus='" + bonus + '\'' +
                ", message='" + message + '\'' +
                ", orderNum=" + orderNum +
                ", createTime=" + createTime +
                ", invitation=" + invitation +
                ", evaluaInfo=" + evaluaInfo +
                '}';
    }

    /**
     * Serializes with the shared Gson instance; the video payload is written under the key
     * vedioInfo.
     */
    public String toJson() {
        return GsonCreator.getGson().toJson(this);
    }

    public Long getMessageId() {
        return messageId;
    }

    public void setMessageId(Long messageId) {
        this.messageId = messageId;
    }

    @Override
    public  AoMessage convertToEntityProperty(String databaseValue) {
        return GsonCreator.getGson().fromJson(databaseValue,  AoMessage.class);
    }

    @Override
    public String convertToDatabaseValue( AoMessage entityProperty) {
        // Uses toJson, so the stored format stays identical to what convertToEntityProperty
        // parses.
        return entityProperty.toJson();
    }

    public AudioInfo getAudioInfo() {
        return audioInfo;
    }

    public void setAudioInfo(AudioInfo audioInfo) {
        this.audioInfo = audioInfo;
    }

    public PicInfo getPicInfo() {
        return picInfo;
    }

    public void setPicInfo(PicInfo picInfo) {
        this.picInfo = picInfo;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public boolean getIsNewMessage() {
        return isNewMessage;
    }

    public void setIsNewMessage(boolean isNewMessage) {
        this.isNewMessage = isNewMessage;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AoMessage message = (AoMessage) o;
        return Objects.equals(id, message.id);
    }

    @Override
    public int hashCode() {
        // Hashes only id, matching equals; changing id while the message is in a HashSet or is a
        // HashMap key makes it unreachable there.
        return Objects.hash(id);
    }

    public int getIssues() {
        return issues;
    }

    public void setIssues(int issues) {
        this.issues = issues;
    }

    /**
     * Overwrites the construction-time default; getCreateTime returns the value boxed as Long.
     */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
