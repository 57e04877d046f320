package com.valrito.phonemove.bean;

import java.util.List;

/**
 * Holder of {@link CleanBean}, one row of the clean (清理) screen.
 */
public class CleanInfoBean {

    /**
     * One clean row: type 0 pictures (big pictures or screenshots), 1 videos, 2 similar pictures,
     * 3 blurry pictures; with the total size in bytes, the item count and the items themselves.
     */
    public static class CleanBean {

        /**
         * Total of all items in bytes.
         */
        private long size;
        private int type;
        private String title;
        /**
         * Item count shown for the row.
         */
        private int num;
        /**
         * Filled for the picture types 0, 2 and 3.
         */
        private List<ImgFolderBean> picScreenshots;
        /**
         * Filled for type 1 only.
         */
        private List<VideoInfo> videoBeans;

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public List<ImgFolderBean> getPicScreenshots() {
            return picScreenshots;
        }

        public void setPicScreenshots(List<ImgFolderBean> picScreenshots) {
            this.picScreenshots = picScreenshots;
        }

        public List<VideoInfo> getVideoBeans() {
            return videoBeans;
        }

        public void setVideoBeans(List<VideoInfo> videoBeans) {
            this.videoBeans = videoBeans;
        }
    }
}
