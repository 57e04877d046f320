/*
 * Checks the entry and navigation screens. SplashActivity is run through answered permission
 * requests, and MainActivity through its agreement overlay, tabs and 我的 rows, plus the pages they
 * open. The static helpers idle, click, text and open are shared with CleanTabTest. click returns
 * the next started intent, so each test can assert where a tap leads, and assertOpens then checks
 * that intent's class and from extra. The agreement state is read straight from the config
 * preferences.
 */
package com.valrito.phonemove;

import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.valrito.phonemove.app.MyApp;
import com.valrito.phonemove.ui.activity.AboutUsActivity;
import com.valrito.phonemove.ui.activity.MainActivity;
import com.valrito.phonemove.ui.activity.ReciveActivity;
import com.valrito.phonemove.ui.activity.SplashActivity;
import com.valrito.phonemove.ui.activity.UseActivity;
import com.valrito.phonemove.ui.activity.XieyiActivity;
import com.valrito.phonemove.ui.activity.XsAndMhPicActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Splash, the main screen's agreement overlay and tabs, the 我的 rows and the static pages. */
@RunWith(RobolectricTestRunner.class)
public class MainFlowTest {
    /**
     * The selected and unselected tab text colors that assertTab expects.
     */
    static final int BLUE = Color.parseColor("#2D5EDD"), BLACK = Color.parseColor("#3A3B3F");
    MyApp app;
    /**
     * Kept so a test can drive the splash lifecycle after the permission answer.
     */
    ActivityController<SplashActivity> splash;

    @Before
    public void setUp() throws Exception {
        app = (MyApp) RuntimeEnvironment.getApplication();
        TestDevice.install();
        TestDevice.resetFileManager(app);
    }

