/*
 * Attaches a fragment to the views of its layout. The constructor finds twelve views by resource
 * id and writes each into a field of the target. Six of them get debounced click listeners that
 * call the target's handlers, and those six are remembered here. unbind later clears the target's
 * fields and detaches the listeners. It may run once only; a repeat call throws.
 */
package com.c3.jbz.homepage;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.c3.jbz.R;
import com.qbw.customview.RefreshLoadMoreLayout;

/**
 * 首页
 */
public class HomePageFragment_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null value here means the bindings are gone and further unbinding is
     * refused.
     */
    private HomePageFragment target;

    /**
     * These hold the views that got listeners, solely so unbind can detach them; other bound views
     * are not tracked.
     */
    private View view2131296502;
    private View view2131296526;
    private View view2131296779;
    private View view2131296527;
    private View view2131296901;
    private View view2131296941;

    /**
     * source must hold every listed id with a matching view class, because each lookup is required
     * and any failure throws and leaves the binding incomplete.
     */
    public HomePageFragment_ViewBinding(final HomePageFragment target, View source) {
        this.target = target;

        View view;
        // On a missing id or wrong class the library throws, and this description string appears
        // in the message to name the field and method that needed the view.
        view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'goPre'");
        target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageButton.class);
        view2131296502 = view;
        // Debouncing suppresses a tap that follows another before it is re-enabled, so goPre is
        // not run twice by one quick double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goPre(v);
            }
        });
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_setting, "field 'ivSetting' and method 'go2MessageCenter'");
        target.ivSetting = Utils.castView(view, R.id.iv_setting, "field 'ivSetting'", ImageButton.class);
        view2131296526 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.go2MessageCenter(v);
            }
        });
        // Like ivSetting, this view calls go2MessageCenter, giving two entry points to one handler
        // that receives the tapped view.
        view = Utils.findRequiredView(source, R.id.rl_goto_msg, "field 'rlGotoMsg' and method 'go2MessageCenter'");
        target.rlGotoMsg = Utils.castView(view, R.id.rl_goto_msg, "field 'rlGotoMsg'", RelativeLayout.class);
        view2131296779 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.go2MessageCenter(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_share, "field 'ivShare' and method 'goShare'");
        target.ivShare = Utils.castView(view, R.id.iv_share, "field 'ivShare'", ImageButton.class);
        view2131296527 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goShare(v);
            }
        });
        target.llHeader = Utils.findRequiredViewAsType(source, R.id.ll_header, "field 'llHeader'", RelativeLayout.class);
        target.pbMain = Utils.findRequiredViewAsType(source, R.id.pb_main, "field 'pbMain'", ProgressBar.class);
        target.webView = Utils.findRequiredViewAsType(source, R.id.wv_main, "field 'webView'", WebView.class);
        target.refreshLoadMore = Utils.findRequiredViewAsType(source, R.id.refresh_load_more, "field 'refreshLoadMore'", RefreshLoadMoreLayout.class);
        view = Utils.findRequiredView(source, R.id.tv_fresh, "field 'tvFresh' and method 'urlReload'");
        target.tvFresh = Utils.castView(view, R.id.tv_fresh, "field 'tvFresh'", TextView.class);
        view2131296901 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.urlReload(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_set, "field 'tvSet' and method 'go2SettingNetwork'");
        target.tvSet = Utils.castView(view, R.id.tv_set, "field 'tvSet'", TextView.class);
        view2131296941 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.go2SettingNetwork(v);
            }
        });
        target.llEmpty = Utils.findRequiredViewAsType(source, R.id.ll_empty, "field 'llEmpty'", LinearLayout.class);
    }

    /**
     * The fragment's fields are cleared before the listeners; both steps are needed, since each
     * listener captures target and would keep it reachable through a surviving view.
     */
    @Override
    public void unbind() {
        HomePageFragment target = this.target;
        // Copying to a local and nulling the field right after makes a second call hit this check
        // and throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivBack = null;
        target.tvTitle = null;
        target.ivSetting = null;
        target.rlGotoMsg = null;
        target.ivShare = null;
        target.llHeader = null;
        target.pbMain = null;
        target.webView = null;
        target.refreshLoadMore = null;
        target.tvFresh = null;
        target.tvSet = null;
        target.llEmpty = null;

        view2131296502.setOnClickListener(null);
        view2131296502 = null;
        view2131296526.setOnClickListener(null);
        view2131296526 = null;
        view2131296779.setOnClickListener(null);
        view2131296779 = null;
        view2131296527.setOnClickListener(null);
        view2131296527 = null;
        view2131296901.setOnClickListener(null);
        view2131296901 = null;
        view2131296941.setOnClickListener(null);
        view2131296941 = null;
    }
}
