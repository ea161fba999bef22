/*
 * Typed access to app settings kept under fixed string keys, built on the put and get of
 * BasePreferenceUtil. Each method pair writes and reads one String under its key, casting whatever
 * get returns.
 */
package com.valvalio.sfa.utils;

import android.content.Context;

public class PreferenceUtil extends BasePreferenceUtil {
    /**
     * These strings name the stored entries; renaming one makes values saved under the old name
     * unreadable through these methods.
     */
    private static final String PROPERTY_HOST = "host";
    private static final String PROPERTY_USER_ID = "user_id";
    private static final String PROPERTY_USER_PW = "user_pw";
    private static final String PROPERTY_LOGIN_URL = "login_url";
    private static final String PROPERTY_USER_COMPANY_ID = "company_id";
    private static final String PROPERTY_GCM_PUSH_ID = "push_id";
    private static final String PROPERTY_LOCK_PASSWORD = "lock_pw";

    protected PreferenceUtil(Context context) {
        super(context);
    }

    // singleton instance
    private static PreferenceUtil mInstance = null;

    /**
     * Lazily creates one shared instance; synchronized so two threads cannot both create it. Only
     * the first caller's context reaches the base class, and later contexts are ignored.
     */
    public synchronized static PreferenceUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PreferenceUtil(context);
        }
        return mInstance;
    }

    public void putHost(String host) { put(PROPERTY_HOST, host);}
    public String getHost() { return (String) get(PROPERTY_HOST); }

    public void putUserId(String userId) { put(PROPERTY_USER_ID, userId);}
    public String getUserId() { return (String) get(PROPERTY_USER_ID); }

    public void putUserPw(String userPw) { put(PROPERTY_USER_PW, userPw);}
    public String getUserPw() { return (String) get(PROPERTY_USER_PW); }

    public void putLoginUrl(String loginUrl) { put(PROPERTY_LOGIN_URL, loginUrl);}
    public String getLoginUrl() { return (String) get(PROPERTY_LOGIN_URL); }

    public void putUserCompanyId(String companyId) { put(PROPERTY_USER_COMPANY_ID, companyId);}
    public String getUserCompanyId() { return (String) get(PROPERTY_USER_COMPANY_ID); }

    public void putPushId(String pushId) { put(PROPERTY_GCM_PUSH_ID, pushId);}
    public String getPushId() { return (String) get(PROPERTY_GCM_PUSH_ID); }

    /**
     * SettingActivity treats a null or empty lock password as lock off, so storing an empty string
     * turns the lock off there.
     */
    public void putLockPw(String lockPw) { put(PROPERTY_LOCK_PASSWORD, lockPw);}
    public String getLockPw() { return (String) get(PROPERTY_LOCK_PASSWORD); }
}
