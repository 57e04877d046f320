package com.valrito.phonemove.bean;

import java.io.Serializable;

/**
 * One file of a transfer batch: where it is (or is written to), its name and its size in bytes.
 */
public class FileTransfer implements Serializable {
    /**
     * Source path on the sending side, or where the file is written on the receiving side.
     */
    private String filePath;
    private String fileName;
    /**
     * Size in bytes.
     */
    private long fileSize;

    public FileTransfer(String filePath, String fileName, long fileSize) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.fileSize = fileSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }
}
