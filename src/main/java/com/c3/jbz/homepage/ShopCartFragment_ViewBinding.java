/*
 * Resolves ShopCartFragment's views by id from a source view, assigns them to its fields and hooks
 * six of them to click handlers on the fragment. The constructor binds everything in one pass, and
 * unbind reverses the fields first and then the listeners. Because the fragment's fields are
 * already null by then, the six clickable views are also stored here. Only one unbind per binding
 * succeeds; the next throws.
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

public class ShopCartFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind reads it to tell whether it already ran.
     */
    private ShopCartFragment target;

    /**
     * Private references to the six views given listeners, held so unbind can take those listeners
     * off again.
     */
    private View view2131296502;
    private View view2131296526;
    private View view2131296779;
    private View view2131296527;
    private View view2131296901;
    private View view2131296941;

    /**
     * Every id must exist in source and match its class, otherwise Utils throws
     * IllegalStateException with the quoted text; fields bound before the failing lookup are not
     * rolled back.
     */
    public ShopCartFragment_ViewBinding(final ShopCartFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'goPre'");
        target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageButton.class);
        view2131296502 = view;
        // Clicks go through a debouncing listener, which ignores a click that follows one it has
        // just delivered, so rapid taps call goPre once.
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
        // This relative layout and the iv_setting button both open go2MessageCenter.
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
        // tv_fresh calls urlReload and tv_set below calls go2SettingNetwork; each is stored in its
        // own field for unbind.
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

    @Override
    public void unbind() {
        // Clearing the field before the other steps means a repeat call fails at the check below
        // instead of reaching the listener removal.
        ShopCartFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // From here on the fragment's view fields are null, so fragment code that runs after
        // unbind must check them first.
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

        // The anonymous listeners hold the target fragment, so clearing them keeps the views from
        // holding it after unbind.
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
