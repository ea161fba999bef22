/*
 * Login screen that checks both fields are filled in, shows a spinner, hides the keyboard and,
 * after a 500 ms delay, hands the trimmed id and password to LoginProcess together with that
 * spinner. The spinner it creates is dismissed here on resume and on destroy, and by LoginProcess
 * on its error paths. Leaving with the back key takes a second press within two seconds, and that
 * exit also empties the saved id and password.
 */
package com.valvalio.sfa.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valvalio.sfa.R;
import com.valvalio.sfa.property.Globals;
import com.valvalio.sfa.utils.PreferenceUtil;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText et_login_id, et_login_pw;
    private Button bt_login;
    private PreferenceUtil mPreference;
    private Globals mGlobals;
    private ProgressDialog mProgress;

    /**
     * Time of the last back press that showed the hint, in epoch milliseconds; starting at 0 makes
     * the first press always show the hint.
     */
    private long time = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGlobals = Globals.getInstance();
        // Portrait is locked only when the shared platform type is "mobile"; other types keep the
        // default orientation.
        if(mGlobals.platformType.equals("mobile")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        setContentView(R.layout.activity_login);

        init();
    }

    private void init(){
        mPreference = PreferenceUtil.getInstance(this);
        et_login_id = findViewById(R.id.et_login_id);
        et_login_pw = findViewById(R.id.et_login_pw);
        // The Done key on the password field acts like tapping the login button; returning true
        // consumes every editor action, not only Done.
        et_login_pw.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // bt_login is looked up after this listener is set, but the lambda only reads it
                // when an action fires, after init has finished.
                bt_login.performClick();
            }
            return true;
        });

        bt_login = findViewById(R.id.bt_login);
        bt_login.setOnClickListener(this);
    }

    //로딩바
    private void getLoadingCircleDialog(String msg) {
        // Each login attempt creates a new dialog in this field, and the field is what gets passed
        // to LoginProcess so that it can dismiss the same instance.
        mProgress = new ProgressDialog(this);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setMessage(msg);
        mProgress.setCancelable(false);
        mProgress.show();
    }

    // 로딩바 종료
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mProgress != null) mProgress.dismiss();
    }

    // 로딩바 종료
    @Override
    protected void onResume() {
        super.onResume();
        // Closes a spinner still showing when the user comes back to this screen.
        if (mProgress != null) mProgress.dismiss();
    }

    //back키 이벤트
    @Override
    public void onBackPressed() {
        // Example: a hint shown at 10 000 ms followed by a press at 11 500 ms is 1 500 ms apart,
        // so the second press exits; a press at 12 100 ms would instead reset the timer and show
        // the hint again.
        if(System.currentTimeMillis()-time >= 2000){
            time = System.currentTimeMillis();
            Toast.makeText(this,R.string.again,Toast.LENGTH_SHORT).show();
        }else if(System.currentTimeMillis() - time < 2000){
            // Leaving this way empties the stored id and password; each is written only when it is
            // not already empty.
            if (!TextUtils.isEmpty(mPreference.getUserId())) {
                mPreference.putUserId("");
            }
            if (!TextUtils.isEmpty(mPreference.getUserPw())) {
                mPreference.putUserPw("");
            }
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_login) {
            // The id is checked before the password, so an empty id is reported and focused first.
            if (TextUtils.isEmpty(et_login_id.getText().toString())) {
                Toast.makeText(this, getString(R.string.login_msg_id), Toast.LENGTH_SHORT).show();
                et_login_id.requestFocus();
            } else if (TextUtils.isEmpty(et_login_pw.getText().toString())) {
                Toast.makeText(this, getString(R.string.login_msg_pw), Toast.LENGTH_SHORT).show();
                et_login_pw.requestFocus();
            } else {
                getLoadingCircleDialog(getString(R.string.loging));
                // 키보드 없애기
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_login_pw.getWindowToken(), 0);

                // The field text is read when the delayed task runs, not when the button is
                // tapped.
                new Handler().postDelayed(() -> new LoginProcess(LoginActivity.this, mProgress)
                        .login(et_login_id.getText().toString().trim(), et_login_pw.getText().toString().trim()),500);
            }
        }
    }

}
