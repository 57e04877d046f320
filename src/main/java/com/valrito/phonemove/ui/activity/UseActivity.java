/*
 * Shows a static usage screen: the status view is passed to setStatusBar, the back button finishes
 * the activity, and the title comes from the use_fuc string.
 */
package com.valrito.phonemove.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.valrito.phonemove.R;
import com.valrito.phonemove.base.BaseActivity;

/**
 * 使用说明
 */
public class UseActivity extends BaseActivity {


    private TextView title;
    private View view;

    @Override
    public void initView() {
        view = findViewById(R.id.status);
        setStatusBar(view);
        // Back only closes this screen and returns to the one that opened it.
        findViewById(R.id.back).setOnClickListener(v -> finish());

        title=findViewById(R.id.title_name);
        title.setText(getResources().getString(R.string.use_fuc));
    }


    @Override
    public int loadLayout() {
        return R.layout.activity_use;
    }


}
