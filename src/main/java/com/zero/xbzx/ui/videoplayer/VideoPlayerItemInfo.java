package com.zero.xbzx.ui.videoplayer;

/**
 * A video for {@link com.zero.xbzx.ui.videoplayer.view.VideoPlayer}: an id and its path or URL.
 */
public class VideoPlayerItemInfo {
    private final int id;
    private final String url;

    public VideoPlayerItemInfo(int id, String url) {
        this.id = id;
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