    /**
     * Runs only work that is already due; delayed posts need CleanTabTest.later.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Null when the tap started no activity, which several tests assert.
     */
    static Intent click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * setup runs the full start lifecycle, and idle then flushes posts made during it.
     */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return screen;
    }

    static MainActivity main() {
        return open(MainActivity.class, new Intent());
    }

    static void assertOpens(Intent intent, Class<?> type, int from) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // −1 is also getIntExtra's default, so it passes whether the extra is −1 or missing.
        assertEquals(from, intent.getIntExtra("from", -1));
    }

    boolean agreed() {
        // Checks only that the agree key exists, not its value.
        return app.getSharedPreferences("config", Context.MODE_PRIVATE).contains("agree");
    }

    /** Starts the splash with nothing granted and answers its dialog: all allowed but {@code denied}. */
    SplashActivity splash(boolean askAgain, String... denied) {
        // Denying everything the splash asks for makes it request all of them; a throwaway
        // SplashActivity supplies that list.
        shadowOf(app).denyPermissions(new SplashActivity().getPermissions());
        splash = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity screen = splash.get();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // The request must cover exactly that list, order aside.
        assertEquals(new HashSet<>(Arrays.asList(screen.getPermissions())), new HashSet<>(Arrays.asList(request.requestedPermissions)));
        // Drains intents started before the answer, so later reads see only what follows it.
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // the system's permission dialog
        }
        List<String> no = Arrays.asList(denied);
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            String permission = request.requestedPermissions[i];
            if (no.contains(permission)) {
                results[i] = PackageManager.PERMISSION_DENIED;
                // A denial with no rationale to show means the user chose not to be asked again,
                // the permanent case.
                shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, askAgain);
            } else {
                shadowOf(app).grantPermissions(permission);
            }
        }
        // The answer is delivered by hand, as the system dialog would deliver it.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
        return screen;
    }

    @Test
    public void splashGoesOnToMainUnlessADenialIsPermanent() {
        // Granting everything, or denying only READ_CONTACTS while it may still be asked again,
        // must open MainActivity with no from extra and finish the splash.
        for (String[] denied : new String[][]{{}, {READ_CONTACTS}}) {
            SplashActivity screen = splash(true, denied);
            assertOpens(shadowOf(screen).getNextStartedActivity(), MainActivity.class, -1);
            assertTrue(screen.isFinishing());
        }
        // A permanent denial instead opens this app's details settings page and keeps the splash
        // open. Coming back through restart and resume must then continue to MainActivity.
        SplashActivity screen = splash(false, READ_CONTACTS);
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", app.getPackageName(), null), settings.getData());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
        splash.pause().stop().restart().start().resume();
        idle();
        assertOpens(shadowOf(screen).getNextStartedActivity(), MainActivity.class, -1);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void agreeIsStoredAndHidesTheOverlayForGood() {
        MainActivity screen = main();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_xieyi).getVisibility());
        // Agreeing starts nothing, hides rl_xieyi and stores agree as true, so a new main screen
        // starts with the overlay hidden.
        assertNull(click(screen, R.id.agree));
        assertEquals(View.GONE, screen.findViewById(R.id.rl_xieyi).getVisibility());
        assertTrue(app.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("agree", false));
        assertEquals(View.GONE, main().findViewById(R.id.rl_xieyi).getVisibility());
    }

    @Test
    public void linksOpenTheAgreementsAndCloseStoresNothing() {
        MainActivity screen = main();
        // xieyi2 sends from 0 and xieyi4 from 1. close finishes the screen without storing agree,
        // so the overlay shows again next time.
        assertOpens(click(screen, R.id.xieyi2), XieyiActivity.class, 0);
        assertOpens(click(screen, R.id.xieyi4), XieyiActivity.class, 1);
        assertNull(click(screen, R.id.close));
        assertTrue(screen.isFinishing());
        assertFalse(agreed());
        assertEquals(View.VISIBLE, main().findViewById(R.id.rl_xieyi).getVisibility());
    }

    @Test
    public void mainScansPhotosAndVideosOnlyWithStorage() throws Exception {
        File photo = TestDevice.addImage(app, new File(TestDevice.camera(), "IMG_1.jpg"), TestDevice.solid(Color.RED), 100_000);
        TestDevice.addVideo(app, new File(TestDevice.camera(), "VID_1.mp4"), 2_000_000);
        // Only create runs. Without storage permission no scan happens and imgFolderBeans stays
        // null.
        Robolectric.buildActivity(MainActivity.class).create();
        assertNull(app.imgFolderBeans);
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // With storage granted, create alone yields one folder entry whose dir is the photo's
        // path, plus the single video's count and size.
        Robolectric.buildActivity(MainActivity.class).create();
        assertEquals(1, app.imgFolderBeans.size());
        assertEquals(photo.getAbsolutePath(), app.imgFolderBeans.get(0).getDir());
        assertEquals(1, app.fileManager.totalVideoNum);
        assertEquals(2_000_000, app.fileManager.totalVideoSize);
    }

    /** Pager item, tab colors (chosen first), header texts or null when hidden, tips shown. */
    static void assertTab(MainActivity screen, int item, int[] tabs, String title, boolean tips) {
        // isShown is false if any ancestor is hidden, so a header hidden through its parent still
        // counts as hidden.
        assertEquals(item, ((ViewPager) screen.findViewById(R.id.vp)).getCurrentItem());
        for (int i = 0; i < 3; i++) {
            assertEquals(i == item ? BLUE : BLACK, ((TextView) screen.findViewById(tabs[i])).getCurrentTextColor());
        }
        assertEquals(title != null, screen.findViewById(R.id.cl).isShown());
        if (title != null) {
            assertEquals(title, text(screen, R.id.name));
        }
        assertEquals(tips, screen.findViewById(R.id.tips).isShown());
        assertEquals(tips, screen.findViewById(R.id.iv_recive).isShown());
    }

    @Test
    public void tabsSwitchPagerColorsHeaderAndIcons() {
        MainActivity screen = main();
        int[] tabs = {R.id.tv_banjia_tab, R.id.tv_qingli_tab, R.id.tv_me_tab};
        // ll_qingli selects item 1 and ll_me item 2, where there is no header. ll_banjia returns
        // to item 0, where tips and iv_recive show and open UseActivity and ReciveActivity.
        click(screen, R.id.ll_qingli);
        assertTab(screen, 1, tabs, screen.getString(R.string.banjia_top_clean), false);
        assertEquals(screen.getString(R.string.banjia_top_des_clean), text(screen, R.id.banjia_top_des));
        click(screen, R.id.ll_me);
        assertTab(screen, 2, tabs, null, false);
        click(screen, R.id.ll_banjia);
        assertTab(screen, 0, tabs, screen.getString(R.string.banjia_top_title), true);
        assertEquals(screen.getString(R.string.banjia_top_des), text(screen, R.id.banjia_top_des));
        assertOpens(click(screen, R.id.tips), UseActivity.class, -1);
        assertOpens(click(screen, R.id.iv_recive), ReciveActivity.class, -1);
    }

    @Test
    public void myRowsOpenTheAgreementsAndAboutPages() {
        MainActivity screen = main();
        click(screen, R.id.ll_me);
        // rl_fuwu sends from 1 and rl_tiaokuan from 0. Opened with those intents, from 1 shows the
        // privacy text and from 0 the user text.
        Intent privacy = click(screen, R.id.rl_fuwu), user = click(screen, R.id.rl_tiaokuan);
        assertOpens(privacy, XieyiActivity.class, 1);
        assertOpens(user, XieyiActivity.class, 0);
        Intent about = click(screen, R.id.rl_us);
        assertOpens(about, AboutUsActivity.class, -1);

        XieyiActivity page = open(XieyiActivity.class, privacy);
        assertEquals("隐私政策", text(page, R.id.title_name));
        assertEquals(page.getString(R.string.xieyi_privacy), text(page, R.id.tv_content));
        click(page, R.id.back);
        assertTrue(page.isFinishing());
        page = open(XieyiActivity.class, user);
        assertEquals("用户协议", text(page, R.id.title_name));
        assertEquals(page.getString(R.string.xieyi_user), text(page, R.id.tv_content));

        AboutUsActivity us = open(AboutUsActivity.class, about);
        assertEquals("手机搬家", text(us, R.id.tv_name));
        // Only requires the version text to contain 1.0, not to equal a full string.
        assertTrue(text(us, R.id.tv_version).contains("1.0"));
    }

    @Test
    public void useAndPicturePagesOpenOnTheirLayouts() {
        UseActivity use = open(UseActivity.class, new Intent());
        assertEquals("使用说明", text(use, R.id.title_name));
        // The body is found by position: the content root's first child, whose second child is a
        // ScrollView holding the text.
        ViewGroup page = (ViewGroup) ((ViewGroup) use.findViewById(android.R.id.content)).getChildAt(0);
        TextView body = (TextView) ((ScrollView) page.getChildAt(1)).getChildAt(0);
        assertTrue(body.isShown() && body.getText().toString().contains("接收"));
        click(use, R.id.back);
        assertTrue(use.isFinishing());
        assertTrue(open(XsAndMhPicActivity.class, new Intent()).findViewById(R.id.title_name).isShown());
    }
}
