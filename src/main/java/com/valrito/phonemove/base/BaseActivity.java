/*
 * Fixes the order of onCreate: set the layout from loadLayout, bind ButterKnife views, then call
 * initView, so bound views are ready in initView. It also offers a translucent status bar helper
 * and a service starter, and passes permission results to EasyPermissions.
 */
package com.valrito.phonemove.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.valrito.phonemove.app.MyApp;

import butterknife.ButterKnife;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 所有页面的基类：加载布局、绑定 ButterKnife 视图，再调用 initView；权限结果交给 EasyPermissions。
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected MyApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MyApp) getApplication();
        setContentView(loadLayout());
        ButterKnife.bind(this);
        initView();
    }

    public abstract int loadLayout();

    public abstract void initView();

    /**
     * 沉浸式状态栏：内容延伸到状态栏下，占位 View 的高度设为状态栏高度
     */
    public void setStatusBar(View view) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Looks up the system status bar height. If the resource is missing, the id is 0 and the
        // spacer's height becomes 0.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        view.setLayoutParams(params);
    }

    public void startService(Class<?> service) {
        startService(new Intent(this, service));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets EasyPermissions deliver the result to callbacks on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
