/*
 * Builds the list of files to send from the launching intent, then registers for Wi-Fi Direct
 * events and starts peer discovery once location permission is held. Tapping a listed peer asks
 * the system to connect. When connection info shows a formed group in which this phone is not the
 * owner, send runs on a background thread, connects to the owner at PORT and streams every file.
 * On success a toast appears and the screen closes. Any failure goes through fail, which clears
 * the sending flag so a later connection event can start a new attempt.
 */
package com.valrito.phonemove.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.valrito.phonemove.R;
import com.valrito.phonemove.base.BaseActivity;
import com.valrito.phonemove.broadcast.DirectBroadcastReceiver;
import com.valrito.phonemove.iml.DirectActionListener;
import com.valrito.phonemove.service.WifiServerService;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Sending screen: finds nearby phones over Wi-Fi Direct, connects to the one tapped and, once
 * the receiver is group owner, streams the picked files to it on port 25256.
 * Wire format: int count, then per file writeUTF(name), writeLong(size), raw bytes.
 */
public class SendActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks, DirectActionListener {
    /**
     * Request code passed with the location permission request.
     */
    private static final int RC_PERMISSIONS = 10011;
    private WifiP2pManager wifiP2pManager;
    private WifiP2pManager.Channel channel;
    private BroadcastReceiver broadcastReceiver;
    private TextView tv_search, tvFile;
    private RecyclerView phonelist;
    private RelativeLayout transRl;
    private View trans;
    private BaseQuickAdapter<WifiP2pDevice, BaseViewHolder> mAdapter;
    // 待发送的文件
    private List<File> files = new ArrayList<>();
    /**
     * Set when a send starts and cleared only by fail, so repeated connection events start just
     * one send at a time.
     */
    private boolean sending;

    @Override
    public int loadLayout() {
        return R.layout.activity_search;
    }

