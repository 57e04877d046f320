/*
 * Data holder filled by the caller: the item type is fixed by the constructor, and every other
 * field is set through setters and defaults to 0 or null. BanJiaAdapter reads the item type for
 * the layout, the file type for content, permission and target page, and only the list that
 * matches the file type. The calendar count is kept apart from its list, because the card shows
 * the full count but previews only the first rows.
 */
package com.valrito.phonemove.bean;

import com.valrito.phonemove.manager.CalenderDataStruct;

import java.util.List;

/**
 * One card of the move (搬家) screen. itemType picks the card layout (1 media, 2 contacts or
 * calendar); fileType tells the content (0 photos, 1 videos, 2 contacts, 3 calendar), and only
 * the fields of that content are set.
 */
public class BanJiaBean {

    /**
     * Has no setter, so a bean's layout cannot change after creation.
     */
    private int itemType;
    /**
     * 0 照片，1 视频，2 通讯录，3 日历
     */
    private int fileType;
    /**
     * Photo cards only; while null, the adapter shows no thumbnails.
     */
    private List<ImgFolderBean> imgFolderBeans;
    private List<VideoInfo> mVideoInfos;
    /**
     * Read by the adapter without a null check, so it must be set before a contacts card is bound.
     */
    private List<PhoneDto> phoneDtos;
    /**
     * 日程数量
     */
    private int calenderDataNum;
    /**
     * 日程大小
     */
    private int calenderDataSize;
    /**
     * Like the contacts list, it must be set before a calendar card is bound.
     */
    private List<CalenderDataStruct> calenderDataStructs;

    public BanJiaBean(int itemType) {
        this.itemType = itemType;
    }

    public int getItemType() {
        return itemType;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public List<ImgFolderBean> getImgFolderBeans() {
        return imgFolderBeans;
    }

    public void setImgFolderBeans(List<ImgFolderBean> imgFolderBeans) {
        this.imgFolderBeans = imgFolderBeans;
    }

    public List<VideoInfo> getmVideoInfos() {
        return mVideoInfos;
    }

    public void setmVideoInfos(List<VideoInfo> mVideoInfos) {
        this.mVideoInfos = mVideoInfos;
    }

    public List<PhoneDto> getPhoneDtos() {
        return phoneDtos;
    }

    public void setPhoneDtos(List<PhoneDto> phoneDtos) {
        this.phoneDtos = phoneDtos;
    }

    public int getCalenderDataNum() {
        return calenderDataNum;
    }

    public void setCalenderDataNum(int calenderDataNum) {
        this.calenderDataNum = calenderDataNum;
    }

    public int getCalenderDataSize() {
        return calenderDataSize;
    }

    public void setCalenderDataSize(int calenderDataSize) {
        this.calenderDataSize = calenderDataSize;
    }

    public List<CalenderDataStruct> getCalenderDataStructs() {
        return calenderDataStructs;
    }

    public void setCalenderDataStructs(List<CalenderDataStruct> calenderDataStructs) {
        this.calenderDataStructs = calenderDataStructs;
    }
}
