package com.c3.jbz;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.c3.jbz.activity.MainActivity;
import com.c3.jbz.activity.WebActivity;
import com.c3.jbz.common.Constants;
import com.c3.jbz.host.AppHost;
import com.c3.jbz.host.ServerStandIn;
import com.c3.jbz.util.SPUtils;
import com.c3.jbz.view.CustomDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Config and theme, and the update, through MainActivity's checkUpdate. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    /**
     * Path of the config request; configRequests counts recorded requests by it.
     */
    private static final String CONFIG = "/public/appVersionConfig.do";
    /**
     * Set as the installed app's signature; an archive signed with it is installed, while one
     * signed with other bytes is rejected.
     */
    private static final Signature APP_SIGNATURE = new Signature(new byte[]{1, 2, 3, 4});

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> built = new ArrayList<>();
    private ServerStandIn server;

    @Before
    public void setUp() {
        server = AppHost.server();
        server.setDomain("https://shop.example");
        server.setMainColor("#FF2E7D32");
        // Version code 1 equals the versionCode the app sends, so by default the check finds
        // nothing newer.
        server.offerVersion(1, "1.0", "修复已知问题", false);
        // Not a first start, so the launch is expected to start MainActivity directly.
        SPUtils.getInstance().putBoolean(Constants.IS_FIRST, false);
        // a device with its SD card in (Robolectric's default state is "removed")
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : built) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void configIsSentAndItsDomainAndColourAreApplied() throws Exception {
        // Counted before and after, so only requests made during this test are compared.
        int before = configRequests();
        // a page open in its own screen, drawn in the default colour
        ActivityController<WebActivity> page = Robolectric.buildActivity(WebActivity.class,
                new Intent(app, WebActivity.class).putExtra("url", server.baseUrl() + "/mall/goods/1")).setup();
        built.add(page);
        final MainActivity main = startMain();
        // Waiting for the stored colour ensures the config answer has been handled before anything
        // is checked.
        AppHost.waitFor(() -> "#FF2E7D32".equals(SPUtils.getInstance().getString("mainColor", "")));

        // One request in total for the WebActivity and MainActivity together.
        assertEquals(before + 1, configRequests());
        Map<String, String> form = server.lastRequest(CONFIG).form;
        assertEquals("9467", form.get("siteId"));
        assertEquals("0", form.get("deviceType"));
        assertEquals("1", form.get("versionCode"));
        assertEquals("https://shop.example", SPUtils.getInstance().getString("domain", ""));

        // The same ARGB value as the "#FF2E7D32" the server sent.
        int green = 0xFF2E7D32;
        assertEquals(green, main.getWindow().getStatusBarColor());
        for (int id : new int[]{R.id.rb_home, R.id.rb_cart, R.id.rb_message, R.id.rb_center, R.id.rb_service}) {
            RadioButton tab = main.findViewById(id);
            int[] checked = {android.R.attr.state_checked};
            assertEquals(green, tab.getTextColors().getColorForState(checked, 0));
            // Index 1 of getCompoundDrawables is the top drawable; once it is set to the checked
            // state, getCurrent returns the picture a checked tab shows.
            Drawable icon = tab.getCompoundDrawables()[1];
            icon.setState(checked);
            // SRC_IN keeps the icon's shape and paints it in the main colour.
            assertEquals(new PorterDuffColorFilter(green, PorterDuff.Mode.SRC_IN), icon.getCurrent().getColorFilter());
        }
        // ThemeSetEvent: the open home page recolours its header (it was drawn in the default colour)
        View home = main.getSupportFragmentManager().findFragmentByTag("home").getView();
        assertEquals(green, ((ColorDrawable) home.findViewById(R.id.ll_header).getBackground()).getColor());
        // The WebActivity opened before MainActivity was recoloured too, so the theme reaches
        // pages outside MainActivity.
        assertEquals(green, ((ColorDrawable) page.get().findViewById(R.id.ll_header).getBackground()).getColor());
        // the server offers the app's own version: no update dialog
        assertFalse(ShadowDialog.getLatestDialog() instanceof CustomDialog);
    }

    @Test
    public void withoutNetworkOnlyAToastAndNothingSent() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        int before = configRequests();
        startMain();
        Thread.sleep(300);
        AppHost.waitFor(() -> true);

        assertEquals("无网络，请检查网络连接！", ShadowToast.getTextOfLatestToast());
        assertEquals(before, configRequests());
        // The domain keeps its empty default because no config answer arrived.
        assertEquals("", SPUtils.getInstance().getString("domain", ""));
    }

    @Test
    public void newerVersionDownloadsAndInstallsAnApkSignedLikeTheApp() throws Exception {
        byte[] apk = "an apk signed like the app".getBytes(StandardCharsets.UTF_8);
        // Version code 2 is newer than the app's 1; the notes end with a newline, which the dialog
        // text below no longer has.
        server.offerVersion(2, "1.1", "新增海报功能\n", false);
        server.setApk(apk);
        // The file is expected on external storage under jbz/apk, named after the version name.
        File file = new File(Environment.getExternalStorageDirectory(), "jbz/apk/jbz_v1.1.apk");
        // Gives the installed package the test signature and registers archive info with that same
        // signature for the download path, so the signature check passes.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{APP_SIGNATURE};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(file.getAbsolutePath(), archive(app.getPackageName(), APP_SIGNATURE));

        startMain();
        CustomDialog offer = awaitUpdateOffer();
        assertEquals("发现新版本", ((TextView) offer.findViewById(R.id.dialog_title)).getText().toString());
        // The message shows the version name after a v, then the notes with their trailing newline
        // removed.
        assertEquals("应用版本：v1.1\n更新内容：\n新增海报功能", ((TextView) offer.findViewById(R.id.dialog_message)).getText().toString());
        TextView later = offer.findViewById(R.id.dialog_negative);
        assertEquals(View.VISIBLE, later.getVisibility());
        assertEquals("稍后升级", later.getText().toString());

        final Dialog progress = upgrade(offer);
        // The download URL names the file jbz_1.1.apk, while the file saved on the device is
        // jbz_v1.1.apk.
        assertEquals("/download/jbz_1.1.apk", server.lastRequest("/download/jbz_1.1.apk").path);
        assertTrue(((ProgressBar) progress.findViewById(R.id.update_progress)).getProgress() > 0);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

        Intent install = startedInstall();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The apk is handed over through the app's FileProvider content URI with a read grant, so
        // the installer can open it.
        assertEquals("content://com.c3.jbz.fileprovider/external/jbz/apk/jbz_v1.1.apk", install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void forcedUpdateHasNoLaterAndAnApkNotSignedLikeTheAppIsDeleted() throws Exception {
        // With forced set to true, the offer has no later button and cannot be dismissed by
        // touching outside it.
        server.offerVersion(3, "2.0", "必须升级", true);
        server.setApk("these bytes are not an apk".getBytes(StandardCharsets.UTF_8));
        File file = new File(Environment.getExternalStorageDirectory(), "jbz/apk/jbz_v2.0.apk");
        // No archive info is registered for the file path yet.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{APP_SIGNATURE};

        // not an archive at all: the framework's parser, which Robolectric runs, finds no package
        startMain();
        CustomDialog offer = awaitUpdateOffer();
        assertEquals(View.GONE, offer.findViewById(R.id.dialog_negative).getVisibility());
        assertFalse(shadowOf(offer).isCancelableOnTouchOutside());
        upgrade(offer);
        assertRejected(file);

        // this package, signed by someone else
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(file.getAbsolutePath(),
                archive(app.getPackageName(), new Signature(new byte[]{9, 9, 9})));
        // A second start repeats the forced offer; now the file's archive info names this package
        // with a foreign signature.
        startMain();
        upgrade(awaitUpdateOffer());
        assertRejected(file);
    }

    /**
     * What a rejected download leaves behind: the check-failure toast, no file at the download
     * path and no install intent.
     */
    private void assertRejected(File file) {
        assertEquals("安装包校验失败", ShadowToast.getTextOfLatestToast());
        assertFalse(file.exists());
        assertNull(startedInstall());
    }

    /** Launches the app (agreement already accepted) and builds the MainActivity it starts. */
    private MainActivity startMain() throws Exception {
        // Cleared so that getTextOfLatestToast only sees toasts from this start.
        ShadowToast.reset();
        AppHost.launch();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        built.add(controller);
        return controller.get();
    }

    private static CustomDialog awaitUpdateOffer() throws Exception {
        // Both conditions are needed: the latest dialog must be the offer and it must still be on
        // screen.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
        return (CustomDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps "立即升级" and waits until the download dialog has closed; returns that dialog. */
    private static Dialog upgrade(CustomDialog offer) throws Exception {
        offer.findViewById(R.id.dialog_positive).performClick();
        // The offer closes on the tap, and the latest dialog is then the download dialog.
        assertFalse(offer.isShowing());
        final AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals("正在下载新版本", shadowOf(progress).getTitle().toString());
        // The download dialog closing marks the end of the download, so the file and the install
        // intent can be checked afterwards.
        AppHost.waitFor(() -> !progress.isShowing());
        return progress;
    }

    /** The install intent the app started, or null; other started activities are skipped. */
    private Intent startedInstall() {
        Intent intent;
        // Drains the started-activity queue, so intents read here are consumed and a later call
        // cannot return the same one again.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    private static PackageInfo archive(String packageName, Signature signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[]{signature};
        return info;
    }

    private int configRequests() {
        int n = 0;
        for (ServerStandIn.Request request : server.requests()) {
            if (request.path.equals(CONFIG)) {
                n++;
            }
        }
        return n;
    }
}
