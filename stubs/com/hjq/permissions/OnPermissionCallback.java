package com.hjq.permissions;

import java.util.List;

/**
 * Stand-in for XXPermissions' OnPermissionCallback (not served here).
 */
public interface OnPermissionCallback {
    /** Every permission asked for was granted. */
    void onGranted(List<String> permissions, boolean all);

    /** Some were denied; never = the system will not ask again for one of them. */
    void onDenied(List<String> permissions, boolean never);
}
