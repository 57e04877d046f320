/*
 * Shows video folders as a two-column grid of album cards, reusing the photo album layouts. Folder
 * names come from app.fileManager.mVideoDirs, and each folder's files come from allVideo. Unlike
 * the photo screen, it adds no extra album and uses the lists exactly as fileManager holds them.
 * Each card shows the first video as a rounded cover, the folder name and the file count. Tapping
 * a non-empty card opens ChooseActivity with the folder path and type 1.
 */
package com.valrito.phonemove.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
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
import com.valrito.phonemove.base.BaseActivity;
import com.valrito.phonemove.utils.DisplayUtil;
import com.valrito.phonemove.utils.GridSpacingItemDecoration;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 所有视频
 */
public class AllVideoActivity extends BaseActivity {
    private View status;
    private TextView title;
    private RecyclerView rv;
    private ImageView back;
    private TextView titlePage;
    /**
     * Same list object as app.fileManager.mVideoDirs; the adapter renders it directly.
     */
    private List<String> dirs;
    /**
     * Maps each folder in dirs to its video file paths; the first path supplies the cover and the
     * folder opened on tap.
     */
    private HashMap<String, List<String>> allVideo;
    private BaseQuickAdapter mAdapter;

    @Override
    public int loadLayout() {
        // Shares the photo screen's layout; only the title text at initView differs.
        return R.layout.activity_all_photo;
    }

    @Override
    public void initView() {
        status = findViewById(R.id.status);
        setStatusBar(status);
        titlePage = findViewById(R.id.title_name);
        titlePage.setText(getResources().getString(R.string.all_video));
        title = findViewById(R.id.title);
        rv = findViewById(R.id.rv);
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AllVideoActivity.this.finish();
            }
        });
        int spanCount = 2; // 2 columns
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount);
        rv.setLayoutManager(gridLayoutManager);
        int spacing = DisplayUtil.dip2px(this, 6);
        // A 6 dp gap between cells and a 12 dp edge margin, matching the photo album grid.
        int edge = DisplayUtil.dip2px(this, 12);
        rv.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, edge, false));
        initData();
    }

    public void initData() {
        dirs = app.fileManager.mVideoDirs;
        allVideo = app.fileManager.allVideo;
        mAdapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_all_photo, dirs) {
            @Override
            protected void convert(BaseViewHolder holder, String dir) {
                LinearLayout ll = holder.getView(R.id.ll);
                ImageView pic = holder.getView(R.id.pic);
                TextView picName = holder.getView(R.id.pic_name);
                TextView picNum = holder.getView(R.id.pic_num);

                RequestOptions options = new RequestOptions().transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(10))).
                        diskCacheStrategy(DiskCacheStrategy.ALL);
                // The cover is requested only when the folder has at least one video, passed to
                // Glide as a file Uri.
                if (allVideo.get(dir).size() > 0) {
                    File file=new File(allVideo.get(dir).get(0));
                    Uri uri = Uri.fromFile(file);
                    Glide.with(getContext()).
                            load(uri).
                            apply(options).
                            into(pic);
                }


                // dirs holds folder paths; the album shows the folder's name.
                picName.setText(new File(dir).getName());
                // The count uses the same unit string as the photo albums, for example "5" plus
                // danwei_zhang.
                picNum.setText(allVideo.get(dir).size() + getResources().getString(R.string.danwei_zhang));
                ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only non-empty folders open the chooser, with the parent folder of the
                        // first video as the path.
                        if (allVideo.get(dir).size()>0){
                            Intent intent = new Intent(AllVideoActivity.this, ChooseActivity.class);
                            intent.putExtra("path", new File(allVideo.get(dir).get(0)).getParentFile().getAbsolutePath());
                            // Type 1 tells ChooseActivity this is a video folder; the photo screen
                            // passes 0.
                            intent.putExtra("type", 1);
                            startActivity(intent);
                        }
                    }
                });
            }
        };
        rv.setAdapter(mAdapter);
    }
}
