package com.valvalio.sfa;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.valvalio.sfa.fcm.SendDeviceInfo;
import com.valvalio.sfa.property.Const;
import com.valvalio.sfa.property.Globals;
import com.valvalio.sfa.settings.SettingActivity;
import com.valvalio.sfa.utils.PreferenceUtil;
import com.valvalio.sfa.web.CustomWebViewClient;
import com.valvalio.sfa.web.WebDetailActivity;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * The screen after login: the server's start page, with a settings button.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {
    private WebView wv_home;
    private Button btn_home_setting;
    /**
     * Handed to CustomWebViewClient, which shows it when a page starts loading and hides it when
     * the page finishes.
     */
    public AVLoadingIndicatorView avi;

    private Globals mGlobals;
    private PreferenceUtil mPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGlobals = Globals.getInstance();
        // IntroActivity sets platformType from the screen's smallest width, so it must run before
        // this screen. Only "mobile" is held to portrait, and a "tablet" rotates freely.
        if (mGlobals.platformType.equals("mobile")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        setContentView(R.layout.activity_home);
        mPreference = PreferenceUtil.getInstance(this);

        btn_home_setting = findViewById(R.id.btn_home_setting);
        btn_home_setting.setOnClickListener(this);
        avi = findViewById(R.id.avi);

        wv_home = findViewById(R.id.wv_home);
        // These settings let the server pages run scripts, keep DOM storage and a database, and
        // fit a wide layout that the user can zoom.
        wv_home.getSettings().setJavaScriptEnabled(true);
        wv_home.getSettings().setDefaultTextEncodingName("UTF-8");
        wv_home.getSettings().setUseWideViewPort(true);
        wv_home.getSettings().setLoadWithOverviewMode(true);
        wv_home.getSettings().setBuiltInZoomControls(true);
        wv_home.getSettings().setSupportZoom(true);
        wv_home.getSettings().setDomStorageEnabled(true);
        wv_home.getSettings().setDatabaseEnabled(true);
        wv_home.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        wv_home.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // The client gets mHandler so that links in the page become messages to this activity. A
        // message whose code this handler does not list, such as the back-key one, falls to
        // default and does nothing here.
        wv_home.setWebViewClient(new CustomWebViewClient(mHandler, this, HomeActivity.this, avi, mPreference));
        // With startUrl "/mobile/main.html", as the tests set it, this loads Const.SERVER_URL +
        // "/mobile/main.html".
        wv_home.loadUrl(Const.SERVER_URL + mGlobals.startUrl);

        // 푸시로 받은 페이지를 상세 화면으로 연다
        if (!TextUtils.isEmpty(mGlobals.pushUrl)) {
            mGlobals.detailUrl = mGlobals.pushUrl;
            // Clearing pushUrl makes a push open its page once: a later onCreate, for example
            // after a tablet rotates, finds it empty and does not open the detail again.
            mGlobals.pushUrl = null;
            mHandler.sendEmptyMessage(Const.HANDLE_MESSAGE_DETAIL_PAGE);
        }
    }

    /**
     * Created during construction on the main thread, so its messages run on the main looper,
     * whichever callback sent them.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Const.HANDLE_MESSAGE_DETAIL_PAGE:
                    // The detail screen is started for a result under
                    // Const.LIST_REFRESH_RESULTCODE.
                    startActivityForResult(new Intent(HomeActivity.this, WebDetailActivity.class), Const.LIST_REFRESH_RESULTCODE);
                    break;
                case Const.HANDLE_MESSAGE_SEND_DEVICE_INFO:
                    // The tests check that after this message the server holds a device row under
                    // the stored user id.
                    new SendDeviceInfo().doDeviceInfo(HomeActivity.this);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_home_setting) {
            startActivity(new Intent(HomeActivity.this, SettingActivity.class));
        }
    }
}
