/*
 * Robolectric tests for the move tab's four cards (photos, videos, contacts, calendar), the picker
 * screens they open, and FileManager's scans. Each test seeds the device through TestDevice,
 * grants permissions through the application's shadow, opens MainActivity with MainFlowTest.main,
 * and checks screens by flattening RecyclerView rows into "|"-joined text. Taps run the main
 * looper and return the next intent the activity started, and follow() opens that intent's target.
 * For SendActivity, the JSON extras are decoded back into "name|phone" or "title|time" strings so
 * they can be compared with the row texts.
 */
package com.valrito.phonemove;

import static android.Manifest.permission.READ_CALENDAR;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_CALENDAR;
import static android.Manifest.permission.WRITE_CONTACTS;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.valrito.phonemove.MainFlowTest.idle;
import static com.valrito.phonemove.MainFlowTest.open;
import static com.valrito.phonemove.MainFlowTest.text;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valrito.phonemove.adapter.BanJiaAdapter;
import com.valrito.phonemove.app.MyApp;
import com.valrito.phonemove.bean.ContactBean;
import com.valrito.phonemove.bean.Music;
import com.valrito.phonemove.manager.CalendarUtil;
import com.valrito.phonemove.manager.CalenderDataStruct;
import com.valrito.phonemove.manager.FileManager;
import com.valrito.phonemove.ui.activity.AllPhotoActivity;
import com.valrito.phonemove.ui.activity.AllVideoActivity;
import com.valrito.phonemove.ui.activity.CanlanderActivity;
import com.valrito.phonemove.ui.activity.ChooseActivity;
import com.valrito.phonemove.ui.activity.ContactActivity;
import com.valrito.phonemove.ui.activity.MainActivity;
import com.valrito.phonemove.ui.activity.ReciveActivity;
import com.valrito.phonemove.ui.activity.SendActivity;
import com.valrito.phonemove.utils.SizeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** The 搬家 tab: its four cards, the photo, video, contact and calendar pickers, and FileManager's scans. */
@RunWith(RobolectricTestRunner.class)
public class MoveTabTest {
    /**
     * Each card's permission request must name exactly one of these pairs, in this order; the
     * grant test compares the requested names against them.
     */
    static final String[] STORAGE = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, CONTACTS = {READ_CONTACTS, WRITE_CONTACTS},
            CALENDAR = {READ_CALENDAR, WRITE_CALENDAR};
    /**
     * The names mix Chinese, Latin and digit-only entries so contact grouping is checked for
     * pinyin letters, plain letters and the "#" group.
     */
    static final String[] NAMES = {"张三", "李四", "anna", "Bob", "阿强", "110"}, EVENTS = {"会议", "生日", "复诊", "聚餐"};
    /**
     * DAY is 90,000,000 ms, which is 25 hours, so event i starts i days and i hours after T0 and
     * each at(i) differs in both date and hour.
     */
    static final long T0 = 1_714_550_400_000L, DAY = 90_000_000L;
    MyApp app;
    File camera;

    /**
     * Runs before each test and replaces the media, contacts and calendar providers and the
     * FileManager singleton.
     */
    @Before
    public void setUp() throws Exception {
        app = (MyApp) RuntimeEnvironment.getApplication();
        // The providers must be registered before any screen or scan queries the media, contacts
        // or calendar content.
        TestDevice.install();
        // Without this, a FileManager left by an earlier test would carry its totals and lists
        // into this one.
        TestDevice.resetFileManager(app);
        camera = TestDevice.camera();
    }

    /**
     * For i from 0 to 9 this gives an 11-digit number, e.g. phone(3) is "13800000003".
     */
    static String phone(int i) {
        return "1380000000" + i;
    }

