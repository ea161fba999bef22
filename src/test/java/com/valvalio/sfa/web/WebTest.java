package com.valvalio.sfa.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valvalio.sfa.AppTestBase;
import com.valvalio.sfa.HomeActivity;
import com.valvalio.sfa.R;
import com.valvalio.sfa.login.LoginActivity;
import com.valvalio.sfa.property.Const;
import com.valvalio.sfa.property.Globals;
import com.valvalio.sfa.utils.RetrofitSingleton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import sfaserver.SfaServer;

public class WebTest extends AppTestBase {

    private static WebView webView(Activity activity) {
        return activity.findViewById(activity instanceof HomeActivity ? R.id.wv_home : R.id.wv_detail);
    }

    private static WebViewClient client(Activity activity) {
        return shadowOf(webView(activity)).getWebViewClient();
    }

    private static WebDetailActivity openDetail(String url) {
        Globals.getInstance().detailUrl = url;
        return launch(WebDetailActivity.class, null);
    }

    @Test
    public void detailLinkOpensTheNextDetailScreen() throws Exception {
        WebDetailActivity first = openDetail("/mobile/detail.html");
        assertEquals(Const.SERVER_URL + "/mobile/detail.html", shadowOf(webView(first)).getLastLoadedUrl());
        assertEquals(View.GONE, first.findViewById(R.id.rl_webdetail_title).getVisibility());

        assertTrue(client(first).shouldOverrideUrlLoading(webView(first),
                "app://detail?url=%2Fmobile%2Fdetail.html%3Fid%3D7&title=Order%207&rotation=horizontal"));
        WebDetailActivity next = launch(WebDetailActivity.class, awaitStarted(WebDetailActivity.class));
        assertEquals("Order 7", ((TextView) next.findViewById(R.id.tv_detail_title)).getText().toString());
        assertEquals(Const.SERVER_URL + "/mobile/detail.html?id=7", shadowOf(webView(next)).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, next.getRequestedOrientation());
        assertNull(Globals.getInstance().rotation);

        next.findViewById(R.id.btn_detail_back).performClick();
        assertTrue(next.isFinishing());
    }

    @Test
    public void backKeyModeAndCloseWithRefresh() throws Exception {
        ActivityController<WebDetailActivity> below = Robolectric.buildActivity(WebDetailActivity.class).setup();
        WebDetailActivity top = openDetail("/mobile/detail.html");

        client(top).shouldOverrideUrlLoading(webView(top), "app://backkey");
        shadowOf(Looper.getMainLooper()).idle();
        top.onBackPressed();
        assertEquals("javascript: fnBackTarget();", shadowOf(webView(top)).getLastLoadedUrl());
        assertFalse(top.isFinishing());

        client(top).shouldOverrideUrlLoading(webView(top), "app://close?refresh=Y&function=fnReload()");
        assertTrue(top.isFinishing());
        below.pause().resume();
        assertEquals(1, shadowOf(webView(below.get())).getReloadInvocations());
        assertEquals("javascript:fnReload();", shadowOf(webView(below.get())).getLastLoadedUrl());
        below.pause().resume();
        assertEquals(1, shadowOf(webView(below.get())).getReloadInvocations());
    }

    @Test
    public void logoutLinkEndsTheSessionAndForgetsTheAccount() throws Exception {
        SfaServer.sessions.clear();
        assertEquals("0000", RetrofitSingleton.getInstance().getService().doLogin("kim", "kim1234", "mobile")
                .execute().body().get("resCd").getAsString());
        assertTrue(SfaServer.sessions.containsValue("kim"));
        preference().putUserId("kim");
        preference().putUserPw("kim1234");
        Globals.getInstance().startUrl = "/mobile/main.html";
        Globals.getInstance().companyName = "valvalio";
        HomeActivity home = launch(HomeActivity.class, null);

        client(home).shouldOverrideUrlLoading(webView(home), "app://logout");
        Intent login = awaitStarted(LoginActivity.class);
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(SfaServer.sessions.containsValue("kim"));
        assertEquals("", preference().getUserId());
        assertEquals("", preference().getUserPw());
        assertNull(Globals.getInstance().companyName);
        assertTrue(home.isFinishing());
    }

