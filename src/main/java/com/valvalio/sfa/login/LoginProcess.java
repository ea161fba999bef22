/*
 * Saves the id and password to preferences, then builds the Retrofit login call from those saved
 * values plus the shared platform type and enqueues it. On result code "0000" it stores the
 * company id, two server URLs and the user list in preferences and Globals, sends the device info
 * and opens HomeActivity. Other outcomes show an error toast. HTTP errors, network failures,
 * result codes other than "0000" and JSON parse errors also wipe Globals, close all activities in
 * the task and start a fresh LoginActivity. The optional ProgressDialog is dismissed on each error
 * path, guarded against null.
 */
package com.valvalio.sfa.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.gson.JsonObject;
import com.valvalio.sfa.HomeActivity;
import com.valvalio.sfa.R;
import com.valvalio.sfa.data.UserData;
import com.valvalio.sfa.fcm.SendDeviceInfo;
import com.valvalio.sfa.property.Globals;
import com.valvalio.sfa.utils.PreferenceUtil;
import com.valvalio.sfa.utils.RetrofitSingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginProcess {
    private static String TAG = LoginProcess.class.getSimpleName();

    private Activity mActivity;
    private PreferenceUtil mPreference;
    private ProgressDialog mProgress;

    private Globals mGlobals;

    /**
     * Used while a spinner is showing; the error paths dismiss this dialog.
     */
    public LoginProcess(Activity activity, ProgressDialog progress) {
        this.mActivity = activity;
        this.mProgress = progress;
        mPreference = PreferenceUtil.getInstance(activity);
        mGlobals = Globals.getInstance();
    }

    /**
     * Leaves mProgress null, so every dismiss guard is skipped.
     */
    public LoginProcess(Activity activity) {
        this.mActivity = activity;
        mPreference = PreferenceUtil.getInstance(activity);
        mGlobals = Globals.getInstance();
    }

    public void login(String id, String pw) {
        // Written first because doLogin reads the credentials back from preferences instead of
        // taking them as parameters.
        mPreference.putUserId(id);
        mPreference.putUserPw(pw);

        try {
            doLogin();
        } catch (Exception e) {
           if (mProgress != null) mProgress.dismiss();
            e.printStackTrace();
        }
    }

    private void doLogin() {
        Call<JsonObject> call = RetrofitSingleton.getInstance().getService().doLogin(mPreference.getUserId(), mPreference.getUserPw(), mGlobals.platformType);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    // An HTTP success with no body is reported like a network error, but unlike
                    // the other failures it neither clears Globals nor restarts the login screen.
                    if (response.body() == null || TextUtils.isEmpty(response.body().toString()) ) {
                        Log.e(TAG,"Result 값이 없습니다.");
                        if (mProgress != null) mProgress.dismiss();
                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.network_err), Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            JSONObject json = new JSONObject(response.body().toString());
                            // Any resCd other than "0000" counts as a failed login; a missing
                            // resCd makes getString throw and takes the catch branch below.
                            if (json.getString("resCd").equals("0000")) {// 로그인 성공
                                // 로그인 성공 >> Globals에서 데이터 관리
                                if (mGlobals.getUserDataMap().size() > 0) {
                                    mGlobals.getUserDataMap().clear();
                                }

                                // A null or absent loginId is saved as an empty string.
                                mPreference.putUserCompanyId(json.isNull("loginId") ? "" : json.getString("loginId"));
                                Log.e("DEV","UserCompanyId : " +  mPreference.getUserCompanyId());

                                // Unlike loginId, resUrl, startUrl and addUserList must be
                                // present; getString or getJSONArray throws otherwise, and the
                                // catch branch then clears Globals after the company id has
                                // already been saved.
                                mGlobals.setDeviceUrl = json.getString("resUrl");
                                mGlobals.startUrl = json.getString("startUrl");
                                Log.e("DEV", "startUrl : " + mGlobals.startUrl);

                                JSONArray jArrUser = json.getJSONArray("addUserList");

                                // Each element becomes one map entry keyed by USER_ID; a field
                                // error inside setArrUser drops only that user, while an element
                                // that is not an object throws out to the catch below.
                                for (int i = 0; i < jArrUser.length(); i++) {
                                    setArrUser(jArrUser.getJSONObject(i));
                                }

                                SendDeviceInfo sendDeviceInfo = new SendDeviceInfo();
                                sendDeviceInfo.doDeviceInfo(mActivity);

                                // 메인페이지 이동
                                Intent intent = new Intent(mActivity, HomeActivity.class);
                                mActivity.startActivity(intent);
                                // The spinner is not dismissed here; when the caller is
                                // LoginActivity, finishing it runs its onDestroy, which does.
                                mActivity.finish();

                            } else {// 로그인 실패
                                Log.e(TAG, "서버를 확인해주세요.");
                                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.network_err), Toast.LENGTH_SHORT).show();
                                if (mProgress != null) mProgress.dismiss();
                                mGlobals.clear();
                                // 앱 모든 activity 종료
                                ActivityCompat.finishAffinity(mActivity);
                                Intent intent = new Intent(mActivity, LoginActivity.class);
                                mActivity.startActivity(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.network_err), Toast.LENGTH_SHORT).show();
                            if (mProgress != null) mProgress.dismiss();
                            mGlobals.clear();
                            // 앱 모든 activity 종료
                            ActivityCompat.finishAffinity(mActivity);
                            Intent intent = new Intent(mActivity, LoginActivity.class);
                            mActivity.startActivity(intent);
                        }
                    }
                } else {// 서버 오류 응답
                    // Reached for any non-2xx HTTP status.
                    if (mProgress != null) mProgress.dismiss();
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.network_err), Toast.LENGTH_SHORT).show();
                    mGlobals.clear();
                    // 앱 모든 activity 종료
                    ActivityCompat.finishAffinity(mActivity);
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    mActivity.startActivity(intent);
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                Log.e(TAG,"doLogin() : " + t.getMessage());
                if (mProgress != null) mProgress.dismiss();
                // A transport failure shows a different message string from the other error paths.
                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.check_version_err), Toast.LENGTH_SHORT).show();
                mGlobals.clear();
                // 앱 모든 activity 종료
                ActivityCompat.finishAffinity(mActivity);
                Intent intent = new Intent(mActivity, LoginActivity.class);
                mActivity.startActivity(intent);
            }
        });
    }

    private void setArrUser(JSONObject json) {
        try {
            // isNull is also true for an absent key, so every missing or null field becomes an
            // empty string; the last argument is always false.
            UserData mUser = new UserData(
                    json.isNull("MEMBER_SEQ") ? "" : json.getString("MEMBER_SEQ"),
                    json.isNull("GROUP_DIVISION") ? "" : json.getString("GROUP_DIVISION"),
                    json.isNull("DIVISION") ? "" : json.getString("DIVISION"),
                    json.isNull("NAME") ? "" : json.getString("NAME"),
                    json.isNull("LVL") ? "" : json.getString("LVL"),
                    json.isNull("DATE_C") ? "" : json.getString("DATE_C"),
                    json.isNull("DATE_E") ? "" : json.getString("DATE_E"),
                    json.isNull("PARENT_DIVISION") ? "" : json.getString("PARENT_DIVISION"),
                    json.isNull("USER_NM") ? "" : json.getString("USER_NM"),
                    json.isNull("EMAIL") ? "" : json.getString("EMAIL"),
                    json.isNull("PHONE") ? "" : json.getString("PHONE"),
                    json.isNull("TELEPHONE") ? "" : json.getString("TELEPHONE"),
                    json.isNull("KEYWORD") ? "" : json.getString("KEYWORD"),
                    json.isNull("JOB_GRADE") ? "" : json.getString("JOB_GRADE"),
                    json.isNull("JOB_POSITION") ? "" : json.getString("JOB_POSITION"),
                    json.isNull("FILE_URL") ? "" : json.getString("FILE_URL"),
                    json.isNull("USER_ID") ? "" : json.getString("USER_ID"),
                    json.isNull("CATEGORY") ? "" : json.getString("CATEGORY"),
                    false);
            // A later entry with the same USER_ID replaces an earlier one in the map.
            mGlobals.getUserDataMap().put(mUser.getUSER_ID(), mUser);

        } catch (JSONException e) {
            // An error here drops only this user; the loop over addUserList goes on with the next
            // one.
            e.printStackTrace();
        }
    }
}
