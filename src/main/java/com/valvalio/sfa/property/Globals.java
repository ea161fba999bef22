/*
 * Process-wide singleton, created on the first getInstance call, that carries shared mutable state
 * between screens: platform type, handlers, URLs, titles and the user map filled by login. Most
 * fields are public and read or written directly, and getUserDataMap returns the live map, so
 * callers clear and fill it in place. clear resets session fields but keeps platformType,
 * homeTitle, rotation, pageStartedActivity, pageFinishedActivity, historyBack and startUrl.
 */
package com.valvalio.sfa.property;

import android.net.Uri;
import android.os.Handler;

import com.valvalio.sfa.data.UserData;
import com.valvalio.sfa.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class Globals {
    public String platformType;
    private static Globals sInstance;
    public Uri ProfilePhotoUri = null;
    public int skinSize;
    public String homeTitle = null;
    public Handler loadHandler;
    public Handler pushHandler;
    public String writeVisible;
    public String companyName;
    private PreferenceUtil mPreference;
    public String pageStartedActivity = null;
    public String pageFinishedActivity = null;
    private ArrayList<UserData> sArrUser = new ArrayList<>();
    /**
     * Keyed by USER_ID, so only one user per id is kept.
     */
    private HashMap<String, UserData> sUserDataMap = new HashMap<>();
    public String detailTitle;
    public String detailUrl = null;
    public String rotation = null;
    public String pushUrl = null;
    public String fragment;
    public boolean historyBack = false;
    public String pushId;
    public String setDeviceUrl;
    public String startUrl;

    /**
     * Private, so getInstance is the only way to obtain the shared object.
     */
    private Globals() {}

    public static Globals getInstance() {
        if (sInstance == null) {
            sInstance = new Globals();
        }
        return sInstance;
    }

    public HashMap<String, UserData> getUserDataMap() {
        return sUserDataMap;
    }

    /**
     * Called by the login error paths before the login screen restarts; empties both collections
     * and nulls the handlers and URLs.
     */
    public void clear() {
        sArrUser.clear();
        sUserDataMap.clear();
        skinSize = 0;
        ProfilePhotoUri = null;
        pushHandler = null;
        loadHandler = null;
        writeVisible = null;
        companyName = null;
        detailUrl = null;
        pushUrl = null;
        detailTitle = null;
        fragment = null;
        pushId = null;
        setDeviceUrl = null;
    }
}
