/*
 * Drives whole transfers under Robolectric, with the app's own screens on both ends of a loopback
 * connection. The P2p shadow answers discovery with the shared peers list and records the newest
 * channel. connected() then fakes group formation on that channel. transfer() needs a fixed order:
 * the receiver's channel is initialized first and told it owns the group, so its WifiServerService
 * binds a real ServerSocket; then the sender's channel becomes the newest and is told it is a
 * client, so it dials 127.0.0.1. The service's progress listener is wrapped so that each call is
 * recorded as a string the tests match.
 */
package com.valrito.phonemove;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.net.wifi.p2p.WifiP2pManager.*;
import static com.valrito.phonemove.MainFlowTest.click;
import static com.valrito.phonemove.MainFlowTest.open;
import static com.valrito.phonemove.MainFlowTest.text;
import static com.valrito.phonemove.service.WifiServerService.CALENDAR_FILE;
import static com.valrito.phonemove.service.WifiServerService.CONTACT_FILE;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.Channel;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valrito.phonemove.app.MyApp;
import com.valrito.phonemove.bean.FileTransfer;
import com.valrito.phonemove.broadcast.DirectBroadcastReceiver;
import com.valrito.phonemove.iml.DirectActionListener;
import com.valrito.phonemove.manager.CalendarUtil;
import com.valrito.phonemove.manager.LocalService;
import com.valrito.phonemove.service.WifiServerService;
import com.valrito.phonemove.service.WifiServerService.OnProgressChangListener;
import com.valrito.phonemove.ui.activity.CanlanderActivity;
import com.valrito.phonemove.ui.activity.ChooseActivity;
import com.valrito.phonemove.ui.activity.ContactActivity;
import com.valrito.phonemove.ui.activity.ReciveActivity;
import com.valrito.phonemove.ui.activity.SendActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiP2pManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Sending and receiving over Wi-Fi Direct; the test gives the framework's answers, the group owner is 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TransferTest.P2p.class)
public class TransferTest {
    /**
     * The application under test, read from Robolectric in setUp, whose fileManager and content
     * resolver the tests read and fill.
     */
    MyApp app;
    /**
     * Set only by transfer() and destroyed in tearDown, so a service built in one batch is torn
     * down before the next test; it stays null in tests that never call transfer().
     */
    ServiceController<WifiServerService> server;

    /** Discovery finds the test's peers and announces them as the framework does. */
    @Implements(WifiP2pManager.class)
    public static class P2p extends ShadowWifiP2pManager {
        /**
         * The channel most recently handed out; connected() attaches the group info to it, so the
         * screen that initialized last is the one that sees the group.
         */
        static Channel last;
        /**
         * Static, so it is shared across tests; setUp clears it and adds one phone before each
         * test.
         */
        static final ArrayList<WifiP2pDevice> peers = new ArrayList<>();

        @Implementation
        protected Channel initialize(Context context, Looper looper, ChannelListener listener) {
            // Records the channel and still returns it.
            return last = super.initialize(context, looper, listener);
        }

