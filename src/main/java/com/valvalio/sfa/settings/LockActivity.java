/*
 * Serves three modes through one password field, and onClick picks the mode from the "unlock"
 * extra and from whether a lock password is stored. A stored password with no extra means the
 * start-up check, which IntroActivity starts and which answers RESULT_OK on a match. No stored
 * password and no extra means setting a new one. The extra means removing the stored one after a
 * correct entry. Each finishing branch sets the result its caller reads before finish.
 */
package com.valvalio.sfa.settings;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valvalio.sfa.R;
import com.valvalio.sfa.property.Globals;
import com.valvalio.sfa.utils.PreferenceUtil;

/**
 * Sets the app lock password (result 101), removes it with the "unlock" extra (result 102), or, when
 * one is stored and no extra is given, checks it at start (RESULT_OK). Back returns 102 and changes
 * nothing.
 */
public class LockActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText et_lock_pw;
    private Button btn_lock_ok;
    private PreferenceUtil mPreference;
    /**
     * Read once from the "unlock" extra, and false when the extra is absent.
     */
    private boolean mUnlock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Globals.getInstance().platformType.equals("mobile")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        setContentView(R.layout.activity_lock);
        mPreference = PreferenceUtil.getInstance(this);
        mUnlock = getIntent().getBooleanExtra("unlock", false);

        et_lock_pw = findViewById(R.id.et_lock_pw);
        btn_lock_ok = findViewById(R.id.btn_lock_ok);
        btn_lock_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The order of the branches matters. The empty check comes first, so an empty entry is
        // never saved; an empty password would count as no lock, since IntroActivity tests it with
        // isEmpty. With no password stored, any non-empty entry is saved at once, with no
        // confirmation. The mismatch check then guards both remaining modes. For example, with
        // "1234" stored and the unlock extra, entering "1234" clears the password and returns the
        // cancel code.
        String password = et_lock_pw.getText().toString();
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, getString(R.string.lock_msg_empty), Toast.LENGTH_SHORT).show();
        } else if (!mUnlock && TextUtils.isEmpty(mPreference.getLockPw())) {
            mPreference.putLockPw(password);
            setResult(SettingActivity.RESULT_LOCK_SETTING_OK);
            finish();
        } else if (!password.equals(mPreference.getLockPw())) {
            Toast.makeText(this, getString(R.string.lock_msg_wrong), Toast.LENGTH_SHORT).show();
            et_lock_pw.setText("");
        } else if (mUnlock) {
            // Storing "" rather than deleting the key still reads as no lock, because the callers
            // test it with isEmpty.
            mPreference.putLockPw("");
            setResult(SettingActivity.RESULT_LOCK_SETTING_CANCEL);
            finish();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Set before super so that the result is in place when the back press finishes the
        // activity.
        setResult(SettingActivity.RESULT_LOCK_SETTING_CANCEL);
        super.onBackPressed();
    }
}
