/*
 * Register it with getIntentFilter; each of the four broadcasts then becomes listener calls. A
 * peer change or a connection change does not carry the data itself, so the receiver queries the
 * manager over the stored channel and forwards the asynchronous result. A connected state triggers
 * two separate queries, whose results may arrive in either order; any other connection state
 * reports a disconnection. The listener is called without a null check, so it must be given.
 */
package com.valrito.phonemove.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import com.valrito.phonemove.iml.DirectActionListener;

/**
 * Turns the four Wi-Fi Direct system broadcasts into DirectActionListener calls.
 */
public class DirectBroadcastReceiver extends BroadcastReceiver {

    private WifiP2pManager wifiP2pManager;
    private WifiP2pManager.Channel channel;
    private DirectActionListener directActionListener;

    public DirectBroadcastReceiver(WifiP2pManager wifiP2pManager, WifiP2pManager.Channel channel,
                                   DirectActionListener directActionListener) {
        this.wifiP2pManager = wifiP2pManager;
        this.channel = channel;
        this.directActionListener = directActionListener;
    }

    /**
     * Exactly the four actions that onReceive handles; any other action falls through all its
     * branches and does nothing.
     */
    public static IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        return intentFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
            // A missing extra yields -1. Only STATE_ENABLED counts as true, so -1 and the disabled
            // state both report false.
            int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
            directActionListener.wifiP2pEnabled(state == WifiP2pManager.WIFI_P2P_STATE_ENABLED);
        } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
            // 设备列表变化，重新拉取
            wifiP2pManager.requestPeers(channel, new WifiP2pManager.PeerListListener() {
                @Override
                public void onPeersAvailable(WifiP2pDeviceList peers) {
                    // Forwards the framework's device collection of the peer list.
                    directActionListener.onPeersAvailable(peers.getDeviceList());
                }
            });
        } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
            // A missing network info is treated like a lost connection and reports a
            // disconnection.
            if (networkInfo != null && networkInfo.isConnected()) {
                // Connection info (such as group owner and address) and group info (members and
                // name) come from two independent requests, so the listener must not rely on which
                // callback runs first.
                wifiP2pManager.requestConnectionInfo(channel, new WifiP2pManager.ConnectionInfoListener() {
                    @Override
                    public void onConnectionInfoAvailable(WifiP2pInfo info) {
                        directActionListener.onConnectionInfoAvailable(info);
                    }
                });
                wifiP2pManager.requestGroupInfo(channel, new WifiP2pManager.GroupInfoListener() {
                    @Override
                    public void onGroupInfoAvailable(WifiP2pGroup group) {
                        directActionListener.getWifiP2pGroup(group);
                    }
                });
            } else {
                directActionListener.onDisconnection();
            }
        } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
            WifiP2pDevice device = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
            // Passed on as read from the intent, without checking for null.
            directActionListener.onSelfDeviceAvailable(device);
        }
    }
}
