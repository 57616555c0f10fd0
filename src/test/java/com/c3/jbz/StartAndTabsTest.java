/*
 * Covers the start screen's first-run agreement and MainActivity's five tabs: which page each tab
 * shows, when login is needed, the EventBus tab events and the double-back exit. setUp sets a
 * version offer on the server and grants the phone state and storage permissions before any start.
 * enter marks the agreement as accepted and stores the login state, launches through AppHost, and
 * builds the MainActivity that the start screen started. build keeps that controller in main so
 * tearDown can destroy it, and shown returns the single visible tab fragment, failing if two are
 * visible.
 */
package com.c3.jbz;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.c3.jbz.activity.LoginActivity;
import com.c3.jbz.activity.MainActivity;
import com.c3.jbz.common.Constants;
import com.c3.jbz.eventbus.GoHomeEvent;
import com.c3.jbz.eventbus.GoMessageEvent;
import com.c3.jbz.eventbus.GoServiceEvent;
import com.c3.jbz.eventbus.GoShopCartEvent;
import com.c3.jbz.eventbus.GoUcentertEvent;
import com.c3.jbz.eventbus.KefuEvent;
import com.c3.jbz.eventbus.LoginOutEvent;
import com.c3.jbz.host.AppHost;
import com.c3.jbz.util.SPUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start (SplashActivity) and MainActivity's tabs, tab events and double back. */
@RunWith(RobolectricTestRunner.class)
public class StartAndTabsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Only one MainActivity controller is kept; a test that builds a second one must destroy the
     * first itself, as the first test does.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        AppHost.server().offerVersion(1, "1.0", "", false);
        // granted, so that AndPermission starts no PermissionActivity over MainActivity
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    @Test
    public void firstStartAsksForTheAgreementThenLaterStartsEnterDirectly() throws Exception {
        Activity splash = AppHost.launch();
        // On a first start the agreement block is shown, and entering without ticking the box only
        // shows a toast and starts nothing.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.rl_first_info).getVisibility());
        splash.findViewById(R.id.btn_enter_app).performClick();
        assertEquals("请先阅读并同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        ((CheckBox) splash.findViewById(R.id.cb_agree)).setChecked(true);
        splash.findViewById(R.id.btn_enter_app).performClick();
        assertTrue(splash.isFinishing());
        // The first MainActivity shows only the home fragment, with the home radio button checked.
        MainActivity first = build(shadowOf(app).getNextStartedActivity());
        assertTrue(first.getSupportFragmentManager().findFragmentByTag("home").isVisible());
        assertEquals(R.id.rb_home, ((RadioGroup) first.findViewById(R.id.rg)).getCheckedRadioButtonId());
        assertEquals(1, first.getSupportFragmentManager().getFragments().size());
        main.pause().stop().destroy();

        // Once the agreement has been accepted, a later start finishes at once, without the
        // agreement layout, and starts MainActivity.
        Activity second = AppHost.launch();
        assertTrue(second.isFinishing());
        assertNull(second.findViewById(R.id.rl_first_info));
        // Built only so that tearDown destroys it.
        build(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void loggedOutTheLoginTabsOpenLoginAndHomeStaysChecked() throws Exception {
        MainActivity activity = enter(false);
        RadioGroup rg = activity.findViewById(R.id.rg);
        // Each tab other than home needs login when logged out: the app starts LoginActivity,
        // keeps home checked and adds no fragment.
        for (int tab : new int[]{R.id.rb_cart, R.id.rb_message, R.id.rb_center, R.id.rb_service}) {
            activity.findViewById(tab).performClick();
            idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(R.id.rb_home, rg.getCheckedRadioButtonId());
            assertEquals("home", shown(activity).getTag());
        }
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void loggedInEachTabShowsItsPageKeptBetweenVisits() throws Exception {
        MainActivity activity = enter(true);
        // The badge is visible at start and hidden once the message tab has been opened.
        View badge = activity.findViewById(R.id.ivRound);
        assertEquals("home", shown(activity).getTag());
        assertEquals(View.VISIBLE, badge.getVisibility());

        String[] tags = {"cart", "message", "person", "service"};
        int[] tabs = {R.id.rb_cart, R.id.rb_message, R.id.rb_center, R.id.rb_service};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            idle();
            assertEquals(tags[i], shown(activity).getTag());
        }
        assertEquals(View.INVISIBLE, badge.getVisibility());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Fragments are created once and reused: revisiting cart shows the same instance, and five
        // fragments exist at the end.
        Fragment cart = activity.getSupportFragmentManager().findFragmentByTag("cart");
        // The badge is made visible again so the message tab must hide it a second time.
        badge.setVisibility(View.VISIBLE);
        activity.findViewById(R.id.rb_cart).performClick();
        idle();
        assertSame(cart, shown(activity));
        activity.findViewById(R.id.rb_message).performClick();
        idle();
        assertEquals(View.INVISIBLE, badge.getVisibility());
        assertEquals(5, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void tabEventsSwitchOrHideTabs() throws Exception {
        MainActivity activity = enter(true);
        RadioGroup rg = activity.findViewById(R.id.rg);
        // Events, tabs and tags pair by index; home comes last, so the loop also moves from
        // service back to home.
        Object[] events = {new GoShopCartEvent(), new GoMessageEvent(), new GoUcentertEvent(), new GoServiceEvent(), new GoHomeEvent()};
        int[] tabs = {R.id.rb_cart, R.id.rb_message, R.id.rb_center, R.id.rb_service, R.id.rb_home};
        String[] tags = {"cart", "message", "person", "service", "home"};
        for (int i = 0; i < events.length; i++) {
            EventBus.getDefault().post(events[i]);
            idle();
            assertEquals(tabs[i], rg.getCheckedRadioButtonId());
            assertEquals(tags[i], shown(activity).getTag());
        }

        // KefuEvent hides the service tab without any idling.
        EventBus.getDefault().post(new KefuEvent());
        assertEquals(View.GONE, activity.findViewById(R.id.rb_service).getVisibility());

        // Logging out while on the person tab returns the app to the home tab.
        EventBus.getDefault().post(new GoUcentertEvent());
        idle();
        EventBus.getDefault().post(new LoginOutEvent());
        idle();
        assertEquals(R.id.rb_home, rg.getCheckedRadioButtonId());
        assertEquals("home", shown(activity).getTag());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        MainActivity activity = enter(false);
        // The first back press only shows a toast; a second press right after finishes the
        // activity.
        activity.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Starts the app as a later start does (agreement accepted) and builds the MainActivity it starts. */
    private MainActivity enter(boolean loggedIn) throws Exception {
        // IS_FIRST set to false skips the agreement block; isLogin decides whether tabs open their
        // pages or the login screen.
        SPUtils.getInstance().putBoolean(Constants.IS_FIRST, false);
        SPUtils.getInstance().putBoolean("isLogin", loggedIn);
        AppHost.launch();
        return build(shadowOf(app).getNextStartedActivity());
    }

    private MainActivity build(Intent intent) {
        // Fails at once if the start screen started anything other than MainActivity.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Overwrites main, so tearDown destroys only the most recently built MainActivity.
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return main.get();
    }

    /** The one tab page that is visible. */
    private static Fragment shown(MainActivity activity) {
        Fragment visible = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                // More than one visible fragment fails with this message instead of returning
                // either of them; if none is visible, null is returned.
                assertNull("two pages visible", visible);
                visible = fragment;
            }
        }
        return visible;
    }

    private static void idle() {
        // Runs the queued main-looper tasks, such as fragment transactions, before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
