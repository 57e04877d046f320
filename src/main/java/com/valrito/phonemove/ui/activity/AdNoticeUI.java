/*
 * Loads a full-screen video ad as soon as the screen opens and shows it once it is cached. The
 * screen closes itself when loading fails or the viewer closes, skips or taps the ad's bar. When
 * the video plays to the end, it saves a name and a true flag in DataUtil for the content category
 * passed in the "tag" intent extra. For example, "mh" stores mhName="mh" and isMh=true. initView
 * reads the tag before starting the load, so every ad callback sees it already set.
 */
package com.valrito.phonemove.ui.activity;

import android.util.Log;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.valrito.phonemove.R;
import com.valrito.phonemove.base.BaseActivity;
import com.valrito.phonemove.manager.ToastUtil;
import com.valrito.phonemove.utils.DataUtil;

/**
 * 广告页面
 */
public class AdNoticeUI extends BaseActivity {
    /**
     * Set false when the ad object arrives and true once its video is cached; the show branch in
     * the cached callback checks it.
     */
    private boolean mIsLoaded = false;
    /**
     * Category key from the launching intent, read only when the video completes.
     */
    private String tag;

    @BindView(R.id.llt)
    LinearLayout llt;

    @Override
    public int loadLayout() {
        return R.layout.activity_ad_notice;
    }

    @Override
    public void initView() {
        // The tag must be read before loadAd, because the completion callback switches on it.
        initData();
        loadAd();
    }

    private void initData() {
        tag =getIntent().getStringExtra("tag");

    }

    /**
     * Only finishes this activity, returning to whichever screen started it.
     */
    public void gotoMain(){
        finish();
    }

    private void loadAd() {
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);
        // The request asks for the given slot, a 500x500 dp template size, deep-link support and
        // vertical orientation; results arrive on the listener below.
        mTTAdNative.loadFullScreenVideoAd(new AdSlot.Builder()
                .setCodeId("946629081") //广告位id
                .setExpressViewAcceptedSize(500, 500)  //期望模板广告view的size,单位dp
                .setSupportDeepLink(true)
                .setOrientation(TTAdConstant.VERTICAL)
                .build(), new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                Log.e("tag", "onError: 111111"+s);
               // A load failure closes the screen without saving any reward data.
               gotoMain();
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                Log.e("tag", "onError: 2222");
                // The ad object exists, but its video is not cached yet, so it is not marked
                // ready.
                mIsLoaded = false;
                // The interaction listener is attached here, before showFullScreenVideoAd runs in
                // the cached callback, so no event is missed.
                ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        Log.e("tag", "onError: 555");

                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.e("tag", "onError: 666");
                        gotoMain();
                    }

                    @Override
                    public void onAdClose() {
                        Log.e("tag", "onError: 77777");
                        gotoMain();
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.e("tag", "onError: 8888");
                        // Only these five tags store data; any other tag writes nothing. For
                        // example, "photo" writes photoName="photo" and isPhoto=true. The screen
                        // stays open until the ad is closed.
                        switch (tag){
                            case "bigPic":
                                DataUtil.setStringData("picName","bigPic");
                                DataUtil.setBooleanData("isPic",true);
                                break;
                            case "mh":
                                DataUtil.setStringData("mhName","mh");
                                DataUtil.setBooleanData("isMh",true);
                                break;
                            case "xs":
                                DataUtil.setStringData("xsName","xs");
                                DataUtil.setBooleanData("isXs",true);
                                break;
                            case "photo":
                                DataUtil.setStringData("photoName","photo");
                                DataUtil.setBooleanData("isPhoto",true);
                                break;
                            case "video":
                                DataUtil.setStringData("videoName","video");
                                DataUtil.setBooleanData("isVideo",true);
                                break;
                        }

                    }

                    @Override
                    public void onSkippedVideo() {
                        // Skipping leaves the screen; the reward writes happen only in
                        // onVideoComplete.
                        Log.e("tag", "onError: 9999");
                        gotoMain();
                    }
                });
            }

            @Override
            public void onFullScreenVideoCached() {
                // This overload only logs; the ad is shown from the overload that receives the ad
                // object.
                Log.e("tag", "onError: 3333");
                //广告视频缓存完成，不能直接弹出，需调用 show()方法
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                Log.e("tag", "onError: 4444");
                // The flag is set just before the check, so the ad shows whenever ad is non-null.
                mIsLoaded = true;

                if (ad != null) {
                    if (mIsLoaded) {
                        // The ad is shown over this activity under the GAME_GIFT_BONUS scene, with
                        // no custom scene name.
                        ad.showFullScreenVideoAd(AdNoticeUI.this, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
                    }
                } else {
                    // With no ad object, the user gets a toast and the screen stays open.
                    ToastUtil.showToast(AdNoticeUI.this,"请先加载广告");
                }
            }
        });
    }
}
