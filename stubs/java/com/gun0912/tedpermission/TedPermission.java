/*
 * Stand-in for TedPermission 2.x's entry point with(Context), which no served version has. It hands
 * on to the served 3.x builder, which does the asking.
 */
package com.gun0912.tedpermission;

import android.content.Context;

import com.gun0912.tedpermission.provider.TedPermissionProvider;

public class TedPermission {

    public static com.gun0912.tedpermission.normal.TedPermission.Builder with(Context context) {
        // The 3.x builder reads its Context from the provider, which the library's merged
        // manifest would start.
        TedPermissionProvider.context = context;
        return com.gun0912.tedpermission.normal.TedPermission.create();
    }
}
