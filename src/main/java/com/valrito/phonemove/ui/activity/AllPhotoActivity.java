/*
 * Shows photo albums in a two-column grid, one card per folder, using the folder list and the
 * folder-to-images map held by app.fileManager. initView wires the status bar, title and back
 * button, then initData adds or refreshes an album for images in the app's own Pictures directory
 * before setting the adapter. Each card shows the album's first image as a rounded, centre-cropped
 * cover, the folder name and the image count. Tapping a non-empty card opens ChooseActivity with
 * that folder's path and type 0.
 */
package com.valrito.phonemove.ui.activity;

import android.content.Intent;
import android.os.Environment;
import android.util.Log;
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

public class AllPhotoActivity extends BaseActivity {
    private View status;
    private TextView title;
    private RecyclerView rv;
    private ImageView back;
    private TextView titlePage;
    /**
     * Same list object as app.fileManager.mDirs, so the adds and removes in initData change the
     * shared list.
     */
    private List<String> dirs;
    /**
     * Maps each entry of dirs to its image paths; the first path serves as the cover and gives the
     * folder passed on tap.
     */
    private HashMap<String, List<String>> allPhoto;
    private BaseQuickAdapter mAdapter;

    @Override
    public int loadLayout() {
        return R.layout.activity_all_photo;
    }

    @Override
    public void initView() {
        status = findViewById(R.id.status);
        setStatusBar(status);
        titlePage = findViewById(R.id.title_name);
        titlePage.setText(getResources().getString(R.string.all_photo));
        title = findViewById(R.id.title);
        rv = findViewById(R.id.rv);
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AllPhotoActivity.this.finish();
            }
        });
        int spanCount = 2; // 2 columns
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount);
        rv.setLayoutManager(gridLayoutManager);
        // A 6 dp gap between cells and a 12 dp edge margin, converted to pixels for the
        // decoration.
        int spacing = DisplayUtil.dip2px(this, 6);
        int edge = DisplayUtil.dip2px(this, 12);
        rv.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, edge, false));
        initData();
    }

    public void initData() {
      String path=  getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
       // Collects the images fileManager finds in the app-specific Pictures directory; these form
       // the new-added album.
       List<String> newAddList= app.fileManager.getImgListByDir(path);
        dirs = app.fileManager.mDirs;
        allPhoto = app.fileManager.allPhoto;
        if (allPhoto==null){
            allPhoto=new HashMap<>();
        }
        // The old entry is removed before it is re-added, so reopening the screen keeps a single
        // album. On a second visit, for example, the label is removed once and then added once.
        allPhoto.remove(getResources().getString(R.string.new_add_pic));
        dirs.remove(getResources().getString(R.string.new_add_pic));
        // The album appears only when it holds at least one image, and it is appended after all
        // other folders.
        if (newAddList.size()>0){
            dirs.add(getResources().getString(R.string.new_add_pic));
            allPhoto.put(getResources().getString(R.string.new_add_pic),newAddList);
        }
        Log.e("initData", dirs.size()+"----"+allPhoto.size());
        mAdapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_all_photo, dirs) {
            @Override
            protected void convert(BaseViewHolder baseViewHolder, String dir) {
                LinearLayout ll = baseViewHolder.getView(R.id.ll);
                ImageView pic = baseViewHolder.getView(R.id.pic);
                TextView picName = baseViewHolder.getView(R.id.pic_name);
                TextView picNum = baseViewHolder.getView(R.id.pic_num);

                RequestOptions options = new RequestOptions().transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(10))).
                        diskCacheStrategy(DiskCacheStrategy.ALL);
                // Empty albums get no Glide load, so only folders with images get a cover request.
                if (allPhoto.get(dir).size() > 0) {
                    File f = new File(allPhoto.get(dir).get(0));
                    Glide.with(getContext()).
                            load(f).
                            apply(options).
                            into(pic);
                }
                // dirs holds folder paths (and the new-added album's label); the name is shown.
                picName.setText(new File(dir).getName());
                // The count is followed by the unit string; for example, 12 images shows "12" plus
                // danwei_zhang.
                picNum.setText(allPhoto.get(dir).size() + getResources().getString(R.string.danwei_zhang));
                ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping an empty album does nothing.
                        if (allPhoto.get(dir).size() == 0) {
                            return;
                        }
                        Intent intent = new Intent(AllPhotoActivity.this, ChooseActivity.class);
                        // Passes the parent folder of the first image rather than the dir key; for
                        // the new-added album this is the Pictures directory path.
                        intent.putExtra("path", new File(allPhoto.get(dir).get(0)).getParentFile().getAbsolutePath());
                        // Type 0 marks a photo album; the video screen passes 1.
                        intent.putExtra("type", 0);
                        startActivity(intent);
                    }
                });
            }
        };
        rv.setAdapter(mAdapter);
    }
}
