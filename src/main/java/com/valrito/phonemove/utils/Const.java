/*
 * Gives the image cache folder, resolved through the application instance instead of a passed-in
 * context.
 */
package com.valrito.phonemove.utils;

import com.valrito.phonemove.app.MyApp;

import java.io.File;

/**
 * App-wide constants and locations.
 */
public class Const {

    /**
     * 图片缓存目录 cacheDir/image_cache，不存在则创建
     */
    public static File getCacheFolder() {
        File folder = new File(MyApp.getInstance().getCacheDir(), "image_cache");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }
}
