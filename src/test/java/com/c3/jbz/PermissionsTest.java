/*
 * Tests the permission requests MainActivity makes through AndPermission, and the tip it shows
 * when notifications are off, by launching the app and building the MainActivity it starts.
 * Depending on what a test set on the package manager, the start shows nothing, a notification
 * tip, a rationale dialog or AndPermission's PermissionActivity. The tests press dialog buttons or
 * feed a denial to PermissionActivity, then read toasts, dialogs and started intents. setUp offers
 * version code 1 so that no update dialog appears.
 */
package com.c3.jbz;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.c3.jbz.activity.MainActivity;
import com.c3.jbz.common.Constants;
import com.c3.jbz.host.AppHost;
import com.c3.jbz.util.SPUtils;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's permission requests through AndPermission and the notification tip. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> built = new ArrayList<>();

    @Before
    public void setUp() {
        AppHost.server().offerVersion(1, "1.0", "", false);
        SPUtils.getInstance().putBoolean(Constants.IS_FIRST, false);
    }

    @After
    public void tearDown() {
        // Only the MainActivity controllers from enter are kept here; the denial test destroys its
        // PermissionActivity where it builds it.
        for (ActivityController<?> controller : built) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void notificationsOffShowTheTipWhoseOkOpensTheSettings() throws Exception {
        // With both permissions already granted nothing is requested, so the first start shows no
        // alert dialog.
        shadowOf(app).grantPermissions(PHONE, STORAGE);
        enter();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The second start finds notifications off and shows the tip.
        shadowOf(notifications).setNotificationsEnabled(false);
        enter();
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(tip.isShowing());
        assertEquals(app.getString(R.string.alert_title), shadowOf(tip).getTitle().toString());
        assertEquals(app.getString(R.string.notification_tips), shadowOf(tip).getMessage().toString());
        click(tip, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void aDeniedPermissionToastsAndOffersTheAppSettings() throws Exception {
        enter();
        // AndPermission asks through its PermissionActivity; the user denies
        Intent asking = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), asking.getComponent().getClassName());
        ActivityController<PermissionActivity> permission = Robolectric.buildActivity(PermissionActivity.class, asking).setup();
        ShadowActivity.PermissionsRequest request = shadowOf(permission.get()).getLastRequestedPermission();
        // The first request asks for storage alone.
        assertArrayEquals(new String[]{STORAGE}, request.requestedPermissions);
        // Answers the request as the system would, denying it.
        permission.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(permission.get().isFinishing());
        // Destroyed here because it is not in built for tearDown.
        permission.pause().stop().destroy();
        // Advances the main looper clock by 300 ms so that delayed work posted after the denial
        // runs before the toast is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("访问手机存储空间权限申请失败", ShadowToast.getTextOfLatestToast());

        // never asked again (no rationale): the settings dialog, whose button opens the app's settings page
        AlertDialog setting = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("权限设置", shadowOf(setting).getTitle().toString());
        assertEquals("以下权限已被拒绝，请到设置中开启：\n" + app.getString(com.yanzhenjie.permission.R.string.permission_name_storage),
                shadowOf(setting).getMessage().toString());
        click(setting, DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.c3.jbz", settings.getDataString());
    }

    @Test
    public void theRationaleGoesOnOrCancels() throws Exception {
        // PHONE now reports that a rationale should be shown, so the rationale dialog appears
        // before anything is asked.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, true);
        enter();
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("权限申请", shadowOf(rationale).getTitle().toString());
        assertEquals("应用需要以下权限才能正常使用：\n" + app.getString(com.yanzhenjie.permission.R.string.permission_name_phone),
                shadowOf(rationale).getMessage().toString());
        // Cleared so that the next started activity can only come from the click.
        shadowOf(app).clearNextStartedActivities();
        click(rationale, DialogInterface.BUTTON_POSITIVE);
        Intent asking = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), asking.getComponent().getClassName());
        // Only PHONE is asked for here.
        assertArrayEquals(new String[]{PHONE}, asking.getStringArrayExtra("KEY_INPUT_PERMISSIONS"));

        // A fresh start shows the rationale again, and this time it is cancelled.
        enter();
        rationale = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(app).clearNextStartedActivities();
        click(rationale, DialogInterface.BUTTON_NEGATIVE);
        // Lets delayed work run, as after the denial above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Cancelling starts nothing, but the request still ends with the failure toast for the
        // phone permission.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("获取手机识别码权限申请失败", ShadowToast.getTextOfLatestToast());
        // the user may still be asked: no settings dialog
        assertSame(rationale, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** A later start: SplashActivity starts MainActivity, built from that intent. */
    private MainActivity enter() throws Exception {
        AppHost.launch();
        // Taken from the launch so that MainActivity is built with the intent the app itself sent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        built.add(main);
        // Runs what the start posted to the main looper before the test reads dialogs and intents.
        shadowOf(Looper.getMainLooper()).idle();
        return main.get();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Runs what the click posted, so a started activity or a toast is visible to the next
        // line.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
