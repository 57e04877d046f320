/*
 * Drives the clean tab of MainActivity in Robolectric. Each test seeds media through TestDevice,
 * opens the main screen, taps ll_qingli, then binds tab rows straight from the adapter and taps
 * them to read the intent they start. Unlocked rows open ChooseActivity; locked ones show a notice
 * whose agree button starts AdNoticeUI. The similar and blurry tests wait for ChooseActivity's
 * grid with a bounded poll. Static image-manager state is wiped before each test, so results and
 * hash caches from one test cannot leak into the next.
 */
package com.valrito.phonemove;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.valrito.phonemove.MainFlowTest.click;
import static com.valrito.phonemove.MainFlowTest.idle;
import static com.valrito.phonemove.MainFlowTest.open;
import static com.valrito.phonemove.MainFlowTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valrito.phonemove.app.MyApp;
import com.valrito.phonemove.manager.imageclarity.ImageClarityManager;
import com.valrito.phonemove.manager.imagecompare.ImageCompareManager;
import com.valrito.phonemove.ui.activity.AdNoticeUI;
import com.valrito.phonemove.ui.activity.ChooseActivity;
import com.valrito.phonemove.ui.activity.MainActivity;
import com.valrito.phonemove.ui.fragment.CleanFragment;
import com.valrito.phonemove.utils.DataUtil;
import com.valrito.phonemove.utils.SizeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** The 清理 tab: its five rows, the clean mode of ChooseActivity, the ad unlock, similar and blurry photos. */
@RunWith(RobolectricTestRunner.class)
public class CleanTabTest {
    /**
     * Held as MyApp so tests can reach fileManager, including its compare method.
     */
    MyApp app;

    @Before
    public void setUp() throws Exception {
        app = (MyApp) RuntimeEnvironment.getApplication();
        TestDevice.install();
        TestDevice.resetFileManager(app);
        // Granted up front because the main screen scans media only with both storage permissions,
        // as MainFlowTest.mainScansPhotosAndVideosOnlyWithStorage checks.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // The image managers are process-wide objects: each test starts with no results and no cache file.
        for (Class<?> manager : new Class<?>[]{ImageCompareManager.class, ImageClarityManager.class}) {
            // Fields are read with get(null), which works only for static fields. A Map value is
            // emptied and a File value deleted; any other value is left alone.
            for (Field field : manager.getDeclaredFields()) {
                field.setAccessible(true);
                Object value = field.get(null);
                if (value instanceof Map) {
                    ((Map<?, ?>) value).clear();
                } else if (value instanceof File) {
                    ((File) value).delete();
                }
            }
        }
    }

    /**
     * Advances the main looper clock by one second and runs everything due by then, so delayed
     * posts execute; idle alone runs only work that is already due.
     */
    static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Returns a freshly created main screen already switched to the clean tab. tap, row and notice
     * all work on this instance.
     */
    static MainActivity cleanTab() {
        MainActivity main = open(MainActivity.class, new Intent());
        click(main, R.id.ll_qingli);
        return main;
    }

