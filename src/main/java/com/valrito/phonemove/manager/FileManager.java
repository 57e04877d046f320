/*
 * Reads the phone's images, videos, audio and contacts from Android content providers, and scores
 * how alike two images are from their grey-level histograms with OpenCV. getInstance builds one
 * shared object on its first call and keeps that call's Context and ContentResolver in static
 * fields, which every scan then uses. getImagesData, initVideoData and getPhone each reset their
 * own totals and replace their public lists, and group media by parent folder by listing those
 * folders on disk; callers read the fields after the matching scan returns. getMusics returns a
 * fresh list and stores nothing. glideBitmap adds decoded bitmaps to the list that getImagesData
 * created, so that scan must run first.
 */
package com.valrito.phonemove.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.valrito.phonemove.bean.ImgFolderBean;
import com.valrito.phonemove.bean.Music;
import com.valrito.phonemove.bean.PhoneDto;
import com.valrito.phonemove.bean.Video;
import com.valrito.phonemove.bean.VideoInfo;
import com.valrito.phonemove.utils.MediaFile;
import com.valrito.phonemove.utils.SizeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfInt;
import org.opencv.imgproc.Imgproc;

/**
 * Singleton that scans the media store and contacts, and keeps the results in public fields so
 * callers read them after a scan. Each scan method rebuilds its own lists and totals.
 */
public class FileManager {

    /**
     * Projection for the external video table; initVideoData looks every column up by name, so the
     * order of entries here does not matter to it.
     */
    private static final String[] sLocalVideoColumns = new String[]{"_id", "_data", MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DISPLAY_NAME, "title", "date_added", "date_modified",
            "mime_type", MediaStore.Video.Media.DURATION, MediaStore.Video.Media.ARTIST, MediaStore.Video.Media.ALBUM, "resolution", MediaStore.Video.Media.DESCRIPTION, "isprivate", "tags", "category",
            "language", MediaStore.Video.Media.LATITUDE, MediaStore.Video.Media.LONGITUDE, "datetaken", "mini_thumb_magic", "bucket_id", "bucket_display_name", "bookmark"};
    /**
     * Projection for the per-video thumbnail query in initVideoData, where "_data" is read as the
     * thumbnail's path.
     */
    private static final String[] sLocalVideoThumbnailColumns = new String[]{"_data", MediaStore.Video.Thumbnails.VIDEO_ID, "kind", MediaStore.Video.Thumbnails.WIDTH, MediaStore.Video.Thumbnails.HEIGHT};

    /**
     * Created once by getInstance under mLock; mContext and mContentResolver below come from the
     * first caller only.
     */
    private static FileManager mInstance;
    private static Object mLock = new Object();
    private static Context mContext;
    private static ContentResolver mContentResolver;
    /**
     * Keyed by a folder's absolute path; each value is the jpg, png, gif and jpeg files found in
     * that folder on disk, not only the rows the media store returned.
     */
    public HashMap<String, List<String>> allPhoto;
    /**
     * Same shape as allPhoto for video folders, with the files chosen by
     * MediaFile.isVideoFileType.
     */
    public HashMap<String, List<String>> allVideo;
    /**
     * Images whose path contains "Screenshots" anywhere, matched case-sensitively; their sizes are
     * summed in totalScreenSize.
     */
    public List<ImgFolderBean> picScreenshots;
    /**
     * Images that pass SizeUtils.getBigImg and end in one of the listed extensions; their sizes
     * are summed in totalBigPicSize.
     */
    public List<ImgFolderBean> bigPic;
    public List<Video> videos;
    /**
     * Filled later by glideBitmap callbacks; each getImagesData replaces it with an empty list.
     */
    public List<Bitmap> bitmaps;

    /**
     * 照片数量
     */
    public int totalPhotoNum = 0;
    /**
     * 照片大小
     */
    public long totalPhotoSize = 0;
    /**
     * 联系人大小
     */
    public long totalContactSize = 0;
    /**
     * 视频数量
     */
    public int totalVideoNum;
    /**
     * 视频大小
     */
    public long totalVideoSize;
    /**
     * 大图大小
     */
    public long totalBigPicSize;
    /**
     * 截屏大小
     */
    public long totalScreenSize;
    /**
     * Folder paths in the order getImagesData first met them; allPhoto is a HashMap and keeps no
     * order, so this list supplies it.
     */
    public List<String> mDirs;
    /**
     * The same for allVideo, filled by initVideoData.
     */
    public List<String> mVideoDirs;
    public List<PhoneDto> phoneDtos;
    public List<VideoInfo> mVideoInfos;
    private Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
    public static final String NAME = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;
    public static final String NUM = ContactsContract.CommonDataKinds.Phone.NUMBER;
    private Context context;


