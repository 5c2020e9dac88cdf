/*
 * Describes a video attached to a chat message: remote thumbnail and video locations, display
 * width and height, and local file paths. The same class is also a greenDAO PropertyConverter, so
 * an entity column of this type is stored as the JSON that toJson produces and is read back with
 * the same shared Gson instance. Setting the thumbnail location also tries to read that image's
 * pixel size from the path and overwrite width and height.
 */
package com.zero.xbzx.api.chat.model.entities;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zero.xbzx.common.okhttp.GsonCreator;

import java.io.Serializable;

import org.greenrobot.greendao.converter.PropertyConverter;

/*消息中的视频*/
public class VideoInfo implements Serializable, PropertyConverter<VideoInfo,String> {
    /**
     * Fixed serialization version; changing it makes instances serialized under the current value
     * fail to deserialize.
     */
    private static final long serialVersionUID = 472039937136424892L;
    private Long id;
    private String thumbUrl;
    /**
     * The JSON key is vedioUrl rather than the field name, both when parsing incoming data and
     * when writing the database JSON.
     */
    @SerializedName("vedioUrl")
    private String videoUrl;
    private float width;
    private float height;
    //本地视频地址
    private String localVideoPath;
    //本地视频截图地址
    private String localThumbPath;

    public VideoInfo() {
    }

    public VideoInfo(Long id,
                     String thumbUrl,
                     String videoUrl,
                     float width,
                     float height,
                     String localVideoPath,
                     String localThumbPath) {
        this.id = id;
        this.thumbUrl = thumbUrl;
        this.videoUrl = videoUrl;
        this.width = width;
        this.height = height;
        this.localVideoPath = localVideoPath;
        this.localThumbPath = localThumbPath;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    /**
     * Calling setWidth or setHeight after this replaces the decoded size, and calling this after
     * them replaces theirs when decoding succeeds; an exception during decoding leaves the
     * previous values in place.
     */
    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
        if (!TextUtils.isEmpty(thumbUrl)) {
            try {
                // With inJustDecodeBounds set, decodeFile reads only the image header and fills
                // outWidth and outHeight without allocating pixels; the path is read as a local
                // file, so a 640x480 JPEG sets width to 640.0 and height to 480.0.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(thumbUrl, options);
                // The decoded size is stored only when the file could be read.
                if (options.outWidth > 0 && options.outHeight > 0) {
                    width = options.outWidth;
                    height = options.outHeight;
                }
            }catch (Exception e){

            }

        }
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    @Override
    public String toString() {
        return "VideoInfo{" +
                "id='" + id + '\'' +
                ", thumbUrl='" + thumbUrl + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", width=" + width +
                ", height=" + height +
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

    @Override
    public  VideoInfo convertToEntityProperty(String databaseValue) {
        return GsonCreator.getGson().fromJson(databaseValue,  VideoInfo.class);
    }

    @Override
    public String convertToDatabaseValue( VideoInfo entityProperty) {
        // Writes through toJson, so the column holds exactly the JSON format that
        // convertToEntityProperty reads back.
        return entityProperty.toJson();
    }

    public String getLocalVideoPath() {
        return localVideoPath;
    }

    public void setLocalVideoPath(String localVideoPath) {
        this.localVideoPath = localVideoPath;
    }

    public String getLocalThumbPath() {
        return localThumbPath;
    }

    public void setLocalThumbPath(String localThumbPath) {
        this.localThumbPath = localThumbPath;
    }
}
