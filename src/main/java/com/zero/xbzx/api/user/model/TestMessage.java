/*
 * A chat message record with a session id, sender and receiver ids, optional audio, picture and
 * video attachments, text, and two counters. It can travel two ways: through Java serialisation,
 * which needs the attachment types to be serialisable, or through toJson using the shared Gson
 * instance. Fields are set one by one through setters with no cross-checks, so any mix of
 * attachments and text can be present at once. Defaults are filled in at construction, and
 * createTime is stamped then.
 */
package com.zero.xbzx.api.user.model;

import com.zero.xbzx.api.chat.model.entities.AudioInfo;
import com.zero.xbzx.api.chat.model.entities.PicInfo;
import com.zero.xbzx.api.chat.model.entities.VideoInfo;
import com.zero.xbzx.common.okhttp.GsonCreator;

import java.io.Serializable;

public class TestMessage implements Serializable {

    /**
     * The explicit serialVersionUID keeps stored instances readable after recompiling, as long as
     * later field changes stay compatible.
     */
    private static final long serialVersionUID = 963524776895973032L;

    private String id;
    private String groupId;//会话的id
    /**
     * Starts at 0. The meaning of each type code is not defined in this class.
     */
    private int type = 0;//信息类型 （文字，图片）
    private String sender;//发送者ID
    private String recevier;//接收者ID
    /**
     * Both reply counters start at 1 rather than 0 for a freshly built message.
     */
    private int senderReply = 1;
    private int recevierReply = 1;
    /**
     * The attachment fields are non-transient, so if one of them is set and its type does not
     * implement Serializable, Java serialisation of the whole message fails with
     * NotSerializableException.
     */
    private AudioInfo audioInfo;//语音信息
    private PicInfo picInfo;//图片信息
    private VideoInfo vedioInfo;//视频信息
    private String message;//文本信息
    private int orderNum;//评论等级
    private int issues;//问题数量
    /**
     * Stamped in milliseconds when the object is constructed. When Gson builds a message through
     * this no-argument constructor, the stamp survives only if the JSON has no createTime.
     */
    private long createTime = System.currentTimeMillis();//创建时间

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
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

    public VideoInfo getVedioInfo() {
        return vedioInfo;
    }

    public void setVedioInfo(VideoInfo vedioInfo) {
        this.vedioInfo = vedioInfo;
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

    public int getIssues() {
        return issues;
    }

    public void setIssues(int issues) {
        this.issues = issues;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public String toString() {
        // Attachments print through their own toString. A null string field shows as 'null' inside
        // the quotes.
        return "TestMessage{" +
                "id='" + id + '\'' +
                ", groupId='" + groupId + '\'' +
                ", type=" + type +
                ", sender='" + sender + '\'' +
                ", recevier='" + recevier + '\'' +
                ", senderReply=" + senderReply +
                ", recevierReply=" + recevierReply +
                ", audioInfo=" + audioInfo +
                ", picInfo=" + picInfo +
                ", vedioInfo=" + vedioInfo +
                ", message='" + message + '\'' +
                ", orderNum=" + orderNum +
                ", issues=" + issues +
                ", createTime=" + createTime +
                '}';
    }

    public String toJson() {
        return GsonCreator.getGson().toJson(this);
    }
}
