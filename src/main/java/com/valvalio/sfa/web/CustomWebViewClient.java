package com.valvalio.sfa.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.gson.JsonObject;
import com.valvalio.sfa.login.LoginActivity;
import com.valvalio.sfa.property.Const;
import com.valvalio.sfa.property.Globals;
import com.valvalio.sfa.utils.PreferenceUtil;
import com.valvalio.sfa.utils.RetrofitSingleton;
import com.wang.avi.AVLoadingIndicatorView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the loader while a page loads and handles the pages' app:// links; other links load in the
 * WebView.
 */
public class CustomWebViewClient extends WebViewClient {
    private Handler mHandler;
    private Context mContext;
    private Activity mActivity;
    private AVLoadingIndicatorView mAvi;
    private PreferenceUtil mPreference;
    private Globals mGlobals;

    public CustomWebViewClient(Handler handler, Context context, Activity activity, AVLoadingIndicatorView avi, PreferenceUtil preference) {
        this.mHandler = handler;
        this.mContext = context;
        this.mActivity = activity;
        this.mAvi = avi;
        this.mPreference = preference;
        mGlobals = Globals.getInstance();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        mAvi.show();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        mAvi.hide();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!url.startsWith("app://")) {
            return false;
        }
        Uri uri = Uri.parse(url);
        switch (uri.getHost()) {
            case "detail":
                mGlobals.detailUrl = uri.getQueryParameter("url");
                mGlobals.detailTitle = uri.getQueryParameter("title");
                mGlobals.rotation = uri.getQueryParameter("rotation");
                mHandler.sendEmptyMessage(Const.HANDLE_MESSAGE_DETAIL_PAGE);
                break;
            case "backkey":
                mHandler.sendEmptyMessage(Const.HANDLE_MESSAGE_GO_BACK);
                break;
            case "device":
                mHandler.sendEmptyMessage(Const.HANDLE_MESSAGE_SEND_DEVICE_INFO);
                break;
            case "close":
                // 아래 상세 화면이 onResume에서 새로고침 또는 함수를 실행한다
                WebDetailActivity.mWebRefresh = "Y".equals(uri.getQueryParameter("refresh"));
                if (uri.getQueryParameter("function") != null) {
                    WebDetailActivity.mFuction = uri.getQueryParameter("function");
                }
                mActivity.finish();
                break;
            case "logout":
                doLogout();
                break;
            default:
                break;
        }
        return true;
    }

    private void doLogout() {
        // "M" for a phone and "T" for a tablet, following IntroActivity's platform type.
        String cdType = mGlobals.platformType.equals("mobile") ? "M" : "T";
        Call<JsonObject> call = RetrofitSingleton.getInstance().getService().doLogout(mPreference.getUserId(), cdType);
        // Both the answer and the failure lead to goLogin, so logout always ends at the login
        // screen.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                goLogin();
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                goLogin();
            }
        });
    }

    private void goLogin() {
        // Emptying the id and password stops IntroActivity's automatic login on the next start,
        // because startLogin needs both to be non-empty.
        mPreference.putUserId("");
        mPreference.putUserPw("");
        mGlobals.clear();
        // 앱 모든 activity 종료
        ActivityCompat.finishAffinity(mActivity);
        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mActivity.startActivity(intent);
    }
}