    /** Row {@code i} of the tab, bound by its adapter. */
    @SuppressWarnings("unchecked")
    static View row(MainActivity main, int i) {
        RecyclerView list = main.findViewById(R.id.rl_clean);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // Creating and binding through the adapter gives a fresh, detached view for any index,
        // whether or not the list has laid that row out.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    static String shown(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The click runs on this detached, freshly bound view. The result is the next started intent,
     * or null when the tap only opened a dialog, which notice relies on.
     */
    static Intent tap(MainActivity main, int i) {
        row(main, i).performClick();
        idle();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * The backing list of the chooser's BaseQuickAdapter. The tests compare it with lists of
     * absolute paths, so its items are path strings.
     */
    static List<?> grid(Activity screen) {
        return ((BaseQuickAdapter<?, ?>) ((RecyclerView) screen.findViewById(R.id.lv_main_list)).getAdapter()).getData();
    }

    /**
     * Builds the count label as total text, then the number, then the picture suffix. For example,
     * count(3) is what three screenshots should show.
     */
    String count(int n) {
        return app.getString(R.string.total) + n + app.getString(R.string.tupian);
    }

    /** A detailed 128x128 photo: kind 0 tiles, 1 stepped blocks, 2 fine grain, 3 a smooth wash. */
    static Bitmap photo(int kind, int noise) {
        Bitmap bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
        Random random = new Random(noise + kind * 31);
        for (int x = 0; x < 128; x++) {
            for (int y = 0; y < 128; y++) {
                // Worked values: kind 0 gives 10 or 240 by tile parity; kind 1 gives 10, 120 or
                // 230; kind 3 runs only from 110 to 125 across the width. The seed is noise + kind
                // × 31, so equal arguments always produce identical bitmaps.
                int v = kind == 0 ? ((x / 22) + (y / 30)) % 2 * 230 + 10 : kind == 1 ? (x / 40 + y / 24) % 3 * 110 + 10
                        : kind == 2 ? random.nextInt(256) : 110 + x / 8;
                // With noise 12, each base value moves by a uniform −12..12, which makes photo(0,
                // 12) a near copy of photo(0, 0). The clamp keeps a value like 240 + 12 at 255.
                v = Math.max(0, Math.min(255, v + (noise > 0 ? random.nextInt(2 * noise + 1) - noise : 0)));
                // One value feeds all three channels; for example v = 10 gives rgb(10, 85, 245),
                // since (10 + 40) / 2 + 60 = 85.
                bitmap.setPixel(x, y, Color.rgb(v, (v + 40) % 256 / 2 + 60, 255 - v));
            }
        }
        return bitmap;
    }

    /**
     * Only the bytes change, to text that cannot decode as a picture; whatever add recorded for
     * the file stays as it was.
     */
    static File garbage(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("not a picture".getBytes());
        }
        return file;
    }

    File add(String dir, String name, Bitmap bitmap, long size) throws Exception {
        // dir is relative to external storage, so the same relative paths the tab scans are used.
        return TestDevice.addImage(app, new File(Environment.getExternalStorageDirectory(), dir + "/" + name), bitmap, size);
    }

    boolean listed(File file) {
        // True when at least one media row has _data equal to the absolute path.
        // try-with-resources closes the cursor.
        try (Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data = ?",
                new String[]{file.getAbsolutePath()}, null)) {
            return c.moveToFirst();
        }
    }