    @Override
    public void initView() {
        setStatusBar(findViewById(R.id.status));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title_name)).setText(getResources().getString(R.string.send_title));
        findViewById(R.id.roate).startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_anim));
        findViewById(R.id.ll_phone_name).setVisibility(View.GONE);
        tv_search = findViewById(R.id.tv_search);
        transRl = findViewById(R.id.trans_rl);
        trans = findViewById(R.id.tran_bg);
        tvFile = findViewById(R.id.tv_file);
        phonelist = findViewById(R.id.rv_phone);
        phonelist.setLayoutManager(new LinearLayoutManager(this));
        // Each row shows a peer's name, and tapping the row connects to that peer.
        mAdapter = new BaseQuickAdapter<WifiP2pDevice, BaseViewHolder>(R.layout.item_phone, new ArrayList<WifiP2pDevice>()) {
            @Override
            protected void convert(BaseViewHolder holder, final WifiP2pDevice device) {
                TextView name = holder.getView(R.id.tv_device_name);
                name.setText(device.deviceName);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        connect(device);
                    }
                });
            }
        };
        phonelist.setAdapter(mAdapter);

        // A failure to build the file list is shown, but setup goes on, so discovery still starts
        // with whatever files were added.
        try {
            initFiles();
        } catch (IOException e) {
            fail(e.getMessage());
        }
        initEvent();
    }

    /**
     * 图片视频直接发送原文件；联系人和日历的 JSON 先写成缓存文件再发送。
     */
    private void initFiles() throws IOException {
        // The extra "from" picks the source. A value that matches none of the three cases leaves
        // the list empty, and a send then announces zero files.
        String from = getIntent().getStringExtra("from");
        if ("图片视频".equals(from)) {
            // Pictures and videos are sent from their own paths; nothing is copied.
            for (String path : getIntent().getStringArrayListExtra("pic")) {
                files.add(new File(path));
            }
        } else if ("联系人".equals(from)) {
            // Contact and calendar JSON is written to a cache file named with the receiver's
            // constant, because the receiver decides what to import by exact file name.
            files.add(writeCache(WifiServerService.CONTACT_FILE, getIntent().getStringExtra("contact")));
        } else if ("日历".equals(from)) {
            files.add(writeCache(WifiServerService.CALENDAR_FILE, getIntent().getStringExtra("fromdata")));
        }
    }

    /**
     * Writes the JSON as UTF-8 into the cache directory, replacing any earlier file of that name,
     * and returns the file.
     */
    private File writeCache(String name, String json) throws IOException {
        File file = new File(getCacheDir(), name);
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(json.getBytes("UTF-8"));
        } finally {
            out.close();
        }
        return file;
    }

    private void initEvent() {
        // On a device without Wi-Fi Direct, the screen closes at once.
        wifiP2pManager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
        if (wifiP2pManager == null) {
            finish();
            return;
        }
        // The activity is passed as the channel listener, so channel loss reaches
        // onChannelDisconnected.
        channel = wifiP2pManager.initialize(this, getMainLooper(), this);
        // This activity is handed to the receiver as its DirectActionListener.
        broadcastReceiver = new DirectBroadcastReceiver(wifiP2pManager, channel, this);
        registerReceiver(broadcastReceiver, DirectBroadcastReceiver.getIntentFilter());
        // Discovery needs fine location. It starts at once only if that permission is already
        // granted; otherwise onPermissionsGranted starts it after the prompt.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            discoverPeers();
        } else {
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.send_permission),
                    RC_PERMISSIONS, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    private void discoverPeers() {
        // Only a failure is shown, with the system reason code appended to the message.
        wifiP2pManager.discoverPeers(channel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int reason) {
                tv_search.setText(getResources().getString(R.string.send_search_fail) + reason);
            }
        });
    }

    /**
     * A successful connect request only means that connecting began; sending waits for
     * onConnectionInfoAvailable.
     */
    private void connect(WifiP2pDevice device) {
        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = device.deviceAddress;
        tv_search.setText(getResources().getString(R.string.send_connecting));
        wifiP2pManager.connect(channel, config, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int reason) {
                fail(getResources().getString(R.string.send_connect_fail) + reason);
            }
        });
    }

    /**
     * 在后台线程把全部文件发给群主。
     */
    private void send(final String host) {
        // The transfer views appear before the thread starts, and fail hides them again.
        transRl.setVisibility(View.VISIBLE);
        trans.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The connect attempt gives up after 5000 ms if nothing is listening on the
                    // owner's port.
                    Socket socket = new Socket();
                    try {
                        socket.connect(new InetSocketAddress(host, WifiServerService.PORT), 5000);
                        // Buffered so the small header writes are not sent one by one. The flush
                        // at the end pushes out the remainder before the socket closes.
                        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
                        // Header order must match receive: the count, then for each file its name,
                        // size and bytes.
                        out.writeInt(files.size());
                        byte[] buffer = new byte[8192];
                        for (final File file : files) {
                            // The current file name is set on the UI thread, because views cannot
                            // be changed from this thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tvFile.setText(file.getName());
                                }
                            });
                            // writeUTF throws if the encoded name is longer than 65535 bytes.
                            out.writeUTF(file.getName());
                            // The receiver reads exactly this many bytes for the file before it
                            // expects the next header.
                            out.writeLong(file.length());
                            InputStream in = new FileInputStream(file);
                            try {
                                int len;
                                while ((len = in.read(buffer)) != -1) {
                                    out.write(buffer, 0, len);
                                }
                            } finally {
                                in.close();
                            }
                        }
                        out.flush();
                    } finally {
                        // Closed on success and on failure alike.
                        socket.close();
                    }
                    // Reached only if every file was written without an exception.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SendActivity.this, getResources().getString(R.string.send_done), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                } catch (final Exception e) {
                    // Any exception, including a timeout or a refused connection, is passed to
                    // fail on the UI thread, which also clears sending.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fail(getResources().getString(R.string.send_fail) + e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Resets the screen after an error. It clears sending so the next group event can start a new
     * send, hides the transfer views, and shows the message both in place and as a toast.
     */
    private void fail(String msg) {
        sending = false;
        transRl.setVisibility(View.GONE);
        trans.setVisibility(View.GONE);
        tv_search.setText(msg);
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void wifiP2pEnabled(boolean enabled) {
    }

    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo wifiP2pInfo) {
        // 对方建组为群主，本机作为成员发送，只发一次
        if (wifiP2pInfo.groupFormed && !wifiP2pInfo.isGroupOwner && !sending) {
            sending = true;
            // The group owner's address is where the receiving phone listens.
            send(wifiP2pInfo.groupOwnerAddress.getHostAddress());
        }
    }

    @Override
    public void onDisconnection() {
    }

    @Override
    public void onSelfDeviceAvailable(WifiP2pDevice wifiP2pDevice) {
    }

    @Override
    public void onPeersAvailable(Collection<WifiP2pDevice> wifiP2pDeviceList) {
        // Each update replaces the whole list with a copy of the given peers.
        phonelist.setVisibility(View.VISIBLE);
        mAdapter.setNewInstance(new ArrayList<>(wifiP2pDeviceList));
    }

    @Override
    public void getWifiP2pGroup(WifiP2pGroup group) {
    }

    @Override
    public void onChannelDisconnected() {
    }

    /**
     * Only the location permission is requested, so any grant starts discovery.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        discoverPeers();
    }

    /**
     * After a denial the screen stays open, and no discovery runs.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    /**
     * Unregisters the receiver only if initEvent got far enough to register it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }
}
