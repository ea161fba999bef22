/*
 * Sends this device's details and stored push token to the server for the logged-in user. It reads
 * the user id and token from PreferenceUtil, device and app versions from DeviceInfo, and a type
 * code from Globals. It then makes one asynchronous Retrofit call whose outcome is only logged.
 */
package com.valvalio.sfa.fcm;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.valvalio.sfa.property.Globals;
import com.valvalio.sfa.utils.DeviceInfo;
import com.valvalio.sfa.utils.PreferenceUtil;
import com.valvalio.sfa.utils.RetrofitSingleton;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendDeviceInfo {
    private static final String TAG = "SendDeviceInfo";
    private PreferenceUtil mPreference;
    private Globals mGlobals;

    public void doDeviceInfo(Context context) {
        Log.e(TAG, "doDeviceInfo()");

        mPreference = PreferenceUtil.getInstance(context);
        mGlobals = Globals.getInstance();

        // With no stored user id no request is made, so the token does not reach the server.
        if (mPreference.getUserId() != null) {
            String deviceNm = null;
            String appVer = null;
            String osVer = null;
            String CD_TYPE = null;

            // If any lookup throws, the values not yet read stay null and the request is still
            // sent with them.
            try {
                deviceNm = DeviceInfo.getDeviceName();
                appVer = DeviceInfo.getAppVersion(context);
                osVer = DeviceInfo.getOsVersion();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // token 확인
            Log.e("SHIN", "token : " + mPreference.getPushId());

            // Any non-null platform type other than mobile yields T; a null type leaves CD_TYPE
            // null.
            if(mGlobals.platformType != null) {
                if(mGlobals.platformType.equals("mobile")) {
                    CD_TYPE = "M";
                } else {
                    CD_TYPE = "T";
                }
            }

            Call<JsonObject> call = RetrofitSingleton.getInstance().getService().doDevice(
                    deviceNm, osVer, mPreference.getPushId(), appVer, "A", mPreference.getUserId(), CD_TYPE);

            // The call runs asynchronously, so doDeviceInfo returns before any result and callers
            // cannot learn whether it worked.
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // Unsuccessful HTTP responses fall through with no log or retry.
                    if (response.isSuccessful()) {
                        if (response.body() == null || TextUtils.isEmpty(response.body().toString())) {
                            Log.e(TAG, "Result 값이 없습니다.");
                        } else {
                            try {
                                // The Gson body is turned back into text and parsed as org.json;
                                // only resCd 0000 counts as success, and a missing resCd throws
                                // JSONException, which is caught here.
                                JSONObject jObject = new JSONObject(response.body().toString());
                                if(jObject.getString("resCd").equals("0000")){
                                    Log.e(TAG, "FCM 토큰 전송 성공");

                                } else {
                                    Log.e(TAG, "FCM 토큰 전송 실패");

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Network or conversion failures are only logged; nothing is retried.
                    Log.e(TAG, "doDeviceInfo() : " + t.getMessage());
                }
            });
        } else {
            Log.e(TAG, "mPreference.getUSER_ID()가 없습니다.");
        }

    }
}
