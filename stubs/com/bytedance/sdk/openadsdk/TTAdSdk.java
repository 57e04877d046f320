package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the Pangle ad SDK's entry point (the ad SDK is not served here and reaches no
 * server): hands out the stand-in ad manager.
 */
public class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