    @Test
    public void loaderFollowsPageLoadsAndOtherLinksLoadInTheWebView() {
        WebDetailActivity detail = openDetail("/mobile/detail.html");
        client(detail).onPageStarted(webView(detail), "https://example.com/", null);
        assertEquals(View.VISIBLE, detail.avi.getVisibility());
        client(detail).onPageFinished(webView(detail), "https://example.com/");
        assertEquals(View.GONE, detail.avi.getVisibility());
        assertFalse(client(detail).shouldOverrideUrlLoading(webView(detail), "https://example.com/other"));
    }

    @Test
    public void fileInputGetsPickedFilesCameraPhotoOrNull() {
        WebDetailActivity detail = openDetail("/mobile/detail.html");
        Uri[][] received = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> received[0] = value;
        ShadowActivity shadow = shadowOf(detail);

        shadowOf(webView(detail)).getWebChromeClient().onShowFileChooser(webView(detail), callback, null);
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertEquals(Const.INPUT_FILE_REQUEST_CODE, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri picked = Uri.parse("content://media/external/file/12");
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, received[0]);

        shadowOf(webView(detail)).getWebChromeClient().onShowFileChooser(webView(detail), callback, null);
        chooser = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertTrue(received[0][0].toString().startsWith("content://com.valvalio.sfa.provider/pictures/"));

        shadowOf(webView(detail)).getWebChromeClient().onShowFileChooser(webView(detail), callback, null);
        chooser = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertNull(received[0]);
    }

    @Test
    public void downloadIsNamedByTheHeaderAndOpensWhenComplete() throws Exception {
        assertEquals("r.pdf", WebDetailActivity.parseContentDisposition("attachment; filename=\"r.pdf\""));
        assertEquals("r.pdf", WebDetailActivity.parseContentDisposition("attachment;filename=r.pdf"));
        assertNull(WebDetailActivity.parseContentDisposition("inline"));

        // On a device the public Downloads folder lies in external storage's root.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        WebDetailActivity detail = openDetail("/mobile/detail.html");
        DownloadManager manager = (DownloadManager) detail.getSystemService(Context.DOWNLOAD_SERVICE);
        String url = Const.SERVER_URL + "/files/report.txt";
        shadowOf(webView(detail)).getDownloadListener().onDownloadStart(url, "", "attachment; filename=\"..\"", "text/plain", 21);
        assertEquals(0, shadowOf(manager).getRequestCount());
        shadowOf(webView(detail)).getDownloadListener().onDownloadStart(url, "", "inline", "text/plain", 21);
        assertEquals("report.txt", shadowOf(shadowOf(manager).getRequest(0)).getTitle().toString());
        shadowOf(webView(detail)).getDownloadListener().onDownloadStart(url, "", "attachment; filename=\"50% off.txt\"", "text/plain", 21);
        assertEquals("50% off.txt", shadowOf(shadowOf(manager).getRequest(1)).getTitle().toString());
        shadowOf(webView(detail)).getDownloadListener().onDownloadStart(url, "", "attachment; filename=\"sales%20report.txt\"", "text/plain", 21);
        assertEquals(3, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(2);
        assertEquals("sales report.txt", shadowOf(request).getTitle().toString());
        assertEquals(Uri.parse(url), shadowOf(request).getUri());

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        Intent view = awaitStarted("viewer", intent -> Intent.ACTION_VIEW.equals(intent.getAction()));
        assertEquals("content://com.valvalio.sfa.provider/download/sales%20report.txt", view.getDataString());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        await("no viewer toast", () -> "Not found. Cannot open file.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
