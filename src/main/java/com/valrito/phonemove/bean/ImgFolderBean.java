package com.valrito.phonemove.bean;

/**
 * One picture found by the media scan: its display name and its full path (dir).
 */
public class ImgFolderBean {

    /**
     * 图片名称
     */
    private String name;
    /**
     * 图片完整路径
     */
    private String dir;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDir() {
        return dir;
    }

    /**
     * Passed to new File for thumbnails, so it must hold a full path.
     */
    public void setDir(String dir) {
        this.dir = dir;
    }
}
