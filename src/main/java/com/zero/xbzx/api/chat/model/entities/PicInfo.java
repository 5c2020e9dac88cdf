/*
 * Holds one picture attachment: thumbnail and original URLs, width and height, and a local file
 * path. It converts itself to and from a JSON string for greenDAO through GsonCreator's Gson.
 * Setting the original URL to a local path also reads the image's pixel size from that file. Width
 * and height then follow the file without the whole bitmap being decoded.
 */
package com.zero.xbzx.api.chat.model.entities;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.zero.xbzx.common.okhttp.GsonCreator;

import java.io.Serializable;

import org.greenrobot.greendao.converter.PropertyConverter;

public class PicInfo implements Serializable, PropertyConverter<PicInfo, String> {
    private Long id;
    private String thumbUrl;  //	缩略图
    private String originalUrl; //	原图
    /**
     * Both width and height can be set directly or as a side effect of setOriginalUrl. Whichever
     * call comes last decides the value.
     */
    private float width;//宽度
    private float height;//高度

    private String localFilePath;

    private static final long serialVersionUID = -286094401540551642L;

    public PicInfo() {
    }

    public PicInfo(Long id, String thumbUrl, String originalUrl, float width,
                   float height, String localFilePath) {
        this.id = id;
        this.thumbUrl = thumbUrl;
        this.originalUrl = originalUrl;
        this.width = width;
        this.height = height;
        this.localFilePath = localFilePath;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    /**
     * Any non-empty value that does not start with "http" counts as a local path. "/sdcard/a.jpg"
     * holding an 800×600 image sets width 800 and height 600. An https address also starts with
     * "http" and skips the read, as do null and empty values.
     */
    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
        // 如果是本地文件，读取该文件的宽高
        if (!TextUtils.isEmpty(originalUrl) && !originalUrl.startsWith("http")) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds set, decodeFile returns null and only fills outWidth and
                // outHeight. No pixel memory is allocated, even for a large image.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(originalUrl, options);
                // The decoded size is stored only when the file could be read; otherwise, as on an
                // exception, the old values stay.
                if (options.outWidth > 0 && options.outHeight > 0) {
                    width = options.outWidth;
                    height = options.outHeight;
                }
            } catch (Exception e) {
            }
        }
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
        // Leaves out localFilePath and prints id inside quotes, so a null id shows as 'null'.
        return "PicInfo{" +
                "id='" + id + '\'' +
                ", thumbUrl='" + thumbUrl + '\'' +
                ", originalUrl='" + originalUrl + '\'' +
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

    /**
     * Gson assigns fields directly while parsing instead of calling setOriginalUrl. Restoring a
     * PicInfo from the database therefore never triggers the file size read.
     */
    @Override
    public PicInfo convertToEntityProperty(String databaseValue) {
        return GsonCreator.getGson().fromJson(databaseValue, PicInfo.class);
    }

    @Override
    public String convertToDatabaseValue(PicInfo entityProperty) {
        return entityProperty.toJson();
    }


    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

}