    /** Opens a similar/blurry scan and waits (bounded) until its grid is filled. */
    static ChooseActivity scan(Intent intent) throws InterruptedException {
        ChooseActivity screen = open(ChooseActivity.class, intent);
        RecyclerView grid = screen.findViewById(R.id.lv_main_list);
        // Polls up to 600 times at 50 ms, about 30 seconds, running the looper each time. The grid
        // gets its adapter only once the scan reports back, and real sleeping lets that work
        // finish. On timeout the screen is returned anyway and the test's asserts fail.
        for (int i = 0; i < 600 && grid.getAdapter() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        return screen;
    }

    /** Five rows in order; big pictures, screenshots and videos carry their count and size. */
    @Test
    public void tabListsFiveRowsWithTheirTotals() throws Exception {
        // 4 << 20 and 5 << 20 are 4 MB and 5 MB, both over the 3 MB limit, giving the expected 2
        // and 9.00MB. The 100,000-byte IMG_3 is not counted.
        add("DCIM/Camera", "IMG_1.jpg", TestDevice.solid(Color.RED), 4 << 20);
        add("DCIM/Camera", "IMG_2.jpg", TestDevice.solid(Color.BLUE), 5 << 20);
        add("DCIM/Camera", "IMG_3.jpg", TestDevice.solid(Color.GRAY), 100_000);
        add("Pictures/Screenshots", "S_1.jpg", TestDevice.solid(Color.GREEN), 200_000);
        add("Pictures/Screenshots", "S_2.jpg", TestDevice.solid(Color.CYAN), 300_000);
        TestDevice.addVideo(app, new File(TestDevice.camera(), "VID_1.mp4"), 2_000_000);
        TestDevice.addVideo(app, new File(TestDevice.camera(), "VID_2.mp4"), 3_000_000);
        MainActivity main = cleanTab();
        assertEquals(5, ((RecyclerView) main.findViewById(R.id.rl_clean)).getAdapter().getItemCount());
        int[] titles = {R.string.big_pic, R.string.screencut, R.string.clean_video, R.string.xspic, R.string.mh_pic};
        // Worked totals: screenshots 200,000 + 300,000 = 500,000 B, which is 488.28KB; videos
        // 5,000,000 B / 1,048,576 = 4.77MB.
        String[][] stats = {{"2", "9.00MB"}, {"2", "488.28KB"}, {"2", "4.77MB"}};
        // The second pass runs after initData is called again on fragment 1. The same numbers must
        // come back, so reloading must not add to the earlier totals.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < 5; i++) {
                View row = row(main, i);
                assertEquals(main.getString(titles[i]), shown(row, R.id.title));
                // Only the first three rows show the count block cl; the similar and blurry rows
                // keep it hidden.
                assertEquals(i < 3, row.findViewById(R.id.cl).getVisibility() == View.VISIBLE);
                if (i < 3) {
                    assertEquals(stats[i][0], shown(row, R.id.num));
                    assertEquals(stats[i][1], shown(row, R.id.size));
                }
            }
            ((CleanFragment) main.getSupportFragmentManager().getFragments().get(1)).initData();
        }
    }

    /** 立即清理 deletes exactly the picked screenshots; the grid, the count and the tab's row follow. */
    @Test
    public void cleanDeletesExactlyThePickedFiles() throws Exception {
        File[] shots = new File[3];
        for (int i = 0; i < 3; i++) {
            // Sizes 100,000, 200,000 and 300,000 by index let the surviving file be matched later
            // by its size.
            shots[i] = add("Pictures/Screenshots", "S_" + i + ".jpg", TestDevice.solid(Color.rgb(40 * i, 90, 200)), 100_000 * (i + 1));
        }
        MainActivity main = cleanTab();
        Intent intent = tap(main, 1);
        assertEquals(ChooseActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isclean", false));
        // The screenshot row sends fromtype 2, the big-picture row 1.
        assertEquals(2, intent.getIntExtra("fromtype", -1));
        ChooseActivity screen = open(ChooseActivity.class, intent);
        assertEquals(main.getString(R.string.now_clean), text(screen, R.id.now_move));
        assertEquals(count(3), text(screen, R.id.tv_contact_num));
        RecyclerView rv = screen.findViewById(R.id.lv_main_list);
        // Copied first because the adapter's list changes once files are removed.
        List<?> before = Arrays.asList(grid(screen).toArray());
        // Children 0 and 2 are taken to show data items 0 and 2, which the picked test below
        // relies on.
        rv.getChildAt(0).findViewById(R.id.check).performClick();
        rv.getChildAt(2).findViewById(R.id.check).performClick();
        click(screen, R.id.now_move);
        later();
        List<Uri> scanned = new ArrayList<>();
        // Each deleted file must be announced with a media-scanner broadcast carrying its file
        // URI, and no kept file may be announced.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction())) {
                scanned.add(sent.getData());
            }
        }
        for (File shot : shots) {
            // Each file is judged picked by comparing its absolute path with data items 0 and 2
            // copied before the clean.
            boolean picked = shot.getAbsolutePath().equals(before.get(0)) || shot.getAbsolutePath().equals(before.get(2));
            assertEquals(!picked, shot.exists());
            assertEquals(!picked, listed(shot));
            assertEquals(picked, scanned.contains(Uri.fromFile(shot)));
        }
        // Only the unpicked item may remain, and the count label drops from 3 to 1.
        assertEquals(Arrays.asList(before.get(1)), grid(screen));
        assertEquals(count(1), text(screen, R.id.tv_contact_num));
        // Nothing is checked after the clean, so the bottom bar stays hidden. Checking and then
        // unchecking one box must leave it hidden as well.
        assertEquals(View.GONE, screen.findViewById(R.id.action_bottom).getVisibility());
        View check = rv.getChildAt(0).findViewById(R.id.check);
        check.performClick();
        check.performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.action_bottom).getVisibility());

        click(screen, R.id.back);
        assertTrue(screen.isFinishing());
        // Activities built separately do not pass results to each other, so the canceled result is
        // fed in with receiveResult.
        shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
        // The refresh this result triggers is pending rather than immediate, so a second of looper
        // time runs before the row is read.
        later();
        View row = row(main, 1);
        assertEquals("1", shown(row, R.id.num));
        // The survivor's index recovers its size. For example, index 1 was written as 200,000 B,
        // which prints as 195.31KB.
        int left = Arrays.asList(shots).indexOf(new File((String) before.get(1)));
        assertEquals(SizeUtils.getPrintSize(100_000 * (left + 1)), shown(row, R.id.size));
    }

    /** A refresh still pending when the tab is destroyed goes with it. */
    @Test
    public void pendingRefreshGoesWithTheTab() {
        // Built with a controller so the screen can be paused, stopped and destroyed while the
        // refresh is still waiting. later then runs the delayed work, and the test passes only if
        // nothing throws.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        click(controller.get(), R.id.ll_qingli);
        shadowOf(controller.get()).receiveResult(tap(controller.get(), 1), Activity.RESULT_CANCELED, null);
        controller.pause().stop().destroy();
        later();
    }

    Dialog notice(MainActivity main, int i, int title) {
        // A locked row must start nothing and instead show a dialog whose text contains the row's
        // title.
        assertNull(tap(main, i));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.tv_content)).getText().toString().contains(main.getString(title)));
        return dialog;
    }

    void unlock(MainActivity main, int i, int title, String tag) {
        // Agreeing must start AdNoticeUI with the row's tag, and the opened ad screen must already
        // be finishing after setup.
        notice(main, i, title).findViewById(R.id.tv_agree).performClick();
        idle();
        Intent ad = shadowOf(main).getNextStartedActivity();
        assertEquals(AdNoticeUI.class.getName(), ad.getComponent().getClassName());
        assertEquals(tag, ad.getStringExtra("tag"));
        assertTrue(open(AdNoticeUI.class, ad).isFinishing());
    }

    /** Locked rows ask first: 取消 stores nothing and opens nothing; the watched ad unlocks the row. */
    @Test
    public void adUnlockOpensTheLockedRows() throws Exception {
        File big = add("DCIM/Camera", "IMG_1.jpg", TestDevice.solid(Color.RED), 4 << 20);
        MainActivity main = cleanTab();
        Dialog dialog = notice(main, 0, R.string.big_pic);
        // Cancel must close the dialog, start nothing, and leave both isPic and picName unset.
        dialog.findViewById(R.id.tv_cancle).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(DataUtil.getBooleanData("isPic", false));
        assertNull(DataUtil.getStringData("picName", null));

        // After the ad, isPic is stored and the same row opens ChooseActivity with fromtype 1,
        // listing only the 4 MB picture.
        unlock(main, 0, R.string.big_pic, "bigPic");
        assertTrue(DataUtil.getBooleanData("isPic", false));
        Intent intent = tap(main, 0);
        assertEquals(1, intent.getIntExtra("fromtype", -1));
        ChooseActivity screen = open(ChooseActivity.class, intent);
        assertEquals(Arrays.asList(big.getAbsolutePath()), grid(screen));

        // Rows 3 and 4 unlock with tags xs and mh, then send type 3 and 4; row 4's target must be
        // ChooseActivity.
        unlock(main, 3, R.string.xspic, "xs");
        unlock(main, 4, R.string.mh_pic, "mh");
        assertEquals(3, tap(main, 3).getIntExtra("type", -1));
        intent = tap(main, 4);
        assertEquals(ChooseActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(4, intent.getIntExtra("type", -1));
    }

    /** Two near copies are grouped, the different photo is not; progress reaches 100%. */
    @Test
    public void similarPhotosAreGrouped() throws Exception {
        // photo(0, 0) and photo(0, 12) share the tile pattern and differ only by noise. photo(1,
        // 0) has a different block layout, so only the first two may be grouped.
        File a = add("DCIM/Camera", "IMG_a1.jpg", photo(0, 0), 100_000);
        File copy = add("DCIM/Camera", "IMG_a2.jpg", photo(0, 12), 100_000);
        add("DCIM/Camera", "IMG_b.jpg", photo(1, 0), 100_000);
        // Presetting the name and flag skips the notice-and-ad flow, so the tap opens the scan
        // directly.
        DataUtil.setStringData("xsName", "xs");
        DataUtil.setBooleanData("isXs", true);
        MainActivity main = cleanTab();
        Intent intent = tap(main, 3);
        ChooseActivity screen = scan(intent);
        assertEquals(Arrays.asList(a.getAbsolutePath(), copy.getAbsolutePath()), grid(screen));
        assertEquals(count(2), text(screen, R.id.tv_contact_num));
        // The progress text must end at 100.00% and then be hidden.
        assertEquals("100.00%", text(screen, R.id.tv_progress));
        assertEquals(View.GONE, screen.findViewById(R.id.tv_progress).getVisibility());
        // The copy is deleted; back on the tab, which rescans, the next scan finds no pair.
        app.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data = ?", new String[]{copy.getPath()});
        shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
        later();
        // The same intent is scanned again, and with the copy gone from the media rows nothing may
        // be grouped.
        assertTrue(grid(scan(intent)).isEmpty());
    }

    /** The Laplacian check lists the smooth photo, not the sharp one, and gets past an undecodable one. */
    @Test
    public void blurryPhotosAreListed() throws Exception {
        // Random grain changes sharply between neighbouring pixels. photo(3, 0) rises only one
        // level every 8 columns, so its Laplacian response is near zero.
        add("DCIM/Camera", "IMG_sharp.jpg", photo(2, 0), 100_000);
        File smooth = add("DCIM/Camera", "IMG_smooth.jpg", photo(3, 0), 100_000);
        // Registered as a picture, then overwritten with text. The scan must step past the decode
        // failure and still list the smooth photo.
        garbage(add("DCIM/Camera", "IMG_bad.jpg", photo(3, 0), 100_000));
        DataUtil.setStringData("mhName", "mh");
        DataUtil.setBooleanData("isMh", true);
        ChooseActivity screen = scan(tap(cleanTab(), 4));
        assertEquals(Arrays.asList(smooth.getAbsolutePath()), grid(screen));
        assertEquals(count(1), text(screen, R.id.tv_contact_num));
    }

    /** Size threshold and print format, compare, the hash cache read back, an undecodable photo skipped. */
    @Test
    public void rulesSizesCompareCacheAndBadPhotos() throws Exception {
        // 3 << 20 is exactly 3,145,728 and is not big, because the test is strictly greater; one
        // more byte is big.
        assertFalse(SizeUtils.getBigImg(3 << 20));
        assertTrue(SizeUtils.getBigImg((3 << 20) + 1));
        // 1536 / 1024 gives 1.50KB, 3 << 19 = 1,572,864 gives 1.50MB, and 3L << 29 = 1,610,612,736
        // gives 1.50GB; 1023 stays in bytes.
        assertEquals("1023B", SizeUtils.getPrintSize(1023));
        assertEquals("1.50KB", SizeUtils.getPrintSize(1536));
        assertEquals("1.50MB", SizeUtils.getPrintSize(3 << 19));
        assertEquals("1.50GB", SizeUtils.getPrintSize(3L << 29));

        File a = add("DCIM/Camera", "IMG_a1.jpg", photo(0, 0), 100_000);
        File copy = add("DCIM/Camera", "IMG_a2.jpg", photo(0, 12), 100_000);
        File b = add("DCIM/Camera", "IMG_b.jpg", photo(1, 0), 100_000);
        garbage(add("DCIM/Camera", "IMG_bad.jpg", photo(1, 0), 100_000));
        DataUtil.setStringData("xsName", "xs");
        DataUtil.setBooleanData("isXs", true);
        MainActivity main = cleanTab();
        // Identical bitmaps must score 1.0 and the two patterns below 0.9. Solid red against its
        // 32x16 rescale still scores 1.0, so size and aspect ratio do not move the score.
        assertEquals(1.0, app.fileManager.compare(photo(0, 0), photo(0, 0)), 1e-6);
        assertTrue(app.fileManager.compare(photo(0, 0), photo(1, 0)) < 0.9);
        assertEquals(1.0, app.fileManager.compare(TestDevice.solid(Color.RED), Bitmap.createScaledBitmap(TestDevice.solid(Color.RED), 32, 16, false)), 1e-6);
        Intent intent = tap(main, 3);
        assertEquals(Arrays.asList(a.getAbsolutePath(), copy.getAbsolutePath()), grid(scan(intent)));

        // The cache file holds one path#->#hash line per photo. It must hold exactly the three
        // decodable photos and never the bad one.
        Field field = ImageCompareManager.class.getDeclaredField("cacheFile");
        field.setAccessible(true);
        Path cache = ((File) field.get(null)).toPath();
        Map<String, String> hashes = new HashMap<>();
        for (String line : Files.readString(cache).split("\n")) {
            hashes.put(line.split("#->#")[0], line.split("#->#")[1]);
        }
        assertEquals(new HashSet<>(Arrays.asList(a.getAbsolutePath(), copy.getAbsolutePath(), b.getAbsolutePath())), hashes.keySet());
        // b's hash is replaced with a's in the file, and IMAGE_HASH is cleared so hashes must come
        // from the file. b then matches a and copy, and all three being grouped proves the cache
        // is read back.
        Files.writeString(cache, Files.readString(cache).replace(hashes.get(b.getAbsolutePath()), hashes.get(a.getAbsolutePath())));
        field = ImageCompareManager.class.getDeclaredField("IMAGE_HASH");
        field.setAccessible(true);
        ((Map<?, ?>) field.get(null)).clear();
        assertEquals(hashes.keySet(), new HashSet<>(grid(scan(intent))));
    }
}
