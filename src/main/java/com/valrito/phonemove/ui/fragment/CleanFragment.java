/*
 * Shows a vertical list of five cleanup rows built from the shared FileManager scan results, each
 * with a count, a total size and up to two rounded thumbnails, and opens a matching activity when
 * a row is tapped. initData depends on fileManager and rlClean, which setUpView stores, and it
 * builds a new adapter over fresh lists each time it runs. Before launching, the type 2 and type 3
 * rows and the big-picture row check a saved name in DataUtil; when that name is empty, a notice
 * dialog offers to open AdNoticeUI instead. Any activity result schedules a rescan and rebuild one
 * second later.
 */
package com.valrito.phonemove.ui.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.valrito.phonemove.R;
import com.valrito.phonemove.app.MyApp;
import com.valrito.phonemove.base.BaseFragment;
import com.valrito.phonemove.bean.CleanInfoBean;
import com.valrito.phonemove.bean.ImgFolderBean;
import com.valrito.phonemove.bean.VideoInfo;
import com.valrito.phonemove.manager.FileManager;
import com.valrito.phonemove.ui.activity.AdNoticeUI;
import com.valrito.phonemove.ui.activity.ChooseActivity;
import com.valrito.phonemove.utils.DataUtil;
import com.valrito.phonemove.utils.DisplayUtil;
import com.valrito.phonemove.utils.SizeUtils;
import com.valrito.phonemove.utils.SpacesItemDecoration;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CleanFragment extends BaseFragment {
    private RecyclerView rlClean;
    private FileManager fileManager;
    List<ImgFolderBean> imgFolderBeans;
    List<ImgFolderBean> imgBigBeans;
    List<CleanInfoBean.CleanBean> cleanBeans;
    List<VideoInfo> videoBeans;

    @Override
    protected void setUpView(View view) {
        // Each rebuild reads scan results and totals from this shared FileManager instead of
        // scanning the device in the fragment.
        fileManager = app.fileManager;
        rlClean=view.findViewById(R.id.rl_clean);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        // Spacing between rows is 20 dp, converted to pixels for the current screen density.
        rlClean.addItemDecoration(new SpacesItemDecoration(DisplayUtil.dip2px(getContext(),20)));
        rlClean.setLayoutManager(linearLayoutManager);
    }
    /**
     * The agree button passes type as the "tag" extra to AdNoticeUI; callers pass "xs", "mh" or
     * "bigPic". The cancel button only dismisses, so nothing launches and the row's click handler
     * has already returned.
     */
    public void initDialog(String content,String type){
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_notice_dialog, null);
        TextView tv_content= view.findViewById(R.id.tv_content);
        TextView tv_cancle= view.findViewById(R.id.tv_cancle);
        TextView tv_agree= view.findViewById(R.id.tv_agree);
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent=new Intent();
                intent.putExtra("tag",type);
                intent.setClass(getContext(), AdNoticeUI.class);
                getContext().startActivity(intent);
            }
        });
        tv_content.setText(content);
        dialog.setView(view);
        dialog.setCanceledOnTouchOutside(false);//设置点击外部不能取消
        Window window = dialog.getWindow();
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();

    }
    @Override
    protected void setUpData() {

        initData();
    }
    /**
     * Rebuilds the five rows in fixed order (big pictures, screenshots, videos, type 2, type 3)
     * and installs a new adapter each time. imgBigBeans, imgFolderBeans and videoBeans are copies
     * of the FileManager lists, so the clears leave the manager's own data alone.
     */
    public void initData(){
        // The adapter from the previous pass is still bound to these same list objects, so
        // clearing them empties its data until the new adapter is installed at the end of this
        // method.
        if (imgBigBeans!=null){
            imgBigBeans.clear();
        }
        if (imgFolderBeans!=null){
            imgFolderBeans.clear();
        }
        if (videoBeans!=null){
            videoBeans.clear();
        }
        if (cleanBeans!=null){
            cleanBeans.clear();
        }
        cleanBeans=new ArrayList<>();
        // A null scan result leaves the row's picture list and count unset, but the size is still
        // taken from totalBigPicSize.
        imgBigBeans=fileManager.bigPic==null?null:new ArrayList<>(fileManager.bigPic);
        CleanInfoBean.CleanBean cleanBean = new CleanInfoBean.CleanBean();
        cleanBean.setSize(fileManager.totalBigPicSize);
        cleanBean.setType(0);
        cleanBean.setTitle(getContext().getResources().getString(R.string.big_pic));
        if (imgBigBeans!=null){
            cleanBean.setPicScreenshots(imgBigBeans);
            cleanBean.setNum(imgBigBeans.size());
        }

        cleanBeans.add(cleanBean);
        imgFolderBeans =  fileManager.picScreenshots==null?null:new ArrayList<>(fileManager.picScreenshots);
        CleanInfoBean.CleanBean cleanBeanScreenCut = new CleanInfoBean.CleanBean();
        cleanBeanScreenCut.setSize(fileManager.totalScreenSize);
        cleanBeanScreenCut.setTitle(getContext().getResources().getString(R.string.screencut));
        cleanBeanScreenCut.setType(0);
        if (imgFolderBeans!=null){
            cleanBeanScreenCut.setNum(imgFolderBeans.size());
            cleanBeanScreenCut.setPicScreenshots(imgFolderBeans);
        }

        cleanBeans.add(cleanBeanScreenCut);
        // initVideoData runs before mVideoInfos, totalVideoSize and totalVideoNum are read;
        // otherwise the video row would show the previous scan's values.
        fileManager.initVideoData();
        videoBeans =  fileManager.mVideoInfos==null?null:new ArrayList<>(fileManager.mVideoInfos);
        CleanInfoBean.CleanBean cleanBeanVideo = new CleanInfoBean.CleanBean();
        cleanBeanVideo.setSize(fileManager.totalVideoSize);
        cleanBeanVideo.setType(1);
        cleanBeanVideo.setTitle(getContext().getResources().getString(R.string.clean_video));
        if ( videoBeans!=null){
            // Unlike the picture rows, the count comes from totalVideoNum rather than the copied
            // list's size.
            cleanBeanVideo.setNum(fileManager.totalVideoNum);
            cleanBeanVideo.setVideoBeans(videoBeans);
        }
        cleanBeans.add(cleanBeanVideo);
        // The type 2 and type 3 rows carry only a title; convert hides their size, count and
        // thumbnail area.
        CleanInfoBean.CleanBean cleanBeanXs = new CleanInfoBean.CleanBean();
        cleanBeanXs.setTitle(getContext().getResources().getString(R.string.xspic));
        cleanBeanXs.setType(2);
        cleanBeans.add(cleanBeanXs);
        CleanInfoBean.CleanBean cleanBeanMh = new CleanInfoBean.CleanBean();
        cleanBeanMh.setType(3);
        cleanBeanMh.setTitle(getContext().getResources().getString(R.string.mh_pic));
        cleanBeans.add(cleanBeanMh);
        // convert runs for each bound row. It attaches the click handler, sets the title, and
        // fills the summary views according to the row's type.
        BaseQuickAdapter baseQuickAdapter=new BaseQuickAdapter<CleanInfoBean.CleanBean, BaseViewHolder>(R.layout.item_clean, cleanBeans) {
            @Override
            protected void convert(BaseViewHolder helper, CleanInfoBean.CleanBean item) {
                ConstraintLayout constraintLayout=helper.getView(R.id.cl);
                ConstraintLayout clItem=helper.getView(R.id.item);
                clItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent=new Intent();
                        intent.putExtra("isclean",true);
                        intent.putExtra("title",item.getTitle());
                        // For type 2 and type 3, an empty saved name shows the notice dialog and
                        // returns before any launch. Otherwise ChooseActivity is set only when the
                        // matching flag is true, with type 3 for this row and type 4 for the type
                        // 3 row.
                        if (item.getType()==2){
                            String name = DataUtil.getStringData("xsName",null);
                            boolean isXs = DataUtil.getBooleanData("isXs",false);
                            if (TextUtils.isEmpty(name)){
                                initDialog("\u60a8\u597d\uff0c\u5728\u4f7f\u7528\u76f8\u4f3c\u56fe\u7247\u529f\u80fd\u524d\uff0c\u4f1a\u63d2\u64ad\u4e00\u4e2a \u5e7f\u544a\uff0c\u5e2e\u6211\u4eec\u6536\u56de\u4e00\u4e9b\u5f00\u53d1\u6210\u672c\uff0c\u4ee5\u7528\u4e8e\u66f4\u597d\u7684\u7ef4\u62a4\uff0c\u671b\u60a8\u7406\u89e3\uff0c\u4e07\u5206\u611f\u8c22\uff01","xs");
                                return;
                            }
                            if (isXs){
                                intent.setClass(getContext(), ChooseActivity.class);
                                intent.putExtra("type",3);
                            }

                        }else  if (item.getType()==3){
                            String name = DataUtil.getStringData("mhName",null);
                            boolean isMh = DataUtil.getBooleanData("isMh",false);
                            if (TextUtils.isEmpty(name)){
                                initDialog("\u60a8\u597d\uff0c\u5728\u4f7f\u7528\u6a21\u7cca\u56fe\u7247\u529f\u80fd\u524d\uff0c\u4f1a\u63d2\u64ad\u4e00\u4e2a \u5e7f\u544a\uff0c\u5e2e\u6211\u4eec\u6536\u56de\u4e00\u4e9b\u5f00\u53d1\u6210\u672c\uff0c\u4ee5\u7528\u4e8e\u66f4\u597d\u7684\u7ef4\u62a4\uff0c\u671b\u60a8\u7406\u89e3\uff0c\u4e07\u5206\u611f\u8c22\uff01","mh");
                                return;
                            }
                            if (isMh){
                                intent.setClass(getContext(), ChooseActivity.class);
                                intent.putExtra("type",4);
                            }
                        } else  if (item.getType()==0){
                            intent.putExtra("type",0);
                            // The two type 0 rows are told apart by comparing the title with the
                            // big_pic string. The big-picture row goes through the name and flag
                            // check and sends fromtype 1, while the screenshot row always sends
                            // fromtype 2.
                            if (getContext().getResources().getString(R.string.big_pic).equals(item.getTitle())){
                                String name = DataUtil.getStringData("picName",null);
                                boolean ispic = DataUtil.getBooleanData("isPic",false);
                                if (TextUtils.isEmpty(name)){
                                    initDialog("\u60a8\u597d\uff0c\u5728\u4f7f\u7528\u8d85\u5927\u56fe\u7247\u529f\u80fd\u524d\uff0c\u4f1a\u63d2\u64ad\u4e00\u4e2a \u5e7f\u544a\uff0c\u5e2e\u6211\u4eec\u6536\u56de\u4e00\u4e9b\u5f00\u53d1\u6210\u672c\uff0c\u4ee5\u7528\u4e8e\u66f4\u597d\u7684\u7ef4\u62a4\uff0c\u671b\u60a8\u7406\u89e3\uff0c\u4e07\u5206\u611f\u8c22\uff01","bigPic");
                                    return;
                                }
                                if (ispic){
                                    intent.setClass(getContext(), ChooseActivity.class);
                                    intent.putExtra("fromtype",1);
                                }

                            }else {
                                intent.setClass(getContext(), ChooseActivity.class);
                                intent.putExtra("fromtype",2);
                            }
                        }else {
                            intent.setClass(getContext(), ChooseActivity.class);
                            intent.putExtra("type",1);
                            intent.putExtra("fromtype",3);
                        }
                        // Request code 10001 is never compared when the result comes back;
                        // onActivityResult refreshes on every result.
                        startActivityForResult(intent,10001);

                    }
                });
                ((TextView) helper.getView(R.id.title)).setText(item.getTitle());
                if (item.getType()==2||item.getType()==3){
                    constraintLayout.setVisibility(View.GONE);
                }else {
                    TextView size = helper.getView(R.id.size);
                    TextView num = helper.getView(R.id.num);
                    ImageView iv1=helper.getView(R.id.iv1);
                    ImageView iv2=helper.getView(R.id.iv2);
                    DecimalFormat df = new DecimalFormat("0.00");
                    long count=  0;
                    String text="";
                    // Counts over 1000 are shown in thousands with two decimals: 1500 becomes
                    // "1.50K", 1000 itself stays "1000", and 1001 becomes "1.00K".
                    if (item.getNum()>1000){
                        count=item.getNum();
                        text=df.format(count/1000.0)+"K";
                    }else {
                        count=item.getNum();
                        text=count+"";
                    }
                    num.setText(text);
                    size.setText(SizeUtils.getPrintSize(item.getSize()));
                    RequestOptions requestOptions = new RequestOptions()
                            .transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(10)))
                            .diskCacheStrategy(DiskCacheStrategy.ALL);
                    // Any exception thrown while loading thumbnails is swallowed, so the row keeps
                    // the title, count and size already set above.
                    try {
                        if (item.getType()==0){
                            // These early returns end convert for this row only. With zero items
                            // neither image view is loaded here, and with one item iv2 is not
                            // loaded.
                            if (item.getPicScreenshots().size()==0){
                                return;
                            }
                            // getDir is treated as a file path; the first two entries fill iv1 and
                            // iv2 in list order.
                            File file=new File(item.getPicScreenshots().get(0).getDir());
                            Glide.with(getContext()).load(file).apply(requestOptions).into( iv1);
                            if (item.getPicScreenshots().size()==1){
                                return;
                            }
                            File file1=new File(item.getPicScreenshots().get(1).getDir());
                            Glide.with(getContext()).load(file1).apply(requestOptions).into( iv2);
                        }else {
                            if (item.getVideoBeans().size()==0){
                                return;
                            }
                            if (item.getVideoBeans().size()>0){
                                String str=item.getVideoBeans().get(0).getData();
                                Log.e("getVideoBeans",""+str);
                                // Glide loads the video file through a file Uri and is given no
                                // frame time, so the thumbnail is whatever frame Glide picks by
                                // default.
                                Uri uri = Uri.fromFile(new File( str ) );
                                Glide.with(getContext()).load(uri ).apply(requestOptions).into( iv1);
                            }
                            if (item.getVideoBeans().size()>1){
                                String str=item.getVideoBeans().get(1).getData();
                                Uri uri = Uri.fromFile(new File( str ) );
                                Glide.with(getContext()).load(uri ).apply(requestOptions).into( iv2);
                            }

                            // For the video row, the count and size set earlier are overwritten
                            // with totals read again from the application's FileManager. This only
                            // happens when at least one video exists, because of the return above.
                            long totalNum=  ((MyApp)getContext().getApplicationContext()).fileManager.totalVideoNum;
                            long totalVideoSize=  ((MyApp)getContext().getApplicationContext()).fileManager.totalVideoSize;
                            if (totalNum>1000){
                                count=totalNum;
                                text=df.format(count/1000.0)+"K";
                            }else {
                                count=totalNum;
                                text=count+"";
                            }
                            num.setText(text);
                            size.setText(SizeUtils.getPrintSize(totalVideoSize));
                        }
                    } catch (Exception e) {
                    }
                }


            }
        };
        rlClean.setAdapter(baseQuickAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

    }
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment.
     */
    Handler handlerrefresh = new Handler();

    /**
     * 刷新列表数据
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // initData rescans only the videos, so the photos are rescanned here first.
            app.imgFolderBeans = fileManager.getImagesData();
            initData();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result, whatever its codes, queues one refresh a second later; results arriving
        // within that second each queue their own refresh.
        handlerrefresh.postDelayed(runnable, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A pending refresh dies with the fragment, which has no context left to rebuild with.
        handlerrefresh.removeCallbacks(runnable);
    }

    @Override
    protected int setLayoutResourceID() {
        return R.layout.fragment_clean;
    }

}
