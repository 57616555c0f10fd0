/*
 * Helpers that the page tests import statically: they launch the app into MainActivity, open its
 * tab pages, and reach a page's WebView, its androidInvoker bridge object and the last script it
 * ran. Every activity built here goes into one static list, which closeAll destroys and clears so
 * that pages from one test do not stay registered into the next. js, click, build and open idle
 * the main looper before returning, so anything they posted has already run.
 */
package com.c3.jbz;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.c3.jbz.activity.MainActivity;
import com.c3.jbz.app.C3App;
import com.c3.jbz.common.Constants;
import com.c3.jbz.homepage.FenleiFragment;
import com.c3.jbz.host.AppHost;
import com.c3.jbz.presenter.MainPresenter;
import com.c3.jbz.util.SPUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opens MainActivity and its web pages as the app does, and plays the pages' script. */
class PageHost {

    static final String DOMAIN = "https://shop.example";
    /**
     * Tab tags in the order of the five radio buttons in open; "fenlei" at index 5 has no button.
     */
    static final String[] TAGS = {"home", "cart", "message", "person", "service", "fenlei"};
    private static final List<ActivityController<?>> built = new ArrayList<>();

    /**
     * Lets a script throw checked exceptions, which js wraps in an AssertionError.
     */
    interface Script {
        void run() throws Exception;
    }

    /** Enters through SplashActivity (not a first start) and builds the MainActivity it starts. */
    static MainActivity openMain(boolean loggedIn) throws Exception {
        AppHost.server().setDomain(DOMAIN);
        SPUtils sp = SPUtils.getInstance();
        sp.putString("domain", DOMAIN);
        sp.putBoolean(Constants.IS_FIRST, false);
        if (loggedIn) {
            sp.putBoolean("isLogin", true);
            sp.putString("token", "T1");
            // u7 is also the id that url fills into the customer service link.
            sp.putString("KEY_USERID", "u7");
        }
        AppHost.launch();
        // The first activity the launch started is built and cast to MainActivity; the cast fails
        // if it was some other activity.
        MainActivity main = (MainActivity) build(nextStarted());
        AppHost.waitFor(() -> !SPUtils.getInstance().getString("mainColor", "").isEmpty()); // checkUpdate answered
        while (nextStarted() != null) {
            // forget AndPermission's screens
        }
        return main;
    }

    /** Opens a tab page (logged in) by its radio button; FenleiFragment is added as replaceFragment adds a tab. */
    static void open(MainActivity main, String tag) {
        int[] tabs = {R.id.rb_home, R.id.rb_cart, R.id.rb_message, R.id.rb_center, R.id.rb_service};
        int i = Arrays.asList(TAGS).indexOf(tag);
        // Tags 0 to 4 open by clicking their button; the fenlei tag, at index 5, is added straight
        // into R.id.content under its tag.
        if (i < tabs.length) {
            click(main.findViewById(tabs[i]));
        } else {
            main.getSupportFragmentManager().beginTransaction().add(R.id.content, new FenleiFragment(), tag).commitAllowingStateLoss();
            idle();
        }
    }

    static void openAllPages(MainActivity main) {
        for (String tag : TAGS) {
            open(main, tag);
        }
        // Ends on home so that this page is the one shown when the caller continues.
        open(main, "home");
    }

    @SuppressWarnings("unchecked")
    static Activity build(Intent intent) throws Exception {
        // The activity class comes from the intent's component name; setup takes it through
        // create, start and resume until it is visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        built.add(controller);
        idle();
        return controller.get();
    }

    /** Destroys what the test built, so that none of its pages stays on EventBus. */
    static void closeAll() {
        for (ActivityController<?> c : built) {
            c.pause().stop().destroy();
        }
        built.clear();
        idle();
    }

    static View page(MainActivity main, String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    static WebView web(View page) {
        return page.findViewById(R.id.wv_main);
    }

    static MainPresenter.AndroidInvoker invoker(View page) {
        // The object the app registered on the page's WebView under the name androidInvoker.
        return (MainPresenter.AndroidInvoker) shadowOf(web(page)).getJavascriptInterface("androidInvoker");
    }

    static String evaluated(View page) {
        return shadowOf(web(page)).getLastEvaluatedJavascript();
    }

    /** The JSON the app handed to the page's callback. */
    static JsonObject answer(View page, String callback) {
        // String.valueOf turns a missing script into "null", so the assertion fails with that text
        // instead of a NullPointerException.
        String js = String.valueOf(evaluated(page));
        String prefix = "javascript:" + callback + "(";
        assertTrue(js, js.startsWith(prefix) && js.endsWith(")"));
        // For example, with callback onNone, "javascript:onNone({...})" leaves "{...}" to parse.
        return new JsonParser().parse(js.substring(prefix.length(), js.length() - 1)).getAsJsonObject();
    }

    static String url(String tag) {
        C3App app = C3App.getInstance();
        switch (tag) {
            case "home": return app.getMainPageUrl();
            case "cart": return app.getShopCartUrl();
            case "message": return app.getAppMessageUrl();
            case "person": return app.getMyPersonalUrl();
            // The customer link is a format string; it gets u7, the user id openMain stores when
            // logged in.
            case "service": return String.format(app.getCustomerUrl(), "u7");
            default: return app.getFenleiUrl();
        }
    }

    /** Runs the script off the main thread, as JavaScript calls arrive, then what it posted. */
    static void js(Script script) throws Exception {
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try {
                script.run();
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        thread.start();
        // join makes the call synchronous, and a failure thrown on the script thread is rethrown
        // here so the test fails.
        thread.join();
        if (failure.get() != null) {
            throw new AssertionError(failure.get());
        }
        idle();
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
