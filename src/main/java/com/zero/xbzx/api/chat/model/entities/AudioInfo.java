/*
 * Holds one audio attachment: its remote URL, file size, duration, hash key, MIME type and a local
 * file path, with size and duration kept as strings. The class is its own greenDAO
 * PropertyConverter. It stores an AudioInfo as a JSON string built with GsonCreator's Gson and
 * parses that string back into a new object.
 */
package com.zero.xbzx.api.chat.model.entities;

import com.zero.xbzx.common.okhttp.GsonCreator;

import java.io.Serializable;

import org.greenrobot.greendao.converter.PropertyConverter;

public class AudioInfo implements Serializable, PropertyConverter<AudioInfo, String> {


    private Long id;
    private String audioUrl;
    private String fileSize;
    private String duration;    //时长
    private String keyHash;
    private String mimeType;


    /**
     * toJson writes this path like any other field, but toString leaves it out, so it never
     * appears in string output.
     */
    private String localFilePath;

    /**
     * A fixed serialVersionUID keeps Java-serialized audio data readable after compatible field
     * changes. Altering it breaks reading of previously serialized objects.
     */
    private static final long serialVersionUID = 3588529195363422022L;

    public AudioInfo() {
    }

    public AudioInfo(Long id, String audioUrl, String fileSize, String duration, String keyHash, String mimeType,
                     String localFilePath) {
        this.id = id;
        this.audioUrl = audioUrl;
        this.fileSize = fileSize;
        this.duration = duration;
        this.keyHash = keyHash;
        this.mimeType = mimeType;
        this.localFilePath = localFilePath;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }


    public String getKeyHash() {
        return keyHash;
    }

    public void setKeyHash(String keyHash) {
        this.keyHash = keyHash;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * id is printed inside quotes even though it is a Long, so a null id appears as 'null'.
     */
    @Override
    public String toString() {
        return "AudioInfo{" +
                "id='" + id + '\'' +
                ", audioUrl='" + audioUrl + '\'' +
                ", fileSize='" + fileSize + '\'' +
                ", duration='" + duration + '\'' +
                ", keyHash='" + keyHash + '\'' +
                ", mimeType='" + mimeType + '\'' +
                '}';
    }

    public String toJson() {
        return GsonCreator.getGson().toJson(this);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Parses the JSON string into a new AudioInfo. Fields missing from the JSON keep the values
     * set by the no-argument constructor, which are all null here.
     */
    @Override
    public AudioInfo convertToEntityProperty(String databaseValue) {
        return GsonCreator.getGson().fromJson(databaseValue, AudioInfo.class);
    }

    /**
     * Serializes the argument rather than the receiver, so any instance can act as the converter.
     */
    @Override
    public String convertToDatabaseValue(AudioInfo entityProperty) {
        return entityProperty.toJson();
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }
}
