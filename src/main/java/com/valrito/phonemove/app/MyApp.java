/*
 * Stores itself in a static field and creates the shared FileManager in onCreate, so getInstance
 * and fileManager are usable only after the application has been created.
 */
package com.valrito.phonemove.app;

import android.app.Application;

import com.valrito.phonemove.bean.ImgFolderBean;
import com.valrito.phonemove.manager.FileManager;

import java.util.List;

/**
 * 应用入口：持有全局的 FileManager 和扫描到的图片列表，供各页面读取。
 */
public class MyApp extends Application {
    private static MyApp instance;
    public FileManager fileManager;
    public List<ImgFolderBean> imgFolderBeans;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        fileManager = FileManager.getInstance(this);
    }

    public static MyApp getInstance() {
        return instance;
    }
}
