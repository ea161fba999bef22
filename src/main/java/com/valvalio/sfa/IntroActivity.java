/*
 * Runs the start-up chain, in which each step starts the next only when it passes. onCreate stores
 * the platform type and any pushed actionUrl in Globals, stops with a toast when offline, asks for
 * permissions and calls checkVersion. A server versionName that differs from the installed one
 * shows an update dialog that ends the chain. Otherwise, and also when the check fails, checkLock
 * runs. It shows LockActivity when a lock password is stored, and startLogin runs only after that
 * screen returns RESULT_OK. startLogin logs in through LoginProcess with the stored id and
 * password, or opens LoginActivity.
 */
package com.valvalio.sfa;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.valvalio.sfa.login.LoginActivity;
import com.valvalio.sfa.login.LoginProcess;
import com.valvalio.sfa.property.Const;
import com.valvalio.sfa.property.Globals;
import com.valvalio.sfa.settings.LockActivity;
import com.valvalio.sfa.utils.CheckPermission;
import com.valvalio.sfa.utils.DeviceInfo;
import com.valvalio.sfa.utils.PreferenceUtil;
import com.valvalio.sfa.utils.RetrofitSingleton;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The launcher: sets the platform, keeps a pushed URL, checks the network, permissions, version and
 * app lock, then logs in with the stored account or opens LoginActivity.
 */
public class IntroActivity extends AppCompatActivity {
    /**
     * Lets onActivityResult tell LockActivity's answer apart from any other result.
     */
    private static final int REQUEST_LOCK_CHECK = 100;

    private Globals mGlobals;
    private PreferenceUtil mPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGlobals = Globals.getInstance();
        // The limit includes 600dp itself: 600 or more is "tablet", and for example 411 is
        // "mobile". The other screens read this value for the orientation lock, and logout reads
        // it for its device code.
        mGlobals.platformType = getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "tablet" : "mobile";
        mPreference = PreferenceUtil.getInstance(this);

        // 푸시로 실행된 경우 이동할 페이지
        if (getIntent().getStringExtra("actionUrl") != null) {
            // Stays in Globals until HomeActivity moves it into detailUrl after login.
            mGlobals.pushUrl = getIntent().getStringExtra("actionUrl");
        }

        // When offline, nothing is asked of the user or the server. The return keeps the rest of
        // onCreate from running on a finishing activity.
        if (!Const.isOnline(this)) {
            Toast.makeText(this, getString(R.string.network_err), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        new CheckPermission(this).checkPermissions();
        checkVersion();
    }

    private void checkVersion() {
        // The request runs asynchronously, and Retrofit delivers the callbacks on the main thread,
        // so they may start activities.
        RetrofitSingleton.getInstance().getService().getVersion().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                String apkUrl = null;
                try {
                    // A missing body, bad JSON, a missing key or a failed package lookup all throw
                    // here and end up in the catch.
                    JSONObject json = new JSONObject(response.body().toString());
                    // Any difference triggers the update, not only a newer server version: for
                    // example, a server "2.0" against an app "1.0" gives an apkUrl.
                    if (!json.getString("versionName").equals(DeviceInfo.getAppVersion(IntroActivity.this))) {
                        apkUrl = json.getString("apkUrl");
                    }
                } catch (Exception e) {
                    // Reuses onFailure's toast and checkLock. The return keeps checkLock from
                    // running a second time below.
                    onFailure(call, e);
                    return;
                }
                if (apkUrl != null) {
                    showUpdateDialog(apkUrl);
                } else {
                    checkLock();
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                Toast.makeText(IntroActivity.this, getString(R.string.check_version_err), Toast.LENGTH_SHORT).show();
                checkLock();
            }
        });
    }

    /**
     * The dialog cannot be cancelled and has only the update button, so the chain stops here. The
     * link goes to a viewer, and finishAffinity closes this task's activities.
     */
    private void showUpdateDialog(String apkUrl) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.update_msg)
                .setCancelable(false)
                .setPositiveButton(R.string.update, (dialog, which) -> {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
                    finishAffinity();
                })
                .show();
    }

    private void checkLock() {
        // A missing or empty lock password means no lock, so the lock screen is skipped.
        if (!TextUtils.isEmpty(mPreference.getLockPw())) {
            startActivityForResult(new Intent(this, LockActivity.class), REQUEST_LOCK_CHECK);
        } else {
            startLogin();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOCK_CHECK) {
            // Any other result, including the cancel result LockActivity sets on back, ends the
            // launch without logging in.
            if (resultCode == RESULT_OK) {
                startLogin();
            } else {
                finish();
            }
        }
    }

    private void startLogin() {
        // Both the stored id and the stored password must be non-empty for the automatic login.
        // Only the LoginActivity branch finishes this screen here.
        if (!TextUtils.isEmpty(mPreference.getUserId()) && !TextUtils.isEmpty(mPreference.getUserPw())) {
            new LoginProcess(this).login(mPreference.getUserId(), mPreference.getUserPw());
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }
}
