/*
 * Shows a three-column grid of image or video file paths, chosen by the intent extras, and lets
 * the user pick items one at a time or all at once. In normal mode the picked paths go to
 * SendActivity; in clean mode they are deleted. Check state is kept in hashMap, keyed by grid
 * position as a string, while mPaths holds the picked paths; both must stay in step with
 * filePaths, the list the adapter shows. For types 3 and 4 the list is filled later by
 * ImageCompareManager or ImageClarityManager callbacks, which call addData; addData posts adapter
 * setup through runOnUiThread. Deletion runs through the runnable: removeFotoUpdateFile for each
 * picked path, which calls deleteImageOrFile, and then a delayed refresh, scheduled at the last
 * path, that prunes filePaths.
 */
package com.valrito.phonemove.ui.activity;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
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
import com.github.ybq.android.spinkit.SpinKitView;
import com.valrito.phonemove.R;
import com.valrito.phonemove.base.BaseActivity;
import com.valrito.phonemove.bean.ImgFolderBean;
import com.valrito.phonemove.manager.imageclarity.ImageClarityManager;
import com.valrito.phonemove.manager.imagecompare.ImageCompareManager;
import com.valrito.phonemove.manager.imagecompare.ProgressCallback;
import com.valrito.phonemove.utils.DisplayUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChooseActivity extends BaseActivity {

    private String path;
    /**
     * Type 0 loads images, 3 loads similar-image groups and 4 loads clarity results; any other
     * value takes the video branch of initData, and convert adds the video badge only for 1.
     */
    private int type;
    private RecyclerView rv;
    private List<String> sendData;
    private View view;
    private ImageView title_icon;
    private BaseQuickAdapter mAdapter;
    private TextView nowMove;
    /**
     * Picked paths in the order they were picked; initView creates it as an ArrayList, which the
     * cast in the send click relies on.
     */
    private List<String> mPaths;
    private LinearLayout actionBottom;
    private RelativeLayout elTop;
    private AppCompatCheckBox compatCheckBox;
    private TextView title_name;
    private TextView tv_contact_num;
    private SpinKitView spinKitView;
    /**
     * The list the grid shows; the adapter is built over this same reference, and initData or
     * initXsData swap in a new list on each load.
     */
    private List<String> filePaths;
    /**
     * Defaults to -1; with type 0, 1 selects the large-picture list and 2 the screenshot list; in
     * the video branch, 3 gathers videos from every video directory.
     */
    private int fromType;
    private boolean isclean;
    /**
     * Created when the activity is constructed, so it is bound to the main thread and the runnable
     * posted to it runs there.
     */
    private Handler handler = new Handler();

    /**
     * Setting isrefresh first makes any later addData reset flags without building a new adapter.
     * The index is passed on so removeFotoUpdateFile can tell the last path; mPaths keeps its size
     * during the loop because it is cleared only in the delayed refresh.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            isrefresh = true;
            for (int i = 0; i < mPaths.size(); i++) {
                removeFotoUpdateFile(mPaths.get(i), i);
                Uri data = Uri.fromFile(new File(mPaths.get(i)));
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
                // The toast is shown once, on the last path; with nothing picked the loop body
                // never runs and no toast appears.
                if (i == mPaths.size() - 1) {
                    Toast.makeText(ChooseActivity.this, getResources().getString(R.string.clean_finish), Toast.LENGTH_SHORT).show();
                }
            }


        }
    };

    private TextView tv_dissmiss;
    /**
     * Every position the grid binds needs an entry, because convert unboxes the value directly;
     * addData fills 0 to size−1 with false before the adapter is set.
     */
    private HashMap<String, Boolean> hashMap = new HashMap<>();
    private TextView tvProgress;
    /**
     * Once true, it stays true for the life of the activity, so addData never again replaces
     * mAdapter.
     */
    private boolean isrefresh;

    @Override
    public int loadLayout() {
        return R.layout.activity_choose_pic_video;
    }


    /**
     * Reads the extras, finds the views, then loads the data; recive must run after title_name is
     * found, because it sets that view's text and listener.
     */
    @Override
    public void initView() {
        mPaths = new ArrayList<>();
        path = getIntent().getStringExtra("path");
        type = getIntent().getIntExtra("type", -1);
        fromType = getIntent().getIntExtra("fromtype", -1);
        isclean = getIntent().getBooleanExtra("isclean", false);
        title_name = findViewById(R.id.title_name);
        title_icon = findViewById(R.id.title_icon);
        rv = findViewById(R.id.lv_main_list);
        view = findViewById(R.id.status);
        compatCheckBox = findViewById(R.id.check_all);
        actionBottom = findViewById(R.id.action_bottom);
        tv_contact_num = findViewById(R.id.tv_contact_num);
        spinKitView = findViewById(R.id.spin_kit);
        elTop = findViewById(R.id.rl_top);
        elTop.setVisibility(View.GONE);
        tv_dissmiss = findViewById(R.id.tv_dissmiss);
        recive();
        nowMove = findViewById(R.id.now_move);
        tvProgress = findViewById(R.id.tv_progress);
        if (isclean) {
            nowMove.setText(getResources().getString(R.string.now_clean));
            // Replaces the "发送" text that recive set, so in clean mode the title comes from the
            // extra.
            title_name.setText(getIntent().getStringExtra("title"));
            // This runs after recive registered its click listener, which made the view clickable,
            // so in clean mode it turns the send/receive toggle off.
            title_name.setClickable(false);
        } else {
            nowMove.setText(getResources().getString(R.string.now_move));
            title_icon.setVisibility(View.VISIBLE);
        }
        nowMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isclean) {
                    handler.post(runnable);
                } else {
                    Intent intent = new Intent(ChooseActivity.this, SendActivity.class);
                    // Works only because mPaths was created as an ArrayList in initView.
                    intent.putStringArrayListExtra("pic", (ArrayList<String>) mPaths);
                    intent.putExtra("from", "图片视频");
                    startActivity(intent);
                }


            }
        });

        tv_dissmiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing resets every checkmark and the selection with them.
                for (int i = 0; i < filePaths.size(); i++) {
                    hashMap.put(i + "", false);
                }
                mPaths.clear();
                actionBottom.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
            }
        });


        setStatusBar(view);
        // Three columns, matching the position > 2 test in the decoration below.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        rv.setLayoutManager(gridLayoutManager);
        rv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int childAdapterPosition = parent.getChildAdapterPosition(view);
                // Left and right padding is the same in every column, and only rows after the
                // first, positions 3 and up in this three-column grid, get a top gap.
                outRect.left = DisplayUtil.dip2px(ChooseActivity.this, 5);
                outRect.right = DisplayUtil.dip2px(ChooseActivity.this, 5);
                if (childAdapterPosition > 2) {
                    outRect.top = DisplayUtil.dip2px(ChooseActivity.this, 10);
                }

            }
        });
        initData();
        compatCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click has already flipped the box, so isChecked is the new state. Checking
                // all rebuilds mPaths from filePaths in order; for example, 5 files give keys "0"
                // to "4" all true and 5 paths, with no duplicates from earlier picks.
                if (compatCheckBox.isChecked()) {
                    compatCheckBox.setChecked(true);
                    mPaths.clear();
                    for (int i = 0; i < filePaths.size(); i++) {
                        hashMap.put(i + "", true);
                        mPaths.add(filePaths.get(i));
                    }
                } else {
                    compatCheckBox.setChecked(false);
                    mPaths.clear();
                    // The map is cleared before it is refilled, so only the current positions
                    // remain, all set to false.
                    hashMap.clear();
                    for (int i = 0; i < filePaths.size(); i++) {
                        hashMap.put(i + "", false);
                    }
                }
                mAdapter.notifyDataSetChanged();
                if (mPaths.size() == 0) {
                    actionBottom.setVisibility(View.GONE);
                } else {
                    actionBottom.setVisibility(View.VISIBLE);
                }

            }
        });
    }


    /**
     * Fills filePaths according to type and builds the adapter through addData. For type 0 and
     * videos this happens right away; for types 3 and 4 it happens when the manager's callback
     * fires.
     */
    public void initData() {
        app.fileManager.getImagesData();

        // Old contents are emptied before filePaths is reassigned below.
        if (mAdapter != null) {
            mAdapter.getData().clear();
        }
        if (filePaths != null) {
            filePaths.clear();
        }
        if (type == 0) {
            if (fromType != -1) {
                List<ImgFolderBean> picScreenshots = null;
                // Each bean's dir value is taken as a grid entry.
                switch (fromType) {
                    case 1:
                        picScreenshots = app.fileManager.bigPic;
                        break;
                    case 2:
                        picScreenshots = app.fileManager.picScreenshots;
                        break;
                }
                filePaths = new ArrayList<>();
                for (ImgFolderBean bean : picScreenshots) {
                    filePaths.add(bean.getDir());
                }
            } else {
                filePaths = app.fileManager.getImgListByDir(path);
            }
            tv_contact_num.setText(getResources().getString(R.string.total) + filePaths.size() + getResources().getString(R.string.tupian));
            addData();

        } else if (type == 3) {
            //相似
            initXsData(type);
            // initXsData returns before results arrive, so the spinner and percent text stay up
            // until the callback's addData hides the spinner and onFinished hides the text.
            spinKitView.setVisibility(View.VISIBLE);
            tvProgress.setVisibility(View.VISIBLE);
        } else if (type == 4) {
            //模糊
            initXsData(type);
            spinKitView.setVisibility(View.VISIBLE);
            tvProgress.setVisibility(View.VISIBLE);

        } else {

            // For each video directory key, the parent folder of its first video is listed again
            // through getVideoListByDir. For example, dirs X and Y with 3 and 2 videos give 5
            // paths, X's first.
            if (fromType == 3) {
                List<String> mVideoDirs = app.fileManager.mVideoDirs;
                HashMap<String, List<String>> allVideo = app.fileManager.allVideo;
                filePaths = new ArrayList<>();
                for (String s : mVideoDirs) {
                    String absolutePath = new File(allVideo.get(s).get(0)).getParentFile().getAbsolutePath();
                    List<String> videoListByDir = app.fileManager.getVideoListByDir(absolutePath);
                    filePaths.addAll(videoListByDir);
                }
            } else {
                Log.e("ADADASDA", "-----" + path);
                filePaths = app.fileManager.getVideoListByDir(path);
            }
            tv_contact_num.setText(getResources().getString(R.string.total) + filePaths.size() + getResources().getString(R.string.video));

            addData();
        }

    }

    public void recive() {
        TextView tv_recive = findViewById(R.id.tv_recive);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title_name.setText("发送");
        title_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_recive.getVisibility() == View.VISIBLE) {
                    tv_recive.setVisibility(View.GONE);
                } else {
                    tv_recive.setVisibility(View.VISIBLE);
                }

            }
        });
        tv_recive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChooseActivity.this, ReciveActivity.class);

                startActivity(intent);
            }
        });
    }

    /**
     * A new filePaths list is made before the manager starts, so the callbacks append to a fresh
     * list. For type 3, each map key comes first, followed by its set; a group A with similar B
     * and C gives A, B, C in a row.
     */
    public void initXsData(int type) {
        List<ImgFolderBean> imgFolderBeans = app.imgFolderBeans;
        this.filePaths = new ArrayList<>();
        if (type == 3) {
            ImageCompareManager.INSTANCE.init(imgFolderBeans, map -> {
                for (Map.Entry<String, Set<String>> entry : map.entrySet()) {
                    String key = entry.getKey();
                    Set<String> value = entry.getValue();
                    this.filePaths.add(key);
                    for (String s : value) {
                        this.filePaths.add(s);
                        Log.e("XsAndMhPicActivity", "---:-----\n" + s);
                    }

                }
                addData();
            }, new ProgressCallback() {
                @Override
                public void onProgressUpdate(int total, int current) {
                    // For example, current 3 of total 8 gives 0.375, formatted as "37.50%". The
                    // "#.00" pattern drops a leading zero, so 1 of 200 prints ".50%".
                    float progress = current * 1f / total;
                    DecimalFormat decimalFormat = new DecimalFormat("#.00");
                    String s = decimalFormat.format((progress * 100));
                    tvProgress.setText(s + "%");

                    Log.d("XsAndMhPicActivity", "progress:" + progress);
                }

                @Override
                public void onFinished() {
                    tvProgress.setVisibility(View.GONE);
                    Log.d("XsAndMhPicActivity", "progress finish");
                }
            });
        } else {
            ImageClarityManager.INSTANCE.init(imgFolderBeans, result -> {
                for (int i = 0; i < result.size(); i++) {

                    this.filePaths.add(result.get(i));

                }
                addData();
            }, new ProgressCallback() {
                @Override
                public void onProgressUpdate(int total, int current) {
                    float progress = current * 1f / total;
                    DecimalFormat decimalFormat = new DecimalFormat("#.00");
                    String s = decimalFormat.format((progress * 100));
                    tvProgress.setText(s + "%");
                    Log.d("XsAndMhPicActivity", "progress:" + progress);
                }

                @Override
                public void onFinished() {
                    tvProgress.setVisibility(View.GONE);
                    Log.d("XsAndMhPicActivity", "progress finish");
                }
            });
        }

    }

    /**
     * Resets every position to unchecked first. After a clean run, isrefresh makes it stop there,
     * and the delete refresh reuses the existing adapter through setNewInstance.
     */
    public void addData() {
        for (int i = 0; i < filePaths.size(); i++) {
            hashMap.put(i + "", false);
        }
        if (isrefresh) {
            return;
        }
        // Each thumbnail is center-cropped and then given 18-pixel rounded corners; both source
        // and transformed images are disk-cached.
        RequestOptions requestOptions = new RequestOptions()
                .transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(18)))
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        // The adapter is built over filePaths itself, so later removals from that list change
        // what the grid shows once setNewInstance or notifyDataSetChanged runs.
        mAdapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_choose_photo_video, filePaths) {
            @Override
            protected void convert(@NonNull BaseViewHolder helper, String item) {
                ImageView iv = helper.getView(R.id.iv);
                ImageView video_icon = helper.getView(R.id.video_icon);
                CheckBox check = helper.getView(R.id.check);
                // Reads the flag by the holder's current layout position, the same key the click
                // handler writes.
                check.setChecked(hashMap.get(helper.getLayoutPosition() + ""));
                check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // As with select-all, the click has already toggled the box. Checking
                        // appends the item; unchecking removes one occurrence of it.
                        if (check.isChecked()) {
                            check.setChecked(true);
                            hashMap.put(helper.getLayoutPosition() + "", true);
                            mPaths.add(item);
                        } else {
                            check.setChecked(false);
                            hashMap.put(helper.getLayoutPosition() + "", false);
                            mPaths.remove(item);
                        }
                        // Any single toggle clears select-all, even when every item ends up
                        // checked.
                        if (compatCheckBox.isChecked()) {

                            compatCheckBox.setChecked(false);
                        }
                        if (mPaths.size() == 0) {
                            actionBottom.setVisibility(View.GONE);
                        } else {
                            actionBottom.setVisibility(View.VISIBLE);
                        }
                    }
                });
                File image = new File(item);

                // Type 1 loads through a file Uri and shows the video badge; every other type
                // loads the File directly, with no badge.
                if (type == 1) {
                    video_icon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_vodio_fasong));
                    Uri uri = Uri.fromFile(image);
                    Glide.with(getContext())
                            .load(uri)
                            .apply(requestOptions)
                            .into(iv);

                } else {
                    Glide.with(getContext())
                            .load(image).apply(requestOptions)
                            .into(iv);

                }
            }
        };
        // addData can be reached from the manager callbacks, so view changes go through the UI
        // thread. The count text for types 3 and 4 is set only here, because initData does not set
        // it for them.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                spinKitView.setVisibility(View.GONE);

                elTop.setVisibility(View.VISIBLE);
                if (type == 3 || type == 4) {
                    tv_contact_num.setText(getResources().getString(R.string.total) + filePaths.size() + getResources().getString(R.string.tupian));
                }
                rv.setAdapter(mAdapter);
            }
        });


    }

    /**
     * position is the index into mPaths; only a regular file that exists is deleted through
     * deleteImageOrFile, an empty directory is removed, and anything else is only logged.
     */
    public void removeFotoUpdateFile(final String filePath, int position) {

        if (TextUtils.isEmpty(filePath)) return;
        try {
            final File fileurl = new File(filePath);
            if (fileurl.isFile() && fileurl.exists()) {
                deleteImageOrFile(filePath);


                // The list refresh is scheduled while handling the last selected path; it removes
                // every selected path from filePaths and then clears the selection.
                if (position == mPaths.size() - 1) {
                    // This runs only if the last picked path is an existing file; if it is missing
                    // or a directory, the list is not refreshed. The one-second delay runs on the
                    // main thread. For example, filePaths a, b, c, d with b and d picked becomes
                    // a, c, and positions "0" and "1" are reset to false.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Log.d("删除", "成功");
                            Iterator<String> it = filePaths.iterator();
                            while (it.hasNext()) {
                                String value = it.next();
                                if (mPaths.contains(value)) {
                                    it.remove();

                                }
                            }
                            mPaths.clear();
                            for (int i = 0; i < filePaths.size(); i++) {
                                hashMap.put(i + "", false);
                            }
                            Toast.makeText(ChooseActivity.this, "成功", Toast.LENGTH_SHORT).show();
                            // The same list reference is handed back to the adapter after the
                            // pruning above.
                            mAdapter.setNewInstance(filePaths);

                            tv_contact_num.setText(getResources().getString(R.string.total) + filePaths.size() + getResources().getString(R.string.tupian));

                            mAdapter.notifyDataSetChanged();
                            actionBottom.setVisibility(View.GONE);
                        }
                    }, 1000);
                }
            } else if (fileurl.isDirectory()) {
                File[] files = fileurl.listFiles();
                if (files == null || files.length == 0) {
                    fileurl.delete();
                }
            } else {
                Log.d("删除", filePath + "no exists:" + fileurl.exists());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Looks up the image row whose DATA column equals the path and deletes it; if no image row
     * matches, it tries the video table the same way. It then broadcasts a media scan for the path
     * in either case.
     */
    private void deleteImage(String path) {
        ContentResolver resolver = getContentResolver();
        //删除图片
        Cursor cursor = MediaStore.Images.Media.query(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?",
                new String[]{path}, null);
        if (cursor.moveToFirst()) {
            long id = cursor.getLong(0);

            Uri contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);

            getContentResolver().delete(contentUri, null, null);

        } else {
            //删除视频
            Cursor videoCursor = MediaStore.Images.Media.query(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Media._ID}, MediaStore.Images.Media.DATA + "=?",
                    new String[]{path}, null);

            if (videoCursor.moveToFirst()) {
                long id = videoCursor.getLong(0);

                Uri contentUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);

                getContentResolver().delete(contentUri, null, null);

            }
        }
        //扫描删除的文件
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

        intent.setData(Uri.fromFile(new File(path)));

        sendBroadcast(intent);

    }

    /**
     * Only the image table is searched; when no image row matches, as with videos, the file is
     * deleted directly through File.delete. The cursor is closed on both paths.
     */
    private void deleteImageOrFile(String filePath) {
        ContentResolver resolver = getContentResolver();
        //删除图片
        Cursor cursor = MediaStore.Images.Media.query(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?",
                new String[]{filePath}, null);


        if (cursor.moveToFirst()) {

            long id = cursor.getLong(0);

            Uri contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);

            getContentResolver().delete(contentUri, null, null);

        } else {
            File file = new File(filePath);
            file.delete();
        }
        cursor.close();
    }
}
