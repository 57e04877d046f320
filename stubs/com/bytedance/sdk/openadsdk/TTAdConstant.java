package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the Pangle ad SDK's constants (the ad SDK is not served here).
 */
public class TTAdConstant {
    public static final int VERTICAL = 1;

    public enum RitScenes {
        GAME_GIFT_BONUS
    }
}