    /**
     * Double-checked creation: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each building one. Only the first
     * caller's context is stored; contexts passed later are ignored.
     */
    public static FileManager getInstance(Context context) {

        if (mInstance == null) {
            synchronized (mLock) {
                if (mInstance == null) {

                    mInstance = new FileManager();
                    mContext = context;
                    mContentResolver = context.getContentResolver();
                }
            }
        }
        return mInstance;
    }

    /**
     * 获取手机里面所有的音频文件
     */
    public List<Music> getMusics() {

        List<Music> list = new ArrayList<>();
        //定义一个cursor得到游标从sd卡生成数据
        Cursor cursor = null;
        try {
            // A null projection returns every column. If the query gives null, moveToNext throws,
            // the catch below takes it, and an empty list is returned.
            cursor = mContentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
            while (cursor.moveToNext()) {
                //得到所有的音乐

                String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                File file = new File(data);
                // Rows whose DATA path is not an existing regular file, for example one deleted
                // since it was indexed, are skipped.
                if (!file.isFile()) {
                    continue;
                }

                String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));

                String singer = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));

                int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                list.add(new Music(name, data, album, singer, size, duration));
            }
        } catch (Exception e) {
            // A failure part-way through stops the scan, but the rows already added are still
            // returned.
            e.printStackTrace();
        } finally {
            // Runs on both the normal and the failing path, so the cursor is closed either way.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 返回路径中倒数第二个"/"的位置
     */
    public static int lastSecond(String str){

        // Example: in "/a/b/c.jpg" the last "/" is at 4, and searching back from 3 finds 2, the
        // start of "/b". With one "/" or none the result is -1.
        return str.lastIndexOf("/", str.lastIndexOf("/") - 1);

    }

    /**
     * 利用ContentProvider扫描手机中的图片
     */
    public List<ImgFolderBean> getImagesData() {

        // Every total is reset here, so a second scan gives the same totals as the first.
        totalScreenSize = 0;
        totalPhotoNum = 0;
        totalPhotoSize = 0;
        totalBigPicSize = 0;
        //扫描图片
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver mContentResolver = mContext.getContentResolver();
        //只查询jpg和jpeg的图片
        Cursor mCursor = mContentResolver.query(mImageUri, null,
                MediaStore.Images.Media.MIME_TYPE + "= ? or " + MediaStore.Images.Media.MIME_TYPE + "= ?",
                new String[]{"image/jpg", "image/jpeg"}, MediaStore.Images.Media.DATE_MODIFIED);
        //扫描到imgFolderBeans中
        List<ImgFolderBean> imgFolderBeans = new ArrayList<>();
        picScreenshots = new ArrayList<>();
        mDirs = new ArrayList<>();
        bitmaps = new ArrayList<>();
        bigPic = new ArrayList<>();
        allPhoto = new HashMap<>();
        // Rows come sorted by DATE_MODIFIED ascending, so the returned list runs oldest first.
        while (mCursor.moveToNext()) {
            // Every row is counted here, including rows later found to have no parent folder.
            totalPhotoNum++;
            String name = mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
            //获取图片的路径
            String path = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

            long size = mCursor.getLong(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
            totalPhotoSize += size;

            ImgFolderBean imgFolderBean = new ImgFolderBean();
            imgFolderBean.setName(name);
            imgFolderBean.setDir(path);
            if (path.contains("Screenshots")) {
                totalScreenSize += size;
                picScreenshots.add(imgFolderBean);
            }
            // Big images must also pass an extension test on the text after the last dot, and it
            // is case-sensitive: "IMG.JPG" yields "JPG" and is not added. With no dot, lastIndexOf
            // gives -1 and the whole path is compared.
            if (SizeUtils.getBigImg(size)) {
                int i = path.lastIndexOf(".");
                String s = path.substring(i + 1);
                if (s.equals("jpg") || s.equals("png") || s.equals("gif") || s.equals("jpeg")) {
                    totalBigPicSize += size;
                    bigPic.add(imgFolderBean);
                }

            }
            // Added before the parent check below, so the returned list holds every scanned row.
            imgFolderBeans.add(imgFolderBean);

            File parentFile = new File(path).getParentFile();

            if (parentFile == null) {
                continue;
            }
            //获取父文件夹路径
            String absolutePath = parentFile.getAbsolutePath();
            Log.e("GetImagesPath", "" + absolutePath);
            // Folders are keyed by their absolute path, so two folders with the same name in
            // different places are listed apart; the album page shows the folder's name.
            //mDirs存储已经放入allPhoto中的图片文件夹的路径
            //利用一个HashMap来对图片进行分类
            if (mDirs.contains(absolutePath)) {
                continue;
            } else {
                allPhoto.put(absolutePath, getImgListByDir(absolutePath));
                mDirs.add(absolutePath);

            }
        }
        // Closed only after the loop ends normally; an exception inside the loop leaves it open.
        mCursor.close();

        return imgFolderBeans;
    }


    /**
     * 根据文件夹的绝对路径获取该目录下面的图片路径
     */
    public List<String> getImgListByDir(String dirPath) {

        List<String> imgs = new ArrayList<>();
        File rootFile = new File(dirPath);
        // A missing folder gives an empty list rather than null, so the values put into allPhoto
        // are never null.
        if (!rootFile.exists()) {
            return imgs;
        }
        File[] files = rootFile.listFiles();

        // listFiles returns null when the path is not a directory or cannot be read.
        if (files == null) {
            return imgs;
        }
        // Only direct children are checked; subfolders are not walked, and listFiles gives no
        // fixed order.
        for (File file : files) {
            String path = file.getAbsolutePath();
            int i = path.lastIndexOf(".");
            String s = path.substring(i + 1);

            if (s.equals("jpg") || s.equals("png") || s.equals("gif") || s.equals("jpeg")) {
                imgs.add(path);
            }

        }
        return imgs;
    }


    /**
     *  遍历视频文件夹，获取存储文件的list
     */
    public List<String> getVideoListByDir(String dirPath) {
        List<String> imgs = new ArrayList<>();

        // Null or empty paths return an empty list before any File is built.
        if (TextUtils.isEmpty(dirPath)) {
            return new ArrayList<>();
        }

        File rootFile = new File(dirPath);
        if (!rootFile.exists()) {
            Log.e("ADADASDA", "1");
            return imgs;
        }
        File[] files = rootFile.listFiles();
        if (files == null) {
            Log.e("ADADASDA", "2");
            return imgs;
        }
        for (File file : files) {
            String path = file.getAbsolutePath();
            // Which names count as video is decided entirely by MediaFile.isVideoFileType.
            if (MediaFile.isVideoFileType(path)) {
                imgs.add(path);
            }

        }

        return imgs;
    }

    /**
     * 得到通讯录联系人
     */
    public List<PhoneDto> getPhone() {

        // The Phone data table has one row per number, so a contact with two numbers yields two
        // PhoneDto entries and is counted twice in the size.
        phoneDtos = new ArrayList<>();
        totalContactSize = 0;
        Cursor cursor = mContext.getContentResolver().query(
                phoneUri, new String[]{NUM, NAME}, null, null, null);
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String phoneNumber = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            // totalContactSize and phoneDtos are rebuilt on every call.
            int size = SizeUtils.contact(name + phoneNumber);

            // The size comes from name + phoneNumber; Java string concatenation turns a null part
            // into the text "null", so a row with no name still adds to the total.
            totalContactSize += size;
            PhoneDto phoneDto = new PhoneDto(name, phoneNumber);
            phoneDtos.add(phoneDto);
        }
        cursor.close();
        return phoneDtos;
    }


    /**
     * 视频初始化数据封装到Map集合里面
     */
    public void initVideoData() {

        mVideoInfos = new ArrayList<>();
        totalVideoNum = 0;
        totalVideoSize = 0;
        // No selection or sort order, so every external video arrives in the provider's order.
        Cursor localVideoCursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, sLocalVideoColumns, null, null, null);

        allVideo = new HashMap<>();
        mVideoDirs = new ArrayList<>();
        // A null cursor leaves both lists empty and both totals at zero.
        if (localVideoCursor != null) {
            if (localVideoCursor.moveToFirst()) {
                do {
                    VideoInfo itemInfo = new VideoInfo();

                    int columnId = localVideoCursor.getColumnIndex(MediaStore.Video.Media._ID);
                    int id = localVideoCursor.getInt(columnId);

                    int columnData = localVideoCursor.getColumnIndex(MediaStore.Video.Media.DATA);
                    String strData = localVideoCursor.getString(columnData);

                    int columnSize = localVideoCursor.getColumnIndex(MediaStore.Video.Media.SIZE);
                    long mSize = localVideoCursor.getLong(columnSize);
                    // These totals count every row, as mVideoInfos lists every row.
                    totalVideoSize += mSize;
                    totalVideoNum += 1;

                    int columnDisplayName = localVideoCursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
                    String strDisplayName = localVideoCursor.getString(columnDisplayName);

                    int columnTitle = localVideoCursor.getColumnIndex("title");
                    String strTitle = localVideoCursor.getString(columnTitle);

                    int columnDateAdded = localVideoCursor.getColumnIndex("date_added");
                    long strDateAdded = localVideoCursor.getLong(columnDateAdded);

                    int columnDateModified = localVideoCursor.getColumnIndex("date_modified");
                    long strDateModified = localVideoCursor.getLong(columnDateModified);

                    int columnMimeType = localVideoCursor.getColumnIndex("mime_type");
                    String strMimeType = localVideoCursor.getString(columnMimeType);

                    int columnDuration = localVideoCursor.getColumnIndex(MediaStore.Video.Media.DURATION);
                    long strDuration = localVideoCursor.getLong(columnDuration);

                    int columnArtist = localVideoCursor.getColumnIndex(MediaStore.Video.Media.ARTIST);
                    String strArtist = localVideoCursor.getString(columnArtist);

                    int columnAlbum = localVideoCursor.getColumnIndex(MediaStore.Video.Media.ALBUM);
                    String strAlbum = localVideoCursor.getString(columnAlbum);

                    int columnResolution = localVideoCursor.getColumnIndex("resolution");
                    String strResolution = localVideoCursor.getString(columnResolution);

                    int columnDescription = localVideoCursor.getColumnIndex(MediaStore.Video.Media.DESCRIPTION);
                    String strDescription = localVideoCursor.getString(columnDescription);

                    int columnIsprivate = localVideoCursor.getColumnIndex("isprivate");
                    int nIsprivate = localVideoCursor.getInt(columnIsprivate);

                    int columnTags = localVideoCursor.getColumnIndex("tags");
                    String strTags = localVideoCursor.getString(columnTags);

                    int columnCategory = localVideoCursor.getColumnIndex("category");
                    String strCategory = localVideoCursor.getString(columnCategory);

                    int columnLatitude = localVideoCursor.getColumnIndex(MediaStore.Video.Media.LATITUDE);
                    double dLatitude = localVideoCursor.getDouble(columnLatitude);

                    int columnLongitude = localVideoCursor.getColumnIndex(MediaStore.Video.Media.LONGITUDE);
                    double dLongitude = localVideoCursor.getDouble(columnLongitude);

                    int columnDatetaken = localVideoCursor.getColumnIndex("datetaken");
                    int nDatetaken = localVideoCursor.getInt(columnDatetaken);

                    int columnMiniThumbMagic = localVideoCursor.getColumnIndex("mini_thumb_magic");
                    int nMiniThumbMagic = localVideoCursor.getInt(columnMiniThumbMagic);

                    int columnBucketId = localVideoCursor.getColumnIndex("bucket_id");
                    String nBucketId = localVideoCursor.getString(columnBucketId);

                    int columnBucketDisplayName = localVideoCursor.getColumnIndex("bucket_display_name");
                    String nBucketDisplayName = localVideoCursor.getString(columnBucketDisplayName);

                    int columnBookmark = localVideoCursor.getColumnIndex("bookmark");
                    int nBookmark = localVideoCursor.getInt(columnBookmark);


                    // One thumbnail query per video, matched on VIDEO_ID. When several thumbnail
                    // rows match, each overwrites the last, so itemInfo keeps the final row's
                    // path, kind, width and height; with none, those fields keep VideoInfo's
                    // defaults.
                    Cursor thumbCursor = mContext.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, sLocalVideoThumbnailColumns, MediaStore.Video.Thumbnails.VIDEO_ID + "=" + id, null, null); //查询数据库
                    if (thumbCursor != null) {
                        if (thumbCursor.moveToFirst()) {
                            do {
                                String strThumbData = thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
                                int kind = thumbCursor.getInt(thumbCursor.getColumnIndex("kind"));
                                long width = thumbCursor.getLong(thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.WIDTH));
                                long height = thumbCursor.getLong(thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.HEIGHT));
                                itemInfo.setThumbnailData(strThumbData);
                                itemInfo.setKind(kind);
                                itemInfo.setWidth(width);
                                itemInfo.setHeight(height);
                            } while (thumbCursor.moveToNext());
                        }
                        thumbCursor.close();
                    }

                    // Besides the thumbnail fields set above, itemInfo is given the row's id and
                    // file path here.
                    itemInfo.setId(id);
                    itemInfo.setData(strData);
                    File parentFile = new File(strData).getParentFile();

                    if (parentFile != null) {
                        //获取父文件夹路径
                        String absolutePath = parentFile.getAbsolutePath();
                        Log.e("GetImagesPath", "" + absolutePath);
                        //mVideoDirs存储已经放入allVideo中的视频文件夹的路径
                        //利用一个HashMap来对视频进行分类；同一文件夹的其余视频照样加入mVideoInfos
                        if (!mVideoDirs.contains(absolutePath)) {

                            // The folder's files are listed from disk, keyed by folder path as in
                            // getImagesData.
                            allVideo.put(absolutePath, getVideoListByDir(absolutePath));
                            mVideoDirs.add(absolutePath);

                        }
                    }


                    Log.e("thumbnailData", "" + strData);


                    // Added whether or not its folder was new, so mVideoInfos has one entry per
                    // row.
                    mVideoInfos.add(itemInfo);

                } while (localVideoCursor.moveToNext());
            }
            localVideoCursor.close();
        }


    }

    /**
     * @param dst1 比较的图片1
     * @param dst2 比较的图片2
     * @return 相似度
     */
    public double compare(Bitmap dst1, Bitmap dst2) {
        // bitmapToMat writes four-channel RGBA Mats, which is why the grey conversion below uses
        // COLOR_RGBA2GRAY.
        Mat mat1 = new Mat();
        Mat mat2 = new Mat();
        Mat hist1 = new Mat();
        Mat hist2 = new Mat();


        Utils.bitmapToMat(dst1, mat1);
        Utils.bitmapToMat(dst2, mat2);

        // Both RGBA bitmaps become single-channel grey images, then 256-bin grey histograms, so
        // images of any size can be compared.
        Imgproc.cvtColor(mat1, mat1, Imgproc.COLOR_RGBA2GRAY);
        Imgproc.cvtColor(mat2, mat2, Imgproc.COLOR_RGBA2GRAY);
        // Channel 0, no mask (an empty Mat), 256 bins over the range 0 to 256: one bin per grey
        // level, holding that level's pixel count.
        Imgproc.calcHist(Collections.singletonList(mat1), new MatOfInt(0), new Mat(), hist1, new MatOfInt(256), new MatOfFloat(0, 256));
        Imgproc.calcHist(Collections.singletonList(mat2), new MatOfInt(0), new Mat(), hist2, new MatOfInt(256), new MatOfFloat(0, 256));

        return compareHist(hist1, hist2);
    }

    /**
     * 调用OpenCV的API比较两幅图的直方图，获取相似度
     *
     * @param hist1 图片实例1
     * @param hist2 图片实例2
     * @return 相似度
     */
    public double compareHist(Mat hist1, Mat hist2) {

        // Both histograms are converted in place to CV_32F, the float type compareHist works on.
        hist1.convertTo(hist1, CvType.CV_32F);
        hist2.convertTo(hist2, CvType.CV_32F);
        // CV_COMP_CORREL gives the correlation of the two histograms: 1 for the same shape, near 0
        // for unrelated ones, down to -1. A constant factor does not change it, so histograms
        // whose every count is doubled still score 1.
        double result = Imgproc.compareHist(hist1, hist2, Imgproc.CV_COMP_CORREL);

        Log.e("相似度", "相似度 ： " + "  ==" + result);

        return result;
    }

    /**
     * Decoding is asynchronous: bitmaps has not changed when this returns, and the callback adds
     * to it later. bitmaps is created by getImagesData, which must run first; a rescan replaces
     * the list, so loads still pending land in the new one.
     */
    public void glideBitmap(String path) {
        Glide.with(mContext).asBitmap().load(new File(path)).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                Log.e("onResourceReady", "" + resource);
                // Glide calls onResourceReady on the main thread, so adds from several loads do
                // not run at the same time.
                bitmaps.add(resource);
            }
        });
    }


}
