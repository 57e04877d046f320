/*
 * Deletes a file, or an empty directory, at the given path.
 */
package com.valrito.phonemove.utils;

import java.io.File;

/**
 * File operations.
 */
public class FileoOperations {

    /**
     * 删除文件，成功返回true
     */
    public static boolean delete(String path) {
        return new File(path).delete();
    }
}
