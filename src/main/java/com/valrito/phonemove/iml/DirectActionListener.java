/*
 * Extends ChannelListener, so an implementation passed to the manager's initialize also receives
 * onChannelDisconnected alongside these events.
 */
package com.valrito.phonemove.iml;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import java.util.Collection;

/**
 * Wi-Fi Direct events handed on by DirectBroadcastReceiver, plus the channel-lost callback.
 */
public interface DirectActionListener extends WifiP2pManager.ChannelListener {

    void wifiP2pEnabled(boolean enabled);

    void onConnectionInfoAvailable(WifiP2pInfo wifiP2pInfo);

    void onDisconnection();

    void onSelfDeviceAvailable(WifiP2pDevice wifiP2pDevice);

    void onPeersAvailable(Collection<WifiP2pDevice> wifiP2pDeviceList);

    /**
     * The framework may pass null here when no group exists.
     */
    void getWifiP2pGroup(WifiP2pGroup group);
}
