/*
 * Classifies a path as video by its extension alone, without opening the file.
 */
package com.valrito.phonemove.utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Tells media kinds apart by file extension.
 */
public class MediaFile {

    /**
     * 视频文件后缀（小写）
     */
    private static final Set<String> VIDEO_EXTENSIONS = new HashSet<>(Arrays.asList(
            "mp4", "3gp", "3gpp", "3g2", "mkv", "avi", "mov", "wmv", "flv", "webm", "m4v",
            "ts", "mpg", "mpeg", "rm", "rmvb", "asf"));

    /**
     * 根据后缀判断是否视频文件，不区分大小写
     */
    public static boolean isVideoFileType(String path) {
        int dot = path.lastIndexOf('.');
        // No dot, or a dot that appears only in a directory name, means no extension. For example,
        // /a.b/c gives false, while /x/clip.MP4 gives true.
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return false;
        }
        return VIDEO_EXTENSIONS.contains(path.substring(dot + 1).toLowerCase(Locale.US));
    }
}
