/*
 * Hosts the home screen: three pages in a NoScrollViewPager, a bottom tab bar that drives them,
 * and a first-run agreement panel. initView logs whether OpenCV loaded and binds the views. It
 * shows the agreement panel until the "agree" preference is true. When storage permissions are
 * already held, it preloads video data and image folders into the shared app object before
 * building the pager. Tab taps go through onClick to updateTabStatus, which moves the pager and
 * restyles all three tabs through setTab. The page listener then swaps the header text, or hides
 * the header on the third page.
 */
package com.valrito.phonemove.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valrito.phonemove.R;
import com.valrito.phonemove.adapter.FragmentAdapter;
import com.valrito.phonemove.base.BaseActivity;
import com.valrito.phonemove.ui.fragment.BanJiaFragment;
import com.valrito.phonemove.ui.fragment.CleanFragment;
import com.valrito.phonemove.ui.fragment.MyFragment;
import com.valrito.phonemove.utils.SharedPreferencesUtil;
import com.valrito.phonemove.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.OpenCVLoader;

import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    private LinearLayout llBanJia;
    private LinearLayout llQingLi;
    private LinearLayout llMe;


    private View statusBar;
    private ImageView tips;
    private TextView close;
    private TextView agree;
    private TextView xieyi2;
    private TextView xieyi4;
    private RelativeLayout rl_xieyi;

    private ImageView imgBanjiaTab;
    private ImageView imgQingliTab;
    private ImageView imgMeTab;

    private TextView tvBanjiaTab;
    private TextView tvQingliTab;
    private TextView tvMeTab;


    private BanJiaFragment banJiaFragment;
    private CleanFragment cleanFragment;
    private MyFragment myFragment;
    private NoScrollViewPager viewPager;
    private ConstraintLayout cl;
    private ImageView iv_recive;
    private TextView iv_recive_tv;
    private TextView iv_tips_tv;
    private TextView banjia_top_des;
    private TextView name;

    /**
     * Icon arrays indexed by tab position 0 to 2, in the same order as the fragments in
     * initViewpage. setTab takes from the first array for the chosen tab and from the second for
     * the others.
     */
    private int[] tabIconsChoose = {R.mipmap.tb_banjia_blue, R.mipmap.tb_qingli_blue, R.mipmap.tb_me_blue};
    private int[] tabIcons = {R.mipmap.tb_banjia_black, R.mipmap.tb_qingli_black, R.mipmap.tb_me_black};
    /**
     * Titles handed to FragmentAdapter, one per page, in page order.
     */
    private String[] tabTitle = {"搬家", "清理", "我的"};

    private int RC_PERMISSIONS = 10086;

    @Override
    public int loadLayout() {
        return R.layout.activity_phone_main;
    }

    @Override
    public void initView() {
        // initDebug returns false when OpenCV's native libraries could not be loaded. The result
        // is only logged, and startup continues either way.
        if (!OpenCVLoader.initDebug()) {
            Log.i("OpenCVLoader", "Can not to loaded...");
        } else {
            Log.e("OpenCVLoader", "Loaded successfully...");
        }
        statusBar = findViewById(R.id.status_bar);
        setStatusBar(statusBar);
        cl = findViewById(R.id.cl);
        viewPager = findViewById(R.id.vp);
        iv_recive = findViewById(R.id.iv_recive);
        iv_recive_tv = findViewById(R.id.iv_recive_tv);
        iv_tips_tv = findViewById(R.id.iv_tips_tv);
        banjia_top_des = findViewById(R.id.banjia_top_des);
        name = findViewById(R.id.name);
        llBanJia = findViewById(R.id.ll_banjia);
        llQingLi = findViewById(R.id.ll_qingli);
        llMe = findViewById(R.id.ll_me);

        imgBanjiaTab = findViewById(R.id.img_banjia_tab);
        imgQingliTab = findViewById(R.id.img_qingli_tab);
        imgMeTab = findViewById(R.id.img_me_tab);

        tvBanjiaTab = findViewById(R.id.tv_banjia_tab);
        tvQingliTab = findViewById(R.id.tv_qingli_tab);
        tvMeTab = findViewById(R.id.tv_me_tab);

        tips = findViewById(R.id.tips);

        close = findViewById(R.id.close);
        agree = findViewById(R.id.agree);
        xieyi2 = findViewById(R.id.xieyi2);
        xieyi4 = findViewById(R.id.xieyi4);
        close.setOnClickListener(this);
        agree.setOnClickListener(this);
        xieyi2.setOnClickListener(this);
        xieyi4.setOnClickListener(this);

        rl_xieyi = findViewById(R.id.rl_xieyi);


        // The panel appears on every launch until agree is tapped, which stores true under this
        // key; close instead finishes the activity.
        if (!SharedPreferencesUtil.getBoolean(this, "agree", false)) {
            rl_xieyi.setVisibility(View.VISIBLE);
        }

        tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, UseActivity.class);
                startActivity(intent);
            }
        });

        iv_recive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ReciveActivity.class);
                startActivity(intent);
            }
        });
        llBanJia.setOnClickListener(this);
        llQingLi.setOnClickListener(this);
        llMe.setOnClickListener(this);

        // Only the first tab's icon starts enabled, matching page 0. setTab later changes
        // backgrounds and text colour, not these flags.
        imgBanjiaTab.setEnabled(true);
        imgQingliTab.setEnabled(false);
        imgMeTab.setEnabled(false);
        banJiaFragment = new BanJiaFragment();
        cleanFragment = new CleanFragment();
        myFragment = new MyFragment();
        // Preloading runs only if both storage permissions are already granted. Nothing is
        // requested here, and without them app.imgFolderBeans keeps whatever value it had.
        if (EasyPermissions.hasPermissions(this, getPermissionsSTORAGE())) {
            app.fileManager.initVideoData();
            app.imgFolderBeans = app.fileManager.getImagesData();
        }
        initViewpage();
        Log.e("路径", "---" + Environment.getExternalStorageDirectory());

    }


    /**
     * The order of this list fixes the positions used everywhere else: 0 BanJiaFragment, 1
     * CleanFragment, 2 MyFragment.
     */
    private void initViewpage() {
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(banJiaFragment);
        fragmentList.add(cleanFragment);
        fragmentList.add(myFragment);
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragmentList, tabTitle);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The third page hides the header block cl. The other two pages show it with their
                // own title and description, so leaving page 2 restores it.
                if (position == 2) {
                    cl.setVisibility(View.GONE);
                } else {
                    if (position == 1) {
                        banjia_top_des.setText(getResources().getString(R.string.banjia_top_des_clean));
                        name.setText(getResources().getString(R.string.banjia_top_clean));
                    } else {
                        banjia_top_des.setText(getResources().getString(R.string.banjia_top_des));
                        name.setText(getResources().getString(R.string.banjia_top_title));
                    }
                    cl.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @Override
    public void onClick(View v) {
        // pos defaults to page 0. close, agree and the two agreement links return early, so they
        // never change the tab. Example: tapping ll_qingli hides the tips and receive shortcuts,
        // sets pos to 1, and then selects the second page.
        int pos = 0;
        if (v.getId() == R.id.ll_banjia) {
            tips.setVisibility(View.VISIBLE);
            iv_recive.setVisibility(View.VISIBLE);
            iv_tips_tv.setVisibility(View.VISIBLE);
            iv_recive_tv.setVisibility(View.VISIBLE);
            pos = 0;
        } else if (v.getId() == R.id.ll_qingli) {
            tips.setVisibility(View.GONE);
            iv_recive.setVisibility(View.GONE);
            iv_recive_tv.setVisibility(View.GONE);
            iv_tips_tv.setVisibility(View.GONE);
            pos = 1;
        } else if (v.getId() == R.id.ll_me) {
            pos = 2;
        } else if (v.getId() == R.id.close) {
            finish();
            return;
        } else if (v.getId() == R.id.agree) {
            SharedPreferencesUtil.putBoolean(this, "agree", true);
            rl_xieyi.setVisibility(View.GONE);
            return;
        } else if (v.getId() == R.id.xieyi2) {
            // Both links open XieyiActivity and are told apart by the integer extra "from": 0
            // here, 1 for xieyi4.
            Intent intent = new Intent(this,XieyiActivity.class);
            intent.putExtra("from",0);
            startActivity(intent);
            return;
        } else if (v.getId() == R.id.xieyi4) {
            Intent intent = new Intent(this,XieyiActivity.class);
            intent.putExtra("from",1);
            startActivity(intent);
            return;
        }
        updateTabStatus(pos);
    }

    /**
     * 更换状态
     *
     * @param pos 哪一个tab
     */
    public void updateTabStatus(int pos) {
        // setCurrentItem fires onPageSelected when the page actually changes, which updates the
        // header. Each setTab call below gets true for exactly one tab, so only one tab is ever
        // styled as chosen.
        viewPager.setCurrentItem(pos);
        setTab(imgBanjiaTab, tvBanjiaTab, pos == 0, 0);
        setTab(imgQingliTab, tvQingliTab, pos == 1, 1);
        setTab(imgMeTab, tvMeTab, pos == 2, 2);
    }


    /**
     * position must be 0 to 2 to index the icon arrays. The chosen tab's text uses color_2D5EDD
     * and the others use color_3A3B3F.
     */
    public void setTab(ImageView imageView, TextView textView, boolean ischoose, int position) {
        if (ischoose) {
            imageView.setBackgroundResource(tabIconsChoose[position]);
            textView.setTextColor(getResources().getColor(R.color.color_2D5EDD));
        } else {
            imageView.setBackgroundResource(tabIcons[position]);
            textView.setTextColor(getResources().getColor(R.color.color_3A3B3F));
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.e("onPermissionsGranted", "onPermissionsGranted");
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.e("onPermissionsGranted", "onPermissionsDenied");
    }

    //        WRITE_EXTERNAL_STORAGE 写入外部存储
//        READ_EXTERNAL_STORAGE 读取外部存储
//        READ_CONTACTS 读联系人
//        READ_CALENDAR 读日历
//        WRITE_CALENDAR 写日历
    public String[] getPermissions() {
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};

    }

    /**
     * The pair of permissions checked before preloading media in initView.
     */
    public String[] getPermissionsSTORAGE() {
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    }

}
