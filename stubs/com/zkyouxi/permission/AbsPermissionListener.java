// Stand-in for the maker's permission library (not served by any registry): the listener that
// ZKPermissionManager reports to, with the three callbacks the SDK's screens override.
package com.zkyouxi.permission;

public abstract class AbsPermissionListener {

    public abstract void onGrantedPermission(int requestCode, String permissionName);

    public abstract void onDeniedPermission(int requestCode, String permissionName);

    /** Called once a request is over, whatever its outcome (at once when nothing had to be asked). */
    public abstract void afterRequestProcess(int requestCode);
}
