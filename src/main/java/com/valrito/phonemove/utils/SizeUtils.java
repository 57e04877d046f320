package com.valrito.phonemove.utils;

import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;

/**
 * Size helpers: the big-picture test, the byte size of a contact's text, and sizes printed as
 * B / KB / MB / GB.
 */
public class SizeUtils {

    /**
     * 超过3MB算大图
     */
    public static final long BIG_IMG_SIZE = 3 * 1024 * 1024;

    /**
     * 是否大图
     */
    public static boolean getBigImg(long size) {
        // Strictly greater, so exactly 3 MB (3,145,728 bytes) is not a big picture.
        return size > BIG_IMG_SIZE;
    }

    /**
     * 文本按UTF-8编码的字节数
     */
    public static int contact(String text) {
        // Counts bytes, not characters: each common Chinese character takes 3 bytes in UTF-8.
        return text.getBytes(StandardCharsets.UTF_8).length;
    }

    /**
     * 格式化文件大小，如 "1.50MB"
     */
    public static String getPrintSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        DecimalFormat df = new DecimalFormat("0.00");
        // Example: 1536 bytes gives "1.50KB", while 1023 stays "1023B" with no decimals.
        double kb = size / 1024.0;
        if (kb < 1024) {
            return df.format(kb) + "KB";
        }
        double mb = kb / 1024.0;
        if (mb < 1024) {
            return df.format(mb) + "MB";
        }
        return df.format(mb / 1024.0) + "GB";
    }
}
