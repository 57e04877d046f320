package com.valrito.phonemove.bean;

/**
 * One video row of the media store with the thumbnail data found for it.
 */
public class VideoInfo {

    /**
     * Row id in the media store.
     */
    private int id;
    /**
     * 视频文件路径
     */
    private String data;
    /**
     * 缩略图路径
     */
    private String thumbnailData;
    /**
     * Thumbnail kind as given by the media store.
     */
    private int kind;
    private long width;
    private long height;

    public void setId(int id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setThumbnailData(String thumbnailData) {
        this.thumbnailData = thumbnailData;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setWidth(long width) {
        this.width = width;
    }

    public void setHeight(long height) {
        this.height = height;
    }
}
