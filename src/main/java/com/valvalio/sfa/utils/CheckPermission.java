/*
 * Asks at runtime for external storage read and write and camera permissions through the
 * TedPermission library, taking the rationale and denied texts from string resources.
 */
package com.valvalio.sfa.utils;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.valvalio.sfa.R;

import java.util.List;

public class CheckPermission {

    private Activity mActivity;

    /**
     * The activity is kept for the library call and for building the toast and its strings.
     */
    public CheckPermission(Activity activity) {

        this.mActivity = activity;
    }

    /**
     * One listener serves each check: granting does nothing further, and any denial only shows a
     * short toast.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {

            // 권한 허용
        }

        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {

            // 권한 거부
            Toast.makeText(mActivity, mActivity.getString(R.string.toast_permission_reject), Toast.LENGTH_SHORT).show();
        }
    };

    public void checkPermissions() {

        // Below API 23 permissions are granted at install time, so nothing is requested and the
        // listener is never called.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){ // 안드로이드 버전이 마시멜로(M) 이상인지 체크

            TedPermission.with(mActivity)
                    .setPermissionListener(permissionListener)
                    .setRationaleMessage(mActivity.getString(R.string.toast_permission_msg))
                    .setDeniedMessage(mActivity.getString(R.string.toast_permission_setting))
                    .setPermissions(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                    )
                    .check();
        }
    }
}
