/*
 * Drives the start paths through IntroActivity, started from the launcher intent or from a push
 * notification, with the local SfaServer answering the app's requests. Each test relies on
 * AppTestBase's reset, so it begins with empty Globals and no stored login unless it stores one
 * itself. The tests cover the first start, tablet detection, the offline start, the update offer,
 * a push opening its page after an automatic login, and the home screen's messages.
 */
package com.valvalio.sfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;
import com.gun0912.tedpermission.TedPermissionActivity;
import com.valvalio.sfa.fcm.MyFirebaseMessagingService;
import com.valvalio.sfa.login.LoginActivity;
import com.valvalio.sfa.property.Const;
import com.valvalio.sfa.property.Globals;
import com.valvalio.sfa.settings.SettingActivity;
import com.valvalio.sfa.web.WebDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Path;

import sfaserver.SfaServer;

public class StartTest extends AppTestBase {

    private static Intent launcherIntent() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @Test
    public void firstStartAsksPermissionsAndOpensLogin() throws Exception {
        // With no stored login and no lock, startLogin opens LoginActivity and finishes the intro.
        // The permission request shows up as the TedPermissionActivity start.
        IntroActivity intro = launch(IntroActivity.class, launcherIntent());
        assertEquals("mobile", Globals.getInstance().platformType);
        awaitStarted(TedPermissionActivity.class);
        awaitStarted(LoginActivity.class);
        assertTrue(intro.isFinishing());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void largeScreenIsATablet() {
        launch(IntroActivity.class, launcherIntent());
        assertEquals("tablet", Globals.getInstance().platformType);
    }

    @Test
    public void offlineStartToastsAndFinishes() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the app must toast network_err and finish before any server
        // call.
        shadowOf(cm).setActiveNetworkInfo(null);
        IntroActivity intro = launch(IntroActivity.class, launcherIntent());
        awaitToast(R.string.network_err);
        assertTrue(intro.isFinishing());
    }

    @Test
    public void newerServerVersionOffersItsDownload() throws Exception {
        Path version = Files.createTempFile("version", ".json");
        // The server answers from this file, and the test expects "2.0" to differ from the built
        // app's versionName, which brings up the dialog.
        Files.writeString(version, "{\"versionName\":\"2.0\",\"apkUrl\":\"http://127.0.0.1/app.apk\"}");
        SfaServer.versionFile = version;
        try {
            launch(IntroActivity.class, launcherIntent());
            await("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent view = awaitStarted("apk download", intent -> Intent.ACTION_VIEW.equals(intent.getAction()));
            assertEquals("http://127.0.0.1/app.apk", view.getDataString());
        } finally {
            // Restores the default file, because versionFile is static and later tests expect the
            // normal version answer.
            SfaServer.versionFile = SfaServer.DIR.resolve("ValvalioSFA.JSON");
        }
    }

    @Test
    public void pushNotificationOpensItsPageAfterTheStoredLogin() throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Bundle data = new Bundle();
        // The title arrives percent-encoded, and the notification is expected to show it decoded
        // as "New order #1".
        data.putString("pushTitle", "New%20order%20%231");
        data.putString("actionUrl", "/mobile/detail.html");
        service.onMessageReceived(new RemoteMessage(data));
        Bundle withoutUrl = new Bundle();
        withoutUrl.putString("pushTitle", "Nothing");
        // A message without an actionUrl must post no notification, which is why the count below
        // is 1.
        service.onMessageReceived(new RemoteMessage(withoutUrl));

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New order #1", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(IntroActivity.class.getName(), tapped.getComponent().getClassName());
        Bundle undecodable = new Bundle();
        undecodable.putString("pushTitle", "50% off");
        undecodable.putString("actionUrl", "/mobile/detail.html");
        // "50% off" cannot be percent-decoded, and the notification is expected to show it
        // unchanged.
        service.onMessageReceived(new RemoteMessage(undecodable));
        assertTrue(shadowOf(manager).getAllNotifications().stream()
                .anyMatch(shown -> "50% off".equals(shown.extras.getString(Notification.EXTRA_TEXT))));

        // A stored id and password make startLogin log in through LoginProcess instead of opening
        // LoginActivity.
        preference().putUserId("kim");
        preference().putUserPw("kim1234");
        launch(IntroActivity.class, tapped);
        HomeActivity home = launch(HomeActivity.class, awaitStarted(HomeActivity.class));
        // The start page is the one the stored login left in Globals.startUrl.
        assertEquals(Const.SERVER_URL + "/mobile/main.html", shadowOf((WebView) home.findViewById(R.id.wv_home)).getLastLoadedUrl());
        // The detail screen opens because HomeActivity moved the pushed actionUrl into detailUrl.
        WebDetailActivity detail = launch(WebDetailActivity.class, awaitStarted(WebDetailActivity.class));
        assertEquals(Const.SERVER_URL + "/mobile/detail.html", shadowOf((WebView) detail.findViewById(R.id.wv_detail)).getLastLoadedUrl());
    }

    @Test
    public void homeHandlesSettingsDetailAndDeviceMessages() throws Exception {
        // Cleared first, so that the row awaited below can only come from this test's send.
        SfaServer.devices.clear();
        preference().putUserId("lee");
        // No login runs here, so the start page is set directly and the activity is launched with
        // no intent.
        Globals.getInstance().startUrl = "/mobile/main.html";
        HomeActivity home = launch(HomeActivity.class, null);
        home.findViewById(R.id.btn_home_setting).performClick();
        awaitStarted(SettingActivity.class);
        // mHandler is package-visible, so the test posts the messages that page links would
        // otherwise send.
        home.mHandler.sendEmptyMessage(Const.HANDLE_MESSAGE_DETAIL_PAGE);
        awaitStarted(WebDetailActivity.class);
        home.mHandler.sendEmptyMessage(Const.HANDLE_MESSAGE_SEND_DEVICE_INFO);
        // The server keys the device row by the stored user id.
        await("device row", () -> SfaServer.devices.containsKey("lee"));
    }
}
