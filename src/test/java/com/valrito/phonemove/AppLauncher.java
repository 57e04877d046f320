/*
 * Launches the app inside Robolectric and reports the screen it settles on. TestDevice first seeds
 * images, a video, two contacts and a calendar event. The test then resolves the package's launch
 * intent and grants whatever the first screen requested. It follows each activity start from the
 * newest screen until none are left, prints the visible texts depth first, and draws the view tree
 * at 1080x1920 into a PNG.
 */
package com.valrito.phonemove;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrito.phonemove.app.MyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * The start command (README): launches the app the way Android does — the manifest's launcher
 * activity, the permission dialog answered "allow", the splash ad answered — then prints what the
 * screen it reaches shows and saves it as target/screen.png. A few media, contact and calendar
 * rows over files it writes stand in for the device's own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        TestDevice.install();
        TestDevice.resetFileManager(app);
        File camera = TestDevice.camera();
        TestDevice.addImage(app, new File(camera, "IMG_1.jpg"), TestDevice.solid(Color.RED), 120_000);
        // The last argument is the recorded size: 5,000,000 bytes is above SizeUtils.BIG_IMG_SIZE
        // (3,145,728), so this picture counts as big, while the 120,000-byte one does not.
        TestDevice.addImage(app, new File(camera, "IMG_2.jpg"), TestDevice.solid(Color.BLUE), 5_000_000);
        // Placed under the camera folder's parent, so the screenshot sits in a sibling Screenshots
        // folder rather than the camera folder.
        TestDevice.addImage(app, new File(camera.getParentFile(), "Screenshots/S_1.jpg"), TestDevice.solid(Color.GREEN), 80_000);
        TestDevice.addVideo(app, new File(camera, "VID_1.mp4"), 2_000_000);
        TestDevice.addContact(app, "张三", "13800000001");
        TestDevice.addContact(app, "Alice", "13800000002");
        TestDevice.addEvent(app, "会议", System.currentTimeMillis());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = start(launch);
        // Null when the first screen asked for nothing. Otherwise every requested permission is
        // granted and the callback receives an all-granted result array of the same length, as the
        // system dialog would send.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        if (request != null) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        // Runs posted main-thread work, such as a delayed move to the next screen, before started
        // activities are collected.
        shadowOf(Looper.getMainLooper()).idle();
        // Each read uses the current screen, which is replaced after each start, so a chain of
        // starts is followed to its end. An intent without a component is taken off the queue and
        // otherwise ignored.
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) {
                screen = start(next);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();

        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(root);
        // Sized by hand because the decor view has no real window. At xxhdpi (3x), the configured
        // 360dp by 640dp is exactly 1080 by 1920 pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        // The class is loaded by name so any activity can be built. The unchecked cast relies on
        // the component naming an Activity subclass.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start, resume and becoming visible before it is
        // returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(View view) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
