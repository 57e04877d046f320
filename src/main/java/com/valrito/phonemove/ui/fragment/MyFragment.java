/*
 * Shows three tappable rows that each start an activity. The rl_fuwu and rl_tiaokuan rows both
 * open XieyiActivity and differ only in the "from" extra, 1 and 0 respectively, while rl_us opens
 * AboutUsActivity.
 */
package com.valrito.phonemove.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valrito.phonemove.R;
import com.valrito.phonemove.base.BaseFragment;
import com.valrito.phonemove.ui.activity.AboutUsActivity;
import com.valrito.phonemove.ui.activity.XieyiActivity;

public class MyFragment extends BaseFragment {
    private static final String TAG = "MainActivity";
    private  RelativeLayout rlfuwu;
    private  RelativeLayout rlxieyi;
    private  RelativeLayout rlus;

    ImageView[] imageView=new ImageView[2];
    /**
     * Listeners are attached as soon as the views are found, so the rows work without anything
     * from setUpData.
     */
    @Override
    protected void setUpView(View view) {
        rlfuwu=view.findViewById(R.id.rl_fuwu);
        rlxieyi=view.findViewById(R.id.rl_tiaokuan);
        rlus=view.findViewById(R.id.rl_us);
        rlfuwu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getContext(),XieyiActivity.class);
                intent.putExtra("from",1);
                startActivity(intent);
            }
        });
        rlxieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getContext(),XieyiActivity.class);
                intent.putExtra("from",0);
                startActivity(intent);
            }
        });
        rlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getContext(),AboutUsActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Left empty because this screen loads no data; all of its behaviour is wired in setUpView.
     */
    @Override
    protected void setUpData() {

    }

    @Override
    protected int setLayoutResourceID() {
        return R.layout.fragment_my;
    }

}
