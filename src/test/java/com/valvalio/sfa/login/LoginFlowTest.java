package com.valvalio.sfa.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.valvalio.sfa.AppTestBase;
import com.valvalio.sfa.HomeActivity;
import com.valvalio.sfa.R;
import com.valvalio.sfa.fcm.MyFirebaseMessagingService;
import com.valvalio.sfa.property.Const;
import com.valvalio.sfa.property.Globals;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Map;

import sfaserver.SfaServer;

public class LoginFlowTest extends AppTestBase {

    private LoginActivity typeAndSubmit(String id, String pw) {
        LoginActivity login = launch(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.et_login_id)).setText(id);
        EditText password = login.findViewById(R.id.et_login_pw);
        password.setText(pw);
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return login;
    }

    @Test
    public void loginWithRightPasswordFillsGlobalsRegistersDeviceAndOpensHome() throws Exception {
        SfaServer.devices.clear();
        LoginActivity login = typeAndSubmit("kim", "kim1234");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        awaitStarted(HomeActivity.class);
        assertTrue(login.isFinishing());
        Globals globals = Globals.getInstance();
        assertEquals("/mobile/main.html", globals.startUrl);
        assertEquals("Lee Jiwon", globals.getUserDataMap().get("lee").getNAME());
        assertEquals("Manager", globals.getUserDataMap().get("kim").getJOB_GRADE());
        assertEquals("valvalio", preference().getUserCompanyId());
        assertTrue(CookieManager.getInstance().getCookie(Const.SERVER_URL).contains("JSESSIONID="));

        await("device row", () -> SfaServer.devices.containsKey("kim"));
        Map<String, String> device = SfaServer.devices.get("kim");
        assertEquals("1.0", device.get("APP_VER"));
        assertEquals(android.os.Build.VERSION.RELEASE, device.get("DEVICE_VER"));
        assertEquals("A", device.get("CD_PLATFORM"));
        assertEquals("M", device.get("CD_TYPE"));
    }

    @Test
    public void wrongPasswordToastsAndReturnsToLogin() throws Exception {
        typeAndSubmit("kim", "wrong");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        awaitStarted(LoginActivity.class);
        awaitToast(R.string.network_err);
        assertTrue(Globals.getInstance().getUserDataMap().isEmpty());
    }

    @Test
    public void unreachableServerToastsCheckVersionError() throws Exception {
        SfaServer.stop();
        try {
            typeAndSubmit("kim", "kim1234");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            awaitToast(R.string.check_version_err);
            awaitStarted(LoginActivity.class);
        } finally {
            SfaServer.start(SfaServer.DEFAULT_PORT);
        }
    }

    @Test
    public void errorStatusAndEmptyAnswerToastAndCloseTheProgress() throws Exception {
        int[] status = {500};
        SfaServer.stop();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), SfaServer.DEFAULT_PORT), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(status[0], -1);
            exchange.close();
        });
        server.start();
        try {
            typeAndSubmit("kim", "kim1234");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            awaitStarted(LoginActivity.class);
            awaitToast(R.string.network_err);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            status[0] = 204;
            typeAndSubmit("kim", "kim1234");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            await("progress closed", () -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            server.stop(0);
            SfaServer.start(SfaServer.DEFAULT_PORT);
        }
    }

    @Test
    public void emptyFieldsToastAndKeepFocus() throws Exception {
        LoginActivity login = typeAndSubmit("", "");
        awaitToast(R.string.login_msg_id);
        assertTrue(login.findViewById(R.id.et_login_id).hasFocus());

        typeAndSubmit("kim", "");
        awaitToast(R.string.login_msg_pw);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backTwiceLeavesAndForgetsTheAccount() throws Exception {
        preference().putUserId("kim");
        preference().putUserPw("kim1234");
        LoginActivity login = launch(LoginActivity.class, null);
        login.onBackPressed();
        awaitToast(R.string.again);
        assertFalse(login.isFinishing());
        login.onBackPressed();
        assertTrue(login.isFinishing());
        assertEquals("", preference().getUserId());
        assertEquals("", preference().getUserPw());
    }

    @Test
    public void newTokenIsStoredAndSentOnlyForAStoredUser() throws Exception {
        SfaServer.devices.clear();
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onNewToken("token-1");
        assertEquals("token-1", preference().getPushId());
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SfaServer.devices.isEmpty());

        preference().putUserId("lee");
        service.onNewToken("token-2");
        await("device row", () -> SfaServer.devices.containsKey("lee"));
        assertEquals("token-2", SfaServer.devices.get("lee").get("PUSH_ID"));
        assertNotNull(SfaServer.devices.get("lee").get("DEVICE_NM"));
    }
}
