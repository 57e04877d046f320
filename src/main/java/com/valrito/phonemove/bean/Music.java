package com.valrito.phonemove.bean;

/**
 * One audio file read from the media store: name, path, album, artist, size in bytes and
 * duration in milliseconds.
 */
public class Music {

    private String name;
    private String data;
    private String album;
    private String singer;
    /**
     * Size in bytes.
     */
    private long size;
    /**
     * Duration in milliseconds.
     */
    private int duration;

    public Music(String name, String data, String album, String singer, long size, int duration) {
        this.name = name;
        this.data = data;
        this.album = album;
        this.singer = singer;
        this.size = size;
        this.duration = duration;
    }
}
