/*
 * Fills a static text page that has a back button to close it, choosing its title and text from an
 * int extra.
 */
package com.valrito.phonemove.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.valrito.phonemove.R;
import com.valrito.phonemove.base.BaseActivity;

/**
 * Shows one of two static texts chosen by the int extra "from": 0 the user agreement, 1 the
 * privacy policy.
 */
public class XieyiActivity extends BaseActivity {

    @Override
    public int loadLayout() {
        return R.layout.activity_xieyi;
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
        TextView tvContent = findViewById(R.id.tv_content);
        // Only 1 picks the privacy texts. A missing extra reads as 0, and any other number also
        // shows the user agreement.
        if (getIntent().getIntExtra("from", 0) == 1) {
            titleName.setText(R.string.xieyi_privacy_title);
            tvContent.setText(R.string.xieyi_privacy);
        } else {
            titleName.setText(R.string.xieyi_user_title);
            tvContent.setText(R.string.xieyi_user);
        }
    }
}
