/*
 * Requests storage, contacts and calendar permissions at startup, then loads a full-screen splash
 * ad and moves on to MainActivity. A grant or an ordinary denial calls loadAd at once. A permanent
 * denial opens the settings page and sets fromSettings, which onRestart reads so the ad loads once
 * the user returns. Once loadAd has run, a load error, a timeout, a skip or the end of the
 * countdown each leads to gotoMain. A loaded ad view goes into the llt container.
 */
package com.valrito.phonemove.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.valrito.phonemove.R;
import com.valrito.phonemove.base.BaseActivity;

import java.util.List;

public class SplashActivity extends BaseActivity {
    /**
     * Container that receives the splash ad view; onSplashAdLoad checks it for null before adding
     * to it.
     */
    @BindView(R.id.llt)
    LinearLayout llt;
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            tickCount++;
            //再次调用本身（递归）
            handler.postDelayed(this, 1000);
            if (tickCount == 3) {
                Log.e("Runnable", "Runnable");
                tickCount = 0;
                handler.removeCallbacks(runnable);
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
    };

    int tickCount = 0;
    /**
     * Set while the settings page opened for a permanent denial is in front.
     */
    private boolean fromSettings;

    @Override
    public void initView() {

        // All six permissions from getPermissions are requested in one call, and each outcome
        // below ends in loadAd, now or after the settings page.
        XXPermissions.with(this)
                .permission(getPermissions())
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        Log.e("tag", "onGranted: 2222");
                        loadAd();
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // With never set, the system dialog will not show again; this branch opens
                        // the settings page, and onRestart loads the ad once the user comes back.
                        if (never) {
                            fromSettings = true;
                            XXPermissions.startPermissionActivity(SplashActivity.this, permissions);
                        } else {
                            Log.e("tag", "onDenied: 11111");
                            // An ordinary denial still proceeds; screens such as BanJiaFragment
                            // check the permissions again before reading contacts or calendar
                            // data.
                            loadAd();
                        }
                    }
                });
    }

    @Override
    protected void onRestart() {
        // Android requires the super call here, or the activity throws when it restarts.
        super.onRestart();
        // Back from the settings page: go on as a partial denial does.
        if (fromSettings) {
            // The flag is cleared before loading so that a later restart of this activity does not
            // start a second ad load.
            fromSettings = false;
            loadAd();
        }
    }

    /**
     * finish removes the splash screen from the back stack, so pressing back in MainActivity does
     * not return here.
     */
    public void gotoMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * 穿山甲加载开屏广告
     */
    private void loadAd() {
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);
        // The requested image size is the full display in pixels, for example 1080 by 2340 on such
        // a screen.
        int height = getResources().getDisplayMetrics().heightPixels;
        int width = getResources().getDisplayMetrics().widthPixels;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_SPLASH_CODE_ID")//广告位id
                .setImageAcceptedSize(width, height)
                .build();
        // The trailing 4000 is the load timeout in milliseconds; past it onTimeout fires and the
        // app moves to MainActivity.
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e("tag", "onError:111" + message);

                gotoMain();
            }

            @Override
            public void onTimeout() {
                Log.e("tag", "onTimeout: 2222");
                gotoMain();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.e("tag", "onSplashAdLoad: 333===" + ad);
                if (ad == null) {
                    return;
                }
                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.e("tag", "onError: 4444");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.e("tag", "onError: 5555---" + type);
                    }

                    @Override
                    public void onAdSkip() {
                        Log.e("tag", "onError: 6666");
                        //开屏广告跳过
                        gotoMain();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.e("tag", "onError: 7777");
                        //开屏广告倒计时结束
                        gotoMain();
                    }
                });
                //获取SplashView
               View splashView= ad.getSplashView();
                //把SplashView添加到ViewGroup中
                if (splashView!=null&&llt!=null&&!isFinishing()){
                    // Clearing first keeps a single ad view inside llt.
                    llt.removeAllViews();
                    llt.addView(splashView);
                }else {
                    gotoMain();
                }
            }
        },4000);
    }

    /**
     * 需要动态注册的权限，以字符串的形式填在这里
     */
    public String[] getPermissions() {
        // Storage, contacts and calendar permissions in a fixed order; BanJiaFragment later checks
        // the contacts and calendar pairs separately.
        String[] permissions = new String[6];

        permissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        permissions[1] = Manifest.permission.READ_EXTERNAL_STORAGE;
        permissions[2] = Manifest.permission.READ_CONTACTS;
        permissions[3] = Manifest.permission.READ_CALENDAR;
        permissions[4] = Manifest.permission.WRITE_CALENDAR;
        permissions[5] = Manifest.permission.WRITE_CONTACTS;

        return permissions;
    }


    @Override
    public int loadLayout() {
        return R.layout.activity_spalsh;
    }


}
