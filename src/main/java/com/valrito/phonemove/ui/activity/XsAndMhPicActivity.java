/*
 * Shows the activity_xspic layout as a BaseActivity screen, with loadLayout supplying that layout
 * id.
 */
package com.valrito.phonemove.ui.activity;

import com.valrito.phonemove.R;
import com.valrito.phonemove.base.BaseActivity;
import com.valrito.phonemove.bean.ImgFolderBean;

import java.util.List;

/**
 * 照片模糊或相似
 */


public class XsAndMhPicActivity extends BaseActivity {


    List<String> pics;
    List<ImgFolderBean> imgFolderBeans;

    @Override
    public void initView() {

    }

    @Override
    public int loadLayout() {
        return R.layout.activity_xspic;
    }
}
