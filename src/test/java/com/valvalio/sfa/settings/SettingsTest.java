package com.valvalio.sfa.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.gun0912.tedpermission.TedPermissionActivity;
import com.valvalio.sfa.AppTestBase;
import com.valvalio.sfa.IntroActivity;
import com.valvalio.sfa.R;
import com.valvalio.sfa.data.UserData;
import com.valvalio.sfa.login.LoginActivity;
import com.valvalio.sfa.property.Const;
import com.valvalio.sfa.property.Globals;
import com.valvalio.sfa.utils.CheckPermission;
import com.valvalio.sfa.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import sfaserver.SfaServer;

public class SettingsTest extends AppTestBase {

    private static int icon(Activity activity, int id) {
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Types a password into LockActivity, confirms, and gives LockActivity back. */
    private static LockActivity confirm(LockActivity lock, String password) {
        ((EditText) lock.findViewById(R.id.et_lock_pw)).setText(password);
        lock.findViewById(R.id.btn_lock_ok).performClick();
        return lock;
    }

    @Test
    public void settingsShowsVersionTogglesLocationAndCloses() {
        SettingActivity settings = launch(SettingActivity.class, null);
        assertEquals("1.0", ((TextView) settings.findViewById(R.id.tv_app_version)).getText().toString());
        settings.findViewById(R.id.ibtn_cnc_location).performClick();
        assertEquals(R.drawable.btn_modify_on, icon(settings, R.id.ibtn_cnc_location));
        settings.findViewById(R.id.ibtn_cnc_location).performClick();
        assertEquals(R.drawable.btn_modify_off, icon(settings, R.id.ibtn_cnc_location));
        settings.findViewById(R.id.btn_top_menu).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void lockPasswordIsSetAndRemovedFromSettings() throws Exception {
        SettingActivity settings = launch(SettingActivity.class, null);
        assertEquals(R.drawable.btn_modify_off, icon(settings, R.id.ibtn_cnc_lock));

        settings.findViewById(R.id.ibtn_cnc_lock).performClick();
        Intent setIntent = awaitStarted(LockActivity.class);
        LockActivity lock = confirm(launch(LockActivity.class, setIntent), "");
        awaitToast(R.string.lock_msg_empty);
        confirm(lock, "1234");
        assertEquals("1234", preference().getLockPw());
        shadowOf(settings).receiveResult(setIntent, shadowOf(lock).getResultCode(), null);
        assertEquals(R.drawable.btn_modify_on, icon(settings, R.id.ibtn_cnc_lock));

        settings.findViewById(R.id.ibtn_cnc_lock).performClick();
        Intent unlockIntent = awaitStarted(LockActivity.class);
        LockActivity back = launch(LockActivity.class, unlockIntent);
        back.onBackPressed();
        assertEquals("1234", preference().getLockPw());
        shadowOf(settings).receiveResult(unlockIntent, shadowOf(back).getResultCode(), null);
        assertEquals(R.drawable.btn_modify_on, icon(settings, R.id.ibtn_cnc_lock));

        settings.findViewById(R.id.ibtn_cnc_lock).performClick();
        unlockIntent = awaitStarted(LockActivity.class);
        LockActivity unlock = confirm(launch(LockActivity.class, unlockIntent), "9999");
        awaitToast(R.string.lock_msg_wrong);
        assertFalse(unlock.isFinishing());
        confirm(unlock, "1234");
        assertEquals("", preference().getLockPw());
        shadowOf(settings).receiveResult(unlockIntent, shadowOf(unlock).getResultCode(), null);
        assertEquals(R.drawable.btn_modify_off, icon(settings, R.id.ibtn_cnc_lock));
    }

    @Test
    public void startAsksForTheStoredLockPassword() throws Exception {
        preference().putLockPw("1234");
        IntroActivity intro = launch(IntroActivity.class, null);
        Intent check = awaitStarted(LockActivity.class);
        LockActivity lock = confirm(launch(LockActivity.class, check), "1234");
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        shadowOf(intro).receiveResult(check, Activity.RESULT_OK, null);
        awaitStarted(LoginActivity.class);

        IntroActivity closed = launch(IntroActivity.class, null);
        check = awaitStarted(LockActivity.class);
        LockActivity back = launch(LockActivity.class, check);
        back.onBackPressed();
        shadowOf(closed).receiveResult(check, shadowOf(back).getResultCode(), null);
        assertTrue(closed.isFinishing());
    }

    @Test
    public void profileShowsTheUserAndUploadsAGalleryPhoto() throws Exception {
        preference().putUserId("kim");
        Globals.getInstance().getUserDataMap().put("kim", new UserData("1", "D10", "P20", "Kim Minsu", "", "", "", "",
                "kim", "kim@example.com", "", "", "", "Manager", "Team lead", "", "kim", "", false));
        SettingActivity settings = launch(SettingActivity.class, null);
        settings.findViewById(R.id.rl_cnc_profile).performClick();
        ProfileActivity profile = launch(ProfileActivity.class, awaitStarted(ProfileActivity.class));
        assertEquals("Kim Minsu", ((TextView) profile.findViewById(R.id.tv_profile_name)).getText().toString());

        profile.findViewById(R.id.btn_profile_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Const.GALLERY_RESULT_CODE, pick.requestCode);
        Path photo = Paths.get("src/main/res/drawable/btn_modify_on.png");
        byte[] bytes = Files.readAllBytes(photo);
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo.toFile())));
        await("uploaded photo", () -> "/upload/kim.jpg".equals(Globals.getInstance().getUserDataMap().get("kim").getFILE_URL()));
        assertArrayEquals(bytes, SfaServer.photos.get("kim"));
    }

    @Test
    public void deniedPermissionsToastTheirRejection() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new CheckPermission(activity).checkPermissions();
        TedPermissionActivity asking = launch(TedPermissionActivity.class, awaitStarted(TedPermissionActivity.class));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String[] asked = shadowOf(asking).getLastRequestedPermission().requestedPermissions;
        int[] denied = new int[asked.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        asking.onRequestPermissionsResult(shadowOf(asking).getLastRequestedPermission().requestCode, asked, denied);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        awaitToast(R.string.toast_permission_reject);
    }

    @Test
    public void storedValuesOutliveTheSettingsObject() throws Exception {
        preference().putUserCompanyId("valvalio");
        setStatic(PreferenceUtil.class, "mInstance", null);
        assertEquals("valvalio", PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).getUserCompanyId());
    }
}
