/*
 * Host stand-in: plays Android's part for this app under Robolectric (see the class comment).
 */
package com.c3.jbz.host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.c3.jbz.R;
import com.c3.jbz.activity.MainActivity;
import com.c3.jbz.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's part for this app under Robolectric, its host here (there is no device): it
 * starts the server stand-in and points the app at it (system property jbz.server), launches the
 * manifest's launcher activity, runs the main looper while background work completes, and builds
 * each activity the app starts (Robolectric only records a started activity).
 * Run as the README's start command; the tests use the same helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    private static ServerStandIn server;

    /** The server stand-in, one for the whole run, with the app's requests sent to it. */
    public static synchronized ServerStandIn server() {
        if (server == null) {
            server = new ServerStandIn().start();
        }
        System.setProperty("jbz.server", server.baseUrl());
        return server;
    }

    /** Runs the main looper until the condition holds, as background answers post to it. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
        }
    }

    /** Launches the manifest's launcher activity as the home screen would. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(intent, 0);
        intent.setClassName(app, launchers.get(0).activityInfo.name);
        return build(intent);
    }

    /** Builds the activity the app started last, as Android would; null when none was started. */
    public static Activity startNext() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : build(intent);
    }

    @SuppressWarnings("unchecked")
    private static Activity build(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void run() throws Exception {
        final ServerStandIn server = server();
        server.setDomain("https://shop.example");
        server.setMainColor("#FF2E7D32");
        Activity splash = launch();
        System.out.println("launched " + splash.getClass().getSimpleName() + ", first start: agreement ticked, enter");
        ((CheckBox) splash.findViewById(R.id.cb_agree)).setChecked(true);
        splash.findViewById(R.id.btn_enter_app).performClick();
        MainActivity main = (MainActivity) startNext();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SPUtils.getInstance().getString("mainColor", "").equals("#FF2E7D32");
            }
        });
        RadioGroup rg = main.findViewById(R.id.rg);
        View home = main.getSupportFragmentManager().findFragmentByTag("home").getView();
        WebView page = home.findViewById(R.id.wv_main);
        int header = ((ColorDrawable) home.findViewById(R.id.ll_header).getBackground()).getColor();
        System.out.println("MainActivity: home tab shown, checked radio button = "
                + (rg.getCheckedRadioButtonId() == View.NO_ID ? "none" : main.getResources().getResourceEntryName(rg.getCheckedRadioButtonId())));
        System.out.println("MainActivity: home page url = " + shadowOf(page).getLastLoadedUrl());
        System.out.println("MainActivity: header colour = " + String.format("#%08X", header));
        System.out.println("MainActivity: domain from the server = " + SPUtils.getInstance().getString("domain", ""));
    }
}