        @Implementation
        protected void discoverPeers(Channel channel, ActionListener listener) {
            // Reports success first and then sends the peers-changed broadcast the framework would
            // send, so receivers registered for that action react in the same order as on a
            // device.
            listener.onSuccess();
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WIFI_P2P_PEERS_CHANGED_ACTION));
        }

        @Implementation
        protected void requestPeers(Channel channel, PeerListListener listener) {
            // WifiP2pDeviceList's constructor that takes an ArrayList is not public, so it is
            // called by reflection with the current contents of peers.
            listener.onPeersAvailable(ReflectionHelpers.callConstructor(WifiP2pDeviceList.class, ClassParameter.from(ArrayList.class, peers)));
        }
    }

    @Before
    public void setUp() throws Exception {
        app = (MyApp) RuntimeEnvironment.getApplication();
        TestDevice.install();
        TestDevice.resetFileManager(app);
        // With these three granted, XXPermissions.request in this setup finds nothing missing and
        // calls onGranted at once, without adding its fragment.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        WifiP2pDevice phone = new WifiP2pDevice();
        phone.deviceName = "Receiver";
        // Two screens list this single peer; tapPhone checks that its name shows in the first row.
        phone.deviceAddress = "02:00:00:00:00:01";
        P2p.peers.clear();
        P2p.peers.add(phone);
        // With the choreographer paused, frames run only as the main looper's clock is advanced,
        // which frame() does.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.destroy();
        }
    }

    /** Runs the main looper and a frame: with the endless animations, frames come only when the clock moves. */
    static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    static void until(BooleanSupplier done) throws InterruptedException {
        // Gives up after 1000 failed checks: i runs 0 to 999 while the check fails, and the next
        // failure meets i equal to 1000, so the wait lasts roughly 20 s of real sleep.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue(i < 1000);
            // The real sleep lets the service and socket threads make progress; frame() then runs
            // whatever they posted to the main looper.
            Thread.sleep(20);
            frame();
        }
    }

    /**
     * Builds a connection-changed broadcast whose NetworkInfo extra is connected or disconnected,
     * on a Wi-Fi network that is marked available.
     */
    static Intent net(boolean connected) {
        return new Intent(WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** The newest channel joins the group, as owner or client, and the framework says so. */
    void connected(boolean owner) throws Exception {
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.isGroupOwner = owner;
        // Loopback means that the client's socket reaches the server running in this same JVM.
        info.groupOwnerAddress = InetAddress.getByName("127.0.0.1");
        ((P2p) Shadow.extract(app.getSystemService(WifiP2pManager.class))).setConnectionInfo(P2p.last, info);
        // frame() delivers the broadcast and runs what the receivers post.
        app.sendBroadcast(net(true));
        frame();
    }

    /** Opens the sender on a picker's intent and taps the phone it found. */
    SendActivity tapPhone(ActivityController<SendActivity> controller) {
        // setup() runs create, start and resume; discovery answers from the P2p shadow, and the
        // following frame lets the list draw its rows.
        SendActivity send = controller.setup().get();
        frame();
        View row = ((ViewGroup) send.findViewById(R.id.rv_phone)).getChildAt(0);
        assertEquals("Receiver", ((TextView) row.findViewById(R.id.tv_device_name)).getText().toString());
        // Tapping the row starts the connection; the caller then says, through connected(false),
        // how the group turned out.
        row.performClick();
        frame();
        return send;
    }

    /**
     * Opens a picker screen, selects everything and returns the Intent that tapping now_move
     * yields; transfer() later starts SendActivity with it.
     */
    static Intent pick(Class<? extends Activity> type, Intent intent) {
        Activity screen = open(type, intent);
        click(screen, R.id.check_all);
        return click(screen, R.id.now_move);
    }

    /** One batch: the receiver, as group owner, starts its service; the sender joins and sends. Returns the service's reports. */
    List<String> transfer(Intent picked) throws Exception {
        // Clears toasts and the record of started services, so the assertions below see only what
        // this batch produced.
        ShadowToast.reset();
        shadowOf(app).clearStartedServices();
        server = Robolectric.buildService(WifiServerService.class).create();
        // Registers this instance's binder, so that a bindService for WifiServerService gets the
        // service built on the previous line.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WifiServerService.class), server.get().onBind(new Intent()));
        ActivityController<ReciveActivity> recive = Robolectric.buildActivity(ReciveActivity.class).setup();
        frame();
        List<String> seen = new CopyOnWriteArrayList<>();
        // Takes whatever listener the service holds at this point, after ReciveActivity's setup,
        // so the proxy can pass each call on to it.
        OnProgressChangListener screen = ReflectionHelpers.getField(server.get(), "progressChangListener");
        server.get().setProgressChangListener((OnProgressChangListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{OnProgressChangListener.class}, (proxy, method, args) -> {
                    // Each call is recorded as its method name, followed by a File argument's
                    // name, or by FileTransfer's file name, "=" and the second argument. For
                    // example, a call with a.jpg and 100 becomes "onProgressChangeda.jpg=100", and
                    // a call with no arguments leaves the bare method name.
                    seen.add(method.getName() + (args == null ? "" : args[0] instanceof File ? ((File) args[0]).getName()
                            : ((FileTransfer) args[0]).getFileName() + "=" + args[1]));
                    // Forwards the call, so the receiving screen still updates while the call is
                    // recorded.
                    return method.invoke(screen, args);
                }));
        // The receiver's channel is the newest here, so it becomes group owner, which must start
        // the service checked on the next line.
        connected(true);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(WifiServerService.class.getName(), start.getComponent().getClassName());
        // Runs the service's start command with the exact Intent the app sent.
        server.withIntent(start).startCommand(0, 1);
        until(() -> {
            // Read again in each round, because the service assigns and binds its socket on its
            // own thread.
            ServerSocket socket = ReflectionHelpers.getField(server.get(), "serverSocket");
            return socket != null && socket.isBound();
        });

        ActivityController<SendActivity> sender = Robolectric.buildActivity(SendActivity.class, picked);
        // The sender's channel is initialized after the receiver's, so the connected(false) that
        // follows marks the sender as client.
        SendActivity send = tapPhone(sender);
        connected(false);
        until(() -> recive.get().isFinishing() && send.isFinishing());
        assertEquals(View.VISIBLE, send.findViewById(R.id.trans_rl).getVisibility());
        // The second-to-last report must name the file shown in tv_file on the sender's screen.
        assertEquals("onTransferFinished" + text(send, R.id.tv_file), seen.get(seen.size() - 2));
        // indexOf returns the first match, so its being equal to the last index means
        // "onTransferFinishedGone" occurs exactly once and comes last.
        assertEquals(seen.size() - 1, seen.indexOf("onTransferFinishedGone"));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.send_done)));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.recive_success) + TestDevice.camera().getPath()));
        // Both screens are closed before returning, so the next batch starts with no screens left
        // open.
        sender.pause().stop().destroy();
        recive.pause().stop().destroy();
        return seen;
    }

    /** Two photos, two contacts and a calendar entry picked on the app's screens reach the receiver and are imported. */
    @Test
    public void pickedItemsTravelToTheReceiverAndAreImported() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures/Trip");
        TestDevice.addImage(app, new File(dir, "a.jpg"), TestDevice.solid(Color.RED), 1000);
        TestDevice.addImage(app, new File(dir, "b.jpg"), TestDevice.solid(Color.BLUE), 1000);
        TestDevice.addContact(app, "Alice", "5550101");
        TestDevice.addContact(app, "Bob", "5550102");
        // The start time is a count of minutes times 60,000 ms, so it falls on a whole minute.
        TestDevice.addEvent(app, "Dentist", 28_333_333L * 60_000);
        Gson gson = new Gson();
        // JSON snapshots are taken before any transfer, and the checks at the end compare the
        // imported data with them.
        String contacts = gson.toJson(app.fileManager.getPhone()), events = gson.toJson(CalendarUtil.GetCalenderSchedule(app));
        // type 0 and path select the folder on the picker screen; each of the three pickers yields
        // its own batch intent.
        Intent photos = pick(ChooseActivity.class, new Intent().putExtra("path", dir.getPath()).putExtra("type", 0));
        Intent people = pick(ContactActivity.class, new Intent());
        Intent calendar = pick(CanlanderActivity.class, new Intent());

        TestDevice.install();
        ContentValues values = new ContentValues();
        values.put("name", "Phone");
        // Makes sure a calendar row named Phone exists on the device before the three batches run.
        app.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, values);
        List<String> seen = transfer(photos);
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            assertTrue(seen.contains("onProgressChanged" + name + "=100"));
            assertTrue(seen.contains("onTransferFinished" + name));
            // Each photo must arrive byte for byte in the camera folder.
            assertArrayEquals(Files.readAllBytes(new File(dir, name).toPath()), Files.readAllBytes(new File(TestDevice.camera(), name).toPath()));
        }
        assertTrue(transfer(people).contains("onProgressChanged" + CONTACT_FILE + "=100"));
        assertTrue(transfer(calendar).contains("onProgressChanged" + CALENDAR_FILE + "=100"));
        // After both imports, the JSON must equal the snapshots taken before picking.
        assertEquals(contacts, gson.toJson(app.fileManager.getPhone()));
        assertEquals(events, gson.toJson(CalendarUtil.GetCalenderSchedule(app)));
        // Contacts and calendar arrive as files with these names, but neither may be left in the
        // camera folder after import.
        assertFalse(new File(TestDevice.camera(), CONTACT_FILE).exists());
        assertFalse(new File(TestDevice.camera(), CALENDAR_FILE).exists());
    }

    /** However the receiver closes its retry loop stops; without Wi-Fi Direct it closes at once. */
    @Test
    public void receiverStopsRetryingOnCloseAndClosesWithoutWifiDirect() {
        // Makes the bind to WifiServerService fail, so this test covers a receiver that never gets
        // its service.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, WifiServerService.class));
        ReciveActivity recive = Robolectric.buildActivity(ReciveActivity.class).setup().destroy().get();
        Handler handler = ReflectionHelpers.getField(recive, "handler");
        // After destroy the retry runnable must no longer be queued on the screen's handler.
        assertFalse(handler.hasCallbacks(ReflectionHelpers.getField(recive, "runnable")));
        ActivityController<ReciveActivity> none = Robolectric.buildActivity(ReciveActivity.class);
        ((ShadowContextImpl) Shadow.extract(none.get().getBaseContext())).removeSystemService(Context.WIFI_P2P_SERVICE);
        none.setup();
        assertTrue(none.get().isFinishing());
    }

    /** With nobody listening on the owner's port the send fails on screen and the sender stays open. */
    @Test
    public void refusedConnectionIsReportedOnScreen() throws Exception {
        // The photo is added in the camera folder and passed in through the "pic" extra of the
        // SendActivity Intent.
        File photo = TestDevice.addImage(app, new File(TestDevice.camera(), "a.jpg"), TestDevice.solid(Color.RED), 1000);
        SendActivity send = tapPhone(Robolectric.buildActivity(SendActivity.class, new Intent().putExtra("from", "图片视频")
                .putStringArrayListExtra("pic", new ArrayList<>(Arrays.asList(photo.getPath())))));
        connected(false);
        until(() -> ShadowToast.shownToastCount() > 0);
        String shown = text(send, R.id.tv_search);
        // The message on screen starts with the send_fail text, and the same text is the latest
        // toast.
        assertTrue(shown.startsWith(send.getString(R.string.send_fail)));
        assertEquals(shown, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, send.findViewById(R.id.trans_rl).getVisibility());
        assertFalse(send.isFinishing());
    }

    /** Wi-Fi Direct on/off, disconnection and this device pass the filter and reach their listener methods. */
    @Test
    public void broadcastsReachTheirListenerMethods() {
        List<String> calls = new ArrayList<>();
        // The proxy records each call as its method name plus its first argument, and returns
        // null.
        DirectActionListener listener = (DirectActionListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{DirectActionListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + (args == null ? "" : " " + args[0]));
                    return null;
                });
        WifiP2pManager manager = app.getSystemService(WifiP2pManager.class);
        // Uses the receiver's own filter, so only actions it declares can reach the listener;
        // initialize also makes this channel P2p.last.
        app.registerReceiver(new DirectBroadcastReceiver(manager, manager.initialize(app, Looper.getMainLooper(), null), listener),
                DirectBroadcastReceiver.getIntentFilter());
        // The peer from setUp serves as this device, and its toString appears in the expected call
        // list.
        WifiP2pDevice self = P2p.peers.get(0);
        for (Intent intent : new Intent[]{
                new Intent(WIFI_P2P_STATE_CHANGED_ACTION).putExtra(EXTRA_WIFI_STATE, WIFI_P2P_STATE_ENABLED),
                new Intent(WIFI_P2P_STATE_CHANGED_ACTION).putExtra(EXTRA_WIFI_STATE, WIFI_P2P_STATE_DISABLED), net(false),
                new Intent(WIFI_P2P_THIS_DEVICE_CHANGED_ACTION).putExtra(EXTRA_WIFI_P2P_DEVICE, self)}) {
            app.sendBroadcast(intent);
            frame();
        }
        // One call per broadcast, in the order they were sent: state on, state off, disconnect,
        // this-device.
        assertEquals(Arrays.asList("wifiP2pEnabled true", "wifiP2pEnabled false", "onDisconnection", "onSelfDeviceAvailable " + self), calls);
    }

    /** A bound LocalService waits on 25256 and saves a file sent in the sender's format into DCIM/Camera. */
    @Test
    public void localServiceReceivesAFile() throws Exception {
        LocalService service = ((LocalService.LocalBinder) Robolectric.buildService(LocalService.class).create().get()
                .onBind(new Intent())).getService();
        service.startWaitDataThread();
        byte[] body = "hello phone".getBytes(UTF_8);
        Socket[] socket = new Socket[1];
        // Connection attempts are retried, because the wait thread opens the port on its own
        // schedule; the one-element array lets the lambda hand the socket out.
        until(() -> {
            try {
                socket[0] = new Socket("127.0.0.1", WifiServerService.PORT);
                return true;
            } catch (IOException e) {
                return false;
            }
        });
        try (DataOutputStream out = new DataOutputStream(socket[0].getOutputStream())) {
            // Writes an int 1, then the name as writeUTF (a two-byte length and modified UTF-8),
            // then the length as a long, then the bytes.
            out.writeInt(1);
            out.writeUTF("note.txt");
            out.writeLong(body.length);
            out.write(body);
        }
        File got = new File(TestDevice.camera(), "note.txt");
        // The file is written on the service's thread, so the test polls until its length reaches
        // the body's 11 bytes.
        until(() -> got.length() == body.length);
        assertArrayEquals(body, Files.readAllBytes(got.toPath()));
    }
}
