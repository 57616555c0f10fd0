/*
 * Drives the poster screens through the JavaScript bridge of a WebActivity, then checks what they
 * request from the server, what they show and what they write to disk. setUp opens the personal
 * page and keeps its androidInvoker bridge object. Each test stores user info and a token with
 * signIn, calls myPoster or shopPoster on the bridge, and builds the started screen with openNext.
 * Every activity built goes into built, so tearDown can pause, stop and destroy each one. Posters
 * are saved under the jbzApp folder in the public pictures directory, and the save assertions read
 * the files back from there.
 */
package com.c3.jbz;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.c3.jbz.activity.WebActivity;
import com.c3.jbz.activity.ucenter.ShopPosterActivity;
import com.c3.jbz.activity.ucenter.UQrcodeActivity;
import com.c3.jbz.host.AppHost;
import com.c3.jbz.host.ServerStandIn;
import com.c3.jbz.presenter.MainPresenter;
import com.c3.jbz.util.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My posters and the shop poster, opened from a page's bridge as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class PostersTest {

    /**
     * Tests seed posters and tokens on this server and read back the requests it received.
     */
    private ServerStandIn server;
    private Application app;
    private MainPresenter.AndroidInvoker invoker;
    /**
     * Holds the controller of every activity opened by open(), so tearDown can close all of them.
     */
    private final List<ActivityController<? extends Activity>> built = new ArrayList<>();
    /**
     * Folder the poster screens save into; the assertions check only that a saved file is
     * non-empty, not what it contains.
     */
    private final File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "jbzApp");

    @Before
    public void setUp() throws Exception {
        server = AppHost.server();
        app = RuntimeEnvironment.getApplication();
        // The bridge belongs to this page's WebView, so the page must be built before any bridge
        // call can be made.
        Activity page = open(new Intent(app, WebActivity.class).putExtra("url", server.baseUrl() + "/mall/myPersonal"));
        // Robolectric's WebView shadow keeps the objects added under a JavaScript interface name,
        // so the tests can call the bridge directly, as the page script would.
        invoker = (MainPresenter.AndroidInvoker) shadowOf((WebView) page.findViewById(R.id.wv_main)).getJavascriptInterface("androidInvoker");
    }

    @After
    public void tearDown() {
        for (ActivityController<? extends Activity> controller : built) {
            // setup() leaves each activity resumed, so pause, stop and destroy walk the lifecycle
            // back down in its normal order.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void myPostersAreListedGeneratedOnTapAndSaved() throws Exception {
        final String agent = "914001";
        // This agent gets two posters, so the list below must show exactly two rows.
        server.givePosters(agent, "spring", "summer");
        signIn(agent);
        invoker.myPoster();
        Activity screen = openNext();
        assertTrue(screen instanceof UQrcodeActivity);
        final RecyclerView list = screen.findViewById(R.id.list_view);
        final ImageView poster = screen.findViewById(R.id.iv_poster);
        // the agent's posters in the list, its QR poster in the big view (square, as the server draws it)
        AppHost.waitFor(() -> list.getChildCount() == 2 && shown(poster) && server.lastRequest("/img/poster/summer.png") != null);
        // The QR request carries the agentid and openid that signIn stored in the user info.
        ServerStandIn.Request asked = server.lastRequest("/micro/retail-api/poster/qrcode");
        assertEquals(agent, asked.query.get("agentid"));
        assertEquals("openid-" + agent, asked.query.get("posterOpenid"));
        assertNotNull(server.lastRequest("/img/poster/spring.png"));
        assertNotNull(server.lastRequest("/img/qrcode/" + agent + ".png"));
        // Equal intrinsic width and height show that the square QR poster is displayed, not a
        // generated one.
        assertEquals(poster.getDrawable().getIntrinsicWidth(), poster.getDrawable().getIntrinsicHeight());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_share).getVisibility());

        // a tap generates that poster and shows it (poster-shaped)
        list.getChildAt(1).performClick();
        // Child 1 is the second row, the summer poster; the generated image is taller than it is
        // wide, which tells it apart from the square QR poster.
        AppHost.waitFor(() -> server.lastRequest("/img/generate/summer_" + agent + ".png") != null
                && shown(poster) && poster.getDrawable().getIntrinsicHeight() > poster.getDrawable().getIntrinsicWidth());
        assertEquals("summer", server.lastRequest("/micro/retail-api/poster/generate").query.get("posterId"));

        // The share button saves the poster on display; a non-empty file shows that the bitmap was
        // written.
        screen.findViewById(R.id.iv_share).performClick();
        assertTrue(new File(pictures, "我的海报.png").length() > 0);
    }

    @Test
    public void noPostersShowTheMessageAndNoUserInfoCloses() throws Exception {
        // No posters were given to this agent, so the list stays empty and the empty-data view
        // appears.
        signIn("914002");
        invoker.myPoster();
        final Activity screen = openNext();
        AppHost.waitFor(() -> screen.findViewById(R.id.ll_empty_data).getVisibility() == View.VISIBLE);
        assertEquals("暂无海报", ((TextView) screen.findViewById(R.id.tv_no_data)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.iv_share).getVisibility());

        // Blanking the stored user info makes each poster screen finish as soon as it is built;
        // the final count of two toasts covers these two failed opens.
        SPUtils.getInstance().putString("Ucenter_userInfo_9467", "");
        invoker.myPoster();
        assertTrue(openNext().isFinishing());
        assertEquals("用户信息错误,请重新登录!", ShadowToast.getTextOfLatestToast());
        invoker.shopPoster();
        assertTrue(openNext().isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void shopPosterIsShownSavedAndCopied() throws Exception {
        String agent = "914003";
        signIn(agent);
        invoker.shopPoster();
        Activity screen = openNext();
        assertTrue(screen instanceof ShopPosterActivity);
        final ImageView image = screen.findViewById(R.id.img_view);
        AppHost.waitFor(() -> shown(image));
        // The link that the copy button is expected to place on the clipboard: the server's shop
        // image for this agent.
        String body = server.baseUrl() + "/img/shop/" + agent + ".png";
        assertEquals(agent, server.lastRequest("/micro/retail-api/poster/shopPoster").query.get("agentid"));
        assertNotNull(server.lastRequest("/img/shop/" + agent + ".png"));

        screen.findViewById(R.id.save_img_btn).performClick();
        assertTrue(new File(pictures, "店铺海报.png").length() > 0);
        screen.findViewById(R.id.copy_url_btn).performClick();
        assertEquals(body, ((ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    /** The user info the page stored and a token the server issued to the agent. */
    private void signIn(String agent) {
        // agentid is written as a bare JSON number and openid as a quoted string; blanking this
        // key is what the error case relies on.
        SPUtils.getInstance().putString("Ucenter_userInfo_9467", "{\"agentid\":" + agent + ",\"openid\":\"openid-" + agent + "\"}");
        SPUtils.getInstance().putString("JBZ_token_9467", server.issueToken(agent));
    }

    /**
     * A drawable with a positive intrinsic width counts as loaded; an empty ImageView, or a
     * drawable with no size, does not.
     */
    private static boolean shown(ImageView view) {
        Drawable drawable = view.getDrawable();
        return drawable != null && drawable.getIntrinsicWidth() > 0;
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Intent intent) throws Exception {
        // The class is read from the intent's component, so this works for intents built here and
        // for intents the app started.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        built.add(controller);
        // Idling the main looper runs posted work, such as bridge callbacks, before the activity
        // is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private Activity openNext() throws Exception {
        // Takes the next intent the application started and removes it from the queue; with none
        // queued, the intent is null and open fails on it.
        return open(shadowOf(app).getNextStartedActivity());
    }
}
