/*
 * Fills a fixed about page: a back button that closes it, a title, the app name, and the installed
 * version name read from the package manager.
 */
package com.valrito.phonemove.ui.activity;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.valrito.phonemove.R;
import com.valrito.phonemove.base.BaseActivity;

/**
 * Static page with the app icon, name and installed version.
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    public int loadLayout() {
        return R.layout.activity_about_us;
    }

    @Override
    public void initView() {
        setStatusBar(findViewById(R.id.status));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleName = findViewById(R.id.title_name);
        titleName.setText(R.string.about_us_title);
        TextView tvName = findViewById(R.id.tv_name);
        tvName.setText(R.string.app_name);
        TextView tvVersion = findViewById(R.id.tv_version);
        // Stays empty if the package lookup fails, so the version line then shows its format with
        // an empty value.
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        tvVersion.setText(getString(R.string.about_version, versionName));
    }
}