    /**
     * Uses the default time zone with US digits, matching how the app shows event start times in
     * card and list texts; e.g. at(1) is T0 plus 25 hours.
     */
    static String at(int i) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(T0 + i * DAY));
    }

    /**
     * The listed sizes are media-store _size values, not the bytes written: the images total
     * 5,100,000 and the video is 2,000,000.
     */
    void device() throws Exception {
        TestDevice.addImage(app, new File(camera, "IMG_1.jpg"), TestDevice.solid(Color.RED), 100_000);
        TestDevice.addImage(app, new File(camera, "IMG_2.jpg"), TestDevice.solid(Color.BLUE), 5_000_000);
        TestDevice.addVideo(app, new File(camera, "VID_1.mp4"), 2_000_000);
        for (int i = 0; i < NAMES.length; i++) {
            TestDevice.addContact(app, NAMES[i], phone(i));
        }
        for (int i = 0; i < EVENTS.length; i++) {
            TestDevice.addEvent(app, EVENTS[i], T0 + i * DAY);
        }
    }

    /**
     * Writes 16 zero bytes, creating parent folders, and returns the file so callers can use it
     * inline.
     */
    static File write(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[16]);
        }
        return file;
    }

    /** Lays the list out tall enough for every row and returns the rows in adapter order. */
    static List<View> rows(Activity screen, int id) {
        RecyclerView list = screen.findViewById(id);
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // list is made 40000 pixels tall to bind every row; a taller list of data would need more.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(list.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }

    /** The non-empty texts a view shows, joined by "|". */
    static String texts(View view) {
        // A CheckBox is a TextView too, so its own label, if any, counts as a part.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        List<String> parts = new ArrayList<>();
        // The instanceof test in the loop condition makes a view that is neither text nor group
        // yield "".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String part = texts(((ViewGroup) view).getChildAt(i));
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        // E.g. a row whose children show "照片", "" and "2张" yields "照片|2张".
        return String.join("|", parts);
    }

    static List<String> texts(Activity screen, int id) {
        List<String> all = new ArrayList<>();
        for (View row : rows(screen, id)) {
            all.add(texts(row));
        }
        return all;
    }

    /**
     * Returns null when the click started nothing. Each call consumes one recorded intent, and the
     * tests also read permission requests through it.
     */
    static Intent tap(Activity screen, View view) {
        view.performClick();
        idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    static Intent tap(Activity screen, int id) {
        return tap(screen, screen.findViewById(id));
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Intent intent) throws Exception {
        return open((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    static void assertSends(Intent intent, String from) {
        assertEquals(SendActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(from, intent.getStringExtra("from"));
    }

    /**
     * Every sent contact must carry type 2. The result keeps the order of the JSON array, so
     * callers can compare it with the list's row order.
     */
    static List<String> contacts(Intent send) {
        assertSends(send, "联系人");
        List<String> picked = new ArrayList<>();
        for (ContactBean bean : new Gson().fromJson(send.getStringExtra("contact"), ContactBean[].class)) {
            assertEquals(2, bean.getType());
            picked.add(bean.getName() + "|" + bean.getPhone());
        }
        return picked;
    }

    static List<String> events(Intent send) {
        assertSends(send, "日历");
        List<String> picked = new ArrayList<>();
        // startTime is compared as a string against at(i), so it must use the same format.
        for (CalenderDataStruct event : new Gson().fromJson(send.getStringExtra("fromdata"), CalenderDataStruct[].class)) {
            picked.add(event.getEventTitle() + "|" + event.getStartTime());
        }
        return picked;
    }

    /**
     * Polls up to 1000 times, 10 ms apart, draining the main looper each round so results posted
     * by background workers are delivered; the test fails if the condition never holds.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    static List<String> fullCards() {
        // Photos show 5,100,000 bytes as 4.86MB (5,100,000 / 1,048,576 ≈ 4.864) and the video
        // 2,000,000 as 1.91MB. The contact card lists only the first four contacts, and the
        // calendar card counts four events but lists three.
        return asList("照片|2张|4.86MB", "视频|1个|1.91MB",
                "联系人|共6个联系人|张三  13800000000|李四  13800000001|anna  13800000002|Bob  13800000003",
                "日历|4个提醒|会议 " + at(0) + "|生日 " + at(1) + "|复诊 " + at(2));
    }

    /** With every permission held the cards show the device's data in order and open their pickers. */
    @Test
    public void cardsShowTheDataAndOpenTheirPickers() throws Exception {
        device();
        // All permissions are granted before the main screen opens, so its first load already sees
        // every provider.
        shadowOf(app).grantPermissions(STORAGE);
        shadowOf(app).grantPermissions(CONTACTS);
        shadowOf(app).grantPermissions(CALENDAR);
        MainActivity screen = MainFlowTest.main();
        assertEquals(fullCards(), texts(screen, R.id.rl_ban_jia));
        // The expected size is rebuilt from CalendarUtil's events by summing SizeUtils.contact
        // over each event's toString, then compared with card 3's stored value.
        int calendarSize = 0;
        for (CalenderDataStruct event : CalendarUtil.GetCalenderSchedule(app)) {
            calendarSize += SizeUtils.contact(event.toString());
        }
        RecyclerView cards = screen.findViewById(R.id.rl_ban_jia);
        assertEquals(calendarSize, ((BanJiaAdapter) cards.getAdapter()).getData().get(3).getCalenderDataSize());
        View photos = rows(screen, R.id.rl_ban_jia).get(0);
        // The thumbnail loads off the main thread, so the test waits for it. With two photos, the
        // third slot must stay empty.
        await(() -> ((ImageView) photos.findViewById(R.id.iv2)).getDrawable() != null);
        assertNull(((ImageView) photos.findViewById(R.id.iv3)).getDrawable());
        Class<?>[] pickers = {AllPhotoActivity.class, AllVideoActivity.class, ContactActivity.class, CanlanderActivity.class};
        for (int i = 0; i < 4; i++) {
            // Rows are fetched again on each pass because a tap may rebind the list.
            assertEquals(pickers[i].getName(), tap(screen, rows(screen, R.id.rl_ban_jia).get(i)).getComponent().getClassName());
        }
    }

    /** A card without its permission stays empty; tapping it asks, and the grant reloads and fills it. */
    @Test
    public void missingPermissionLeavesCardEmptyUntilGrantedAndReloaded() throws Exception {
        device();
        // No permission is granted, so every card starts from its empty state.
        MainActivity screen = MainFlowTest.main();
        // The video card is null here because it is never checked: it shares the storage pair with
        // photos and fills with the k = 0 grant.
        List<String> empty = asList("照片|0张|0B", null, "联系人|共0个联系人", "日历|0个提醒");
        int[] cards = {0, 2, 3};
        String[][] asked = {STORAGE, CONTACTS, CALENDAR};
        for (int k = 0; k < 3; k++) {
            int card = cards[k];
            assertEquals(empty.get(card), texts(screen, R.id.rl_ban_jia).get(card));
            // On an empty card, the tap starts a permission request instead of a picker, and that
            // request is the intent returned.
            Intent dialog = tap(screen, rows(screen, R.id.rl_ban_jia).get(card));
            assertEquals(asList(asked[k]), asList(dialog.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
            // The shadow grant must come first, since the reload reads real permission state. The
            // results array of two zeros reports both as PERMISSION_GRANTED.
            shadowOf(app).grantPermissions(asked[k]);
            shadowOf(screen).receiveResult(dialog, Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked[k])
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[2]));
            idle();
            // Compares every card up to this one; e.g. at k = 1 (card 2) it also checks that the
            // video card was filled by the storage grant at k = 0.
            assertEquals(fullCards().subList(0, card + 1), texts(screen, R.id.rl_ban_jia).subList(0, card + 1));
        }
    }

    /** Photo and video albums open ChooseActivity on their folder; the picked files go to SendActivity. */
    @Test
    public void albumsOpenTheChooserAndSendPickedPaths() throws Exception {
        // Two images and two videos, one of them .mkv, are listed in Camera. notes.txt is written
        // but never listed, and new.png sits in the app's own Pictures folder, where it is
        // expected as a "新增图片" album of one.
        File[] photos = {TestDevice.addImage(app, new File(camera, "IMG_1.jpg"), TestDevice.solid(Color.RED), 100_000),
                TestDevice.addImage(app, new File(camera, "IMG_2.jpg"), TestDevice.solid(Color.BLUE), 200_000)};
        File[] videos = {TestDevice.addVideo(app, new File(camera, "VID_1.mp4"), 2_000_000),
                TestDevice.addVideo(app, new File(camera, "VID_2.mkv"), 3_000_000)};
        write(new File(camera, "notes.txt"));
        write(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "new.png"));
        shadowOf(app).grantPermissions(STORAGE);
        MainActivity screen = MainFlowTest.main();
        String[][] albums = {{"Camera|2张", "新增图片|1张"}, {"Camera|2张"}};
        String[] counts = {"共2张图片", "共2个视频"}, titles = {"全部照片", "全部视频"};
        File[][] files = {photos, videos};
        for (int type = 0; type < 2; type++) {
            Activity all = follow(tap(screen, rows(screen, R.id.rl_ban_jia).get(type)));
            assertEquals(titles[type], text(all, R.id.title_name));
            assertEquals(asList(albums[type]), texts(all, R.id.rv));
            // The first album is Camera. Its tap carries the folder path and the type, 0 for
            // photos and 1 for videos, to ChooseActivity.
            Intent choose = tap(all, rows(all, R.id.rv).get(0));
            assertEquals(camera.getAbsolutePath(), choose.getStringExtra("path"));
            assertEquals(type, choose.getIntExtra("type", -1));
            ChooseActivity picker = open(ChooseActivity.class, choose);
            assertEquals(counts[type], text(picker, R.id.tv_contact_num));
            // The bottom send bar stays hidden until at least one item is checked.
            assertFalse(picker.findViewById(R.id.action_bottom).isShown());
            for (View cell : rows(picker, R.id.lv_main_list)) {
                tap(picker, cell.findViewById(R.id.check));
            }
            assertTrue(picker.findViewById(R.id.action_bottom).isShown());
            Intent send = tap(picker, R.id.now_move);
            assertSends(send, "图片视频");
            List<String> picked = send.getStringArrayListExtra("pic");
            assertEquals(2, picked.size());
            // Compared as sets, so the order of the sent paths is not asserted.
            assertEquals(new HashSet<>(asList(files[type][0].getAbsolutePath(), files[type][1].getAbsolutePath())), new HashSet<>(picked));
            // tv_dissmiss clears the whole selection, so checking one cell afterwards sends
            // exactly one path.
            tap(picker, R.id.tv_dissmiss);
            tap(picker, rows(picker, R.id.lv_main_list).get(0).findViewById(R.id.check));
            assertEquals(1, tap(picker, R.id.now_move).getStringArrayListExtra("pic").size());
        }
    }

    /** Contacts sort by first pinyin letter under one header each; single, all and cleared picks. */
    @Test
    public void contactsGroupByPinyinAndSendThePick() throws Exception {
        for (int i = 0; i < NAMES.length; i++) {
            TestDevice.addContact(app, NAMES[i], phone(i));
        }
        shadowOf(app).grantPermissions(CONTACTS);
        MainActivity main = MainFlowTest.main();
        ContactActivity screen = follow(tap(main, rows(main, R.id.rl_ban_jia).get(2)));
        assertEquals("共6个联系人", text(screen, R.id.tv_contact_num));
        // Headers A, B, L and Z come first, then "#" for the digit-only name. 阿强 falls under A
        // with anna, after it. Header rows have no "|".
        List<String> rows = asList("A", "anna|13800000002", "阿强|13800000004", "B", "Bob|13800000003", "L", "李四|13800000001",
                "Z", "张三|13800000000", "#", "110|13800000005");
        assertEquals(rows, texts(screen, R.id.lv_main_list));
        List<String> everyone = new ArrayList<>(rows);
        // Dropping the header rows leaves the contacts in display order, which is the order
        // select-all is expected to send.
        everyone.removeIf(row -> !row.contains("|"));

        // check_all toggles: the first tap selects everyone and shows the bar, and the second
        // clears everything and hides it.
        tap(screen, R.id.check_all);
        assertTrue(screen.findViewById(R.id.action_bottom).isShown());
        assertEquals(everyone, contacts(tap(screen, R.id.now_move)));
        tap(screen, R.id.check_all);
        assertFalse(screen.findViewById(R.id.action_bottom).isShown());

        // Index 6 is 李四, after A, anna, 阿强, B, Bob and L.
        CheckBox li = rows(screen, R.id.lv_main_list).get(6).findViewById(R.id.check);
        tap(screen, li);
        assertTrue(screen.findViewById(R.id.action_bottom).isShown());
        assertEquals(asList("李四|13800000001"), contacts(tap(screen, R.id.now_move)));
        tap(screen, R.id.tv_dissmiss);
        assertFalse(screen.findViewById(R.id.action_bottom).isShown());
        for (View row : rows(screen, R.id.lv_main_list)) {
            CheckBox check = row.findViewById(R.id.check);
            // Header rows have no check box, so a null check counts as unchecked.
            assertTrue(check == null || !check.isChecked());
        }
        tap(screen, rows(screen, R.id.lv_main_list).get(1).findViewById(R.id.check));
        assertEquals(asList("anna|13800000002"), contacts(tap(screen, R.id.now_move)));
    }

    /** Calendar entries list title and start time; a single pick and select-all send them as JSON. */
    @Test
    public void calendarListsEntriesAndSendsThePick() throws Exception {
        // Only three events are added, so the list has no fourth entry and the count reads 3个提醒.
        for (int i = 0; i < 3; i++) {
            TestDevice.addEvent(app, EVENTS[i], T0 + i * DAY);
        }
        shadowOf(app).grantPermissions(CALENDAR);
        MainActivity main = MainFlowTest.main();
        CanlanderActivity screen = follow(tap(main, rows(main, R.id.rl_ban_jia).get(3)));
        assertEquals("3个提醒", text(screen, R.id.tv_contact_num));
        List<String> all = asList("会议|" + at(0), "生日|" + at(1), "复诊|" + at(2));
        assertEquals(all, texts(screen, R.id.lv_main_list));

        // The calendar list has no headers, so index 1 is the second event, 生日.
        tap(screen, rows(screen, R.id.lv_main_list).get(1).findViewById(R.id.check));
        assertTrue(screen.findViewById(R.id.action_bottom).isShown());
        assertEquals(all.subList(1, 2), events(tap(screen, R.id.now_move)));
        // After one event is picked, check_all selects all three, and a second tap clears them and
        // hides the bar.
        tap(screen, R.id.check_all);
        assertEquals(all, events(tap(screen, R.id.now_move)));
        tap(screen, R.id.check_all);
        assertFalse(screen.findViewById(R.id.action_bottom).isShown());
    }

    /** In each picker back closes the screen and the title toggles 接收, which opens ReciveActivity. */
    @Test
    public void pickerTitleBarsGoBackAndOfferReceive() throws Exception {
        // Fills FileManager's image and video data first, because these screens are opened
        // straight from an intent rather than from the main tab.
        app.fileManager.getImagesData();
        app.fileManager.initVideoData();
        Class<?>[] types = {AllPhotoActivity.class, AllVideoActivity.class, ChooseActivity.class, ContactActivity.class, CanlanderActivity.class};
        for (Class<?> type : types) {
            // Every screen gets the same path and type extras, which are the ones ChooseActivity
            // reads.
            Activity screen = follow(new Intent(app, type).putExtra("path", camera.getAbsolutePath()).putExtra("type", 0));
            // The album screens are excluded from the send and receive title checks.
            if (type != AllPhotoActivity.class && type != AllVideoActivity.class) {
                View receive = screen.findViewById(R.id.tv_recive);
                assertEquals("发送", text(screen, R.id.title_name));
                assertFalse(receive.isShown());
                // Tapping the title shows the 接收 button, which opens ReciveActivity; tapping the
                // title again hides the button.
                tap(screen, R.id.title_name);
                assertEquals("接收", text(screen, R.id.tv_recive));
                assertEquals(ReciveActivity.class.getName(), tap(screen, receive).getComponent().getClassName());
                tap(screen, R.id.title_name);
                assertFalse(receive.isShown());
            }
            tap(screen, R.id.back);
            assertTrue(screen.isFinishing());
        }
    }

    /** Rescans give the same totals; folder listings keep only their kind; music must exist; glideBitmap decodes. */
    @Test
    public void fileManagerRescansListsAndDecodes() throws Exception {
        FileManager files = app.fileManager;
        // Listed image sizes are 100,000 and 5,000,000 in DCIM/Camera, 80,000 in Screenshots and
        // 1,000 in Pictures/Camera. The six plain files are written to disk only, never listed.
        File red = TestDevice.addImage(app, new File(camera, "IMG_1.jpg"), TestDevice.solid(Color.RED), 100_000);
        TestDevice.addImage(app, new File(camera, "IMG_2.jpg"), TestDevice.solid(Color.BLUE), 5_000_000);
        TestDevice.addImage(app, new File(camera.getParentFile(), "Screenshots/S_1.jpg"), TestDevice.solid(Color.GREEN), 80_000);
        File nine = TestDevice.addImage(app, new File(Environment.getExternalStorageDirectory(), "Pictures/Camera/IMG_9.jpg"), TestDevice.solid(Color.RED), 1_000);
        TestDevice.addVideo(app, new File(camera, "VID_1.mp4"), 2_000_000);
        TestDevice.addVideo(app, new File(camera, "VID_2.mp4"), 1_000_000);
        for (String name : new String[]{"a.png", "b.gif", "c.txt", "d.MKV", "e.JPG", "f"}) {
            write(new File(camera, name));
        }
        TestDevice.addContact(app, "张三", phone(0));
        TestDevice.addContact(app, "Bob", phone(1));
        // Two passes show that a rescan replaces its totals instead of adding to them.
        for (int scan = 0; scan < 2; scan++) {
            assertEquals(4, files.getImagesData().size());
            // 100,000 + 5,000,000 + 80,000 + 1,000 = 5,181,000. Only IMG_2 counts toward the
            // big-picture total, and only S_1 toward screenshots.
            assertEquals(asList(4, 5_181_000L, 5_000_000L, 80_000L),
                    asList(files.totalPhotoNum, files.totalPhotoSize, files.totalBigPicSize, files.totalScreenSize));
            // Pictures/Camera forms its own entry holding only IMG_9, kept apart from DCIM/Camera
            // even though both folders are named Camera.
            assertTrue(files.allPhoto.containsValue(asList(nine.getAbsolutePath())));
            files.initVideoData();
            // 2,000,000 + 1,000,000 = 3,000,000, over two listed videos.
            assertEquals(asList(2, 3_000_000L, 2), asList(files.totalVideoNum, files.totalVideoSize, files.mVideoInfos.size()));
            assertEquals(2, files.getPhone().size());
            // The expected total is the sum of one size per contact, for 张三 and Bob.
            assertEquals(17 + 14, files.totalContactSize);
        }
        String dir = camera.getAbsolutePath();
        // The listings read the folder on disk. The expected sets keep jpg, png and gif but not
        // e.JPG for images, and accept d.MKV for videos; c.txt and f appear in neither.
        assertEquals(new HashSet<>(asList(dir + "/IMG_1.jpg", dir + "/IMG_2.jpg", dir + "/a.png", dir + "/b.gif")),
                new HashSet<>(files.getImgListByDir(dir)));
        assertEquals(new HashSet<>(asList(dir + "/VID_1.mp4", dir + "/VID_2.mp4", dir + "/d.MKV")), new HashSet<>(files.getVideoListByDir(dir)));

        File song = write(new File(Environment.getExternalStorageDirectory(), "Music/song.mp3"));
        // Both tracks are listed in the audio table, but only song.mp3 exists on disk, and
        // getMusics is expected to return just that one.
        for (String path : new String[]{song.getAbsolutePath(), song.getParent() + "/gone.mp3"}) {
            ContentValues values = new ContentValues();
            values.put("_data", path);
            values.put("_display_name", new File(path).getName());
            values.put("_size", 16);
            app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        }
        List<Music> musics = files.getMusics();
        assertEquals(1, musics.size());
        // Music's fields are read by their names, data and name, through a Gson JSON tree.
        JsonObject music = new Gson().toJsonTree(musics.get(0)).getAsJsonObject();
        assertEquals(song.getAbsolutePath(), music.get("data").getAsString());
        assertEquals("song.mp3", music.get("name").getAsString());

        // The decode finishes off the main thread, so the test waits until one bitmap arrives. The
        // pixel check is loose because the source is a lossy JPEG of solid red.
        files.glideBitmap(red.getAbsolutePath());
        await(() -> files.bitmaps.size() == 1);
        Bitmap bitmap = files.bitmaps.get(0);
        assertEquals(64, bitmap.getWidth());
        int pixel = bitmap.getPixel(32, 32);
        assertTrue(Color.red(pixel) > 200 && Color.blue(pixel) < 60);
    }
}
