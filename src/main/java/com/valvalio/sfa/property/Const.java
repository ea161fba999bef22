/*
 * Holds fixed server addresses, endpoint paths, request and message codes, and one connectivity
 * check. The endpoint paths start with a slash and carry no host. isOnline returns false when
 * there is no ConnectivityManager or no active network, and otherwise whether the active network
 * is available.
 */
package com.valvalio.sfa.property;

import android.content.Context;
import android.net.ConnectivityManager;

public class Const {
    public static final String HOST = "https://203.0.113.82:8443";
    // The server the app talks to; the "sfa.server" system property points it elsewhere.
    public static final String SERVER_URL = System.getProperty("sfa.server", "https://203.0.113.10:8443");

    public static final String LOGIN_URL = "/sys/member/appSfaAllLogin.do";
    public static final String LOGOUT_URL = "/sys/member/appLogout.do";
    public static final String MODIFY_PHOTO_URL = "/sys/attach/AppUserFile.do";
    public static final String DEVICE_URL = "/sys/device/setDevice.do";

    /**
     * These request codes are distinct, so results from camera, gallery, list refresh, crop and
     * file input can be told apart.
     */
    public static final int CAMERA_RESULT_CODE = 1001;
    public static final int GALLERY_RESULT_CODE = 1002;
    public static final int LIST_REFRESH_RESULTCODE = 1003;
    public static final int CROP_RESULT_CODE = 1004;
    public static final int INPUT_FILE_REQUEST_CODE = 9999;

    /**
     * Message codes with distinct values, so one handler can tell the detail page, go-back and
     * send-device-info messages apart.
     */
    public static final int HANDLE_MESSAGE_DETAIL_PAGE = 101;
    public static final int HANDLE_MESSAGE_GO_BACK = 104;
    public static final int HANDLE_MESSAGE_SEND_DEVICE_INFO = 105;

    public static final String APK_VERSION_CHECK_URL = "https://203.0.113.82:8443/mobile-down/SampleSFA.JSON";


    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        if(cm.getActiveNetworkInfo() == null) return false;

        return cm.getActiveNetworkInfo().isAvailable();
    }
}
