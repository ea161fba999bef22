/*
 * Settings screen that shows the app version and drives three controls: a lock toggle, a location
 * toggle and a link to the profile screen. The lock icon and lockState are set from the stored
 * lock password in initView, flipped on tap just before LockActivity opens, and reconciled in
 * onActivityResult from the result code LockActivity returns. The location toggle only flips its
 * own flag and icon.
 */
package com.valvalio.sfa.settings;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valvalio.sfa.R;
import com.valvalio.sfa.property.Globals;
import com.valvalio.sfa.utils.DeviceInfo;
import com.valvalio.sfa.utils.PreferenceUtil;

import java.io.UnsupportedEncodingException;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Passed as request codes when LockActivity is started, while onActivityResult compares the
     * returned result code with these same values, so any other result, RESULT_CANCELED included,
     * leaves the lock icon and flag unchanged.
     */
    static final int RESULT_LOCK_SETTING_OK = 101, RESULT_LOCK_SETTING_CANCEL = 102;
    /**
     * lockState true means no lock password is stored, so the next tap opens LockActivity to set
     * one; false means one exists, and the tap opens it in unlock mode.
     */
    private boolean lockState = true, locationState = true;
    private ImageButton ibtn_cnc_lock, ibtn_cnc_location;
    private RelativeLayout rl_cnc_profile;
    private Button btn_top_menu;
    private TextView tv_app_version;
    private Globals mGlobals;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mGlobals = Globals.getInstance();

        // Phones stay in portrait, following the sensor so either portrait direction works; other
        // platform types keep the default orientation.
        if(mGlobals.platformType.equals("mobile")){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        setContentView(R.layout.activity_setting);
        initView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_LOCK_SETTING_OK) {
            ibtn_cnc_lock.setImageResource(R.drawable.btn_modify_on);
        } else if (resultCode == RESULT_LOCK_SETTING_CANCEL) {
            // An unlock flow returning 102 re-reads storage so flag and icon match it: a remaining
            // password shows the lock on with lockState false, otherwise off with lockState true.
            PreferenceUtil preference = PreferenceUtil.getInstance(SettingActivity.this);
            if (TextUtils.isEmpty(preference.getLockPw())) {
                ibtn_cnc_lock.setImageResource(R.drawable.btn_modify_off);
                lockState = true;
            } else {
                ibtn_cnc_lock.setImageResource(R.drawable.btn_modify_on);
                lockState = false;
            }
        }
    }

    private void initView() {
        btn_top_menu = findViewById(R.id.btn_top_menu);
        ibtn_cnc_lock = findViewById(R.id.ibtn_cnc_lock);
        ibtn_cnc_location = findViewById(R.id.ibtn_cnc_location);
        rl_cnc_profile = findViewById(R.id.rl_cnc_profile);
        tv_app_version = findViewById(R.id.tv_app_version);

        btn_top_menu.setOnClickListener(this);
        ibtn_cnc_lock.setOnClickListener(this);
        ibtn_cnc_location.setOnClickListener(this);
        rl_cnc_profile.setOnClickListener(this);

        PreferenceUtil preference = PreferenceUtil.getInstance(SettingActivity.this);
        // TextUtils.isEmpty counts null as empty, so a password that was never saved means the
        // lock is off.
        if (!TextUtils.isEmpty(preference.getLockPw())) {
            lockState = false;
            ibtn_cnc_lock.setImageResource(R.drawable.btn_modify_on);
        } else {
            lockState = true;
            ibtn_cnc_lock.setImageResource(R.drawable.btn_modify_off);
        }

        // App 버전 정보
        String appVer = "";
        // Either lookup failure leaves appVer as the empty string, so the version label is blank
        // instead of the screen failing.
        try{
            appVer = DeviceInfo.getAppVersion(this);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        tv_app_version.setText(appVer);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_top_menu:
                finish();
                break;
            case R.id.ibtn_cnc_location:
                if (locationState) {
                    ibtn_cnc_location.setImageResource(R.drawable.btn_modify_on);
                    locationState = false;
                } else {
                    ibtn_cnc_location.setImageResource(R.drawable.btn_modify_off);
                    locationState = true;
                }
                break;
            case R.id.ibtn_cnc_lock:
                // Example: with no password, lockState is true, so the tap sets it false, shows
                // the on icon before LockActivity answers, and uses request 101; the other branch
                // adds the unlock extra and uses 102.
                if (lockState) {
                    lockState = false;
                    ibtn_cnc_lock.setImageResource(R.drawable.btn_modify_on);
                    Intent lockIntent = new Intent(SettingActivity.this, LockActivity.class);
                    startActivityForResult(lockIntent, RESULT_LOCK_SETTING_OK);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                } else {
                    lockState = true;
                    ibtn_cnc_lock.setImageResource(R.drawable.btn_modify_off);
                    Intent lockIntent = new Intent(SettingActivity.this, LockActivity.class);
                    lockIntent.putExtra("unlock", true);
                    startActivityForResult(lockIntent, RESULT_LOCK_SETTING_CANCEL);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
                break;
            case R.id.rl_cnc_profile:
                // Finishing here removes this screen from the back stack, so leaving the profile
                // screen does not return to settings.
                Intent profileIntent = new Intent(SettingActivity.this, ProfileActivity.class);
                startActivity(profileIntent);
                finish();
                break;
        }
    }
}
