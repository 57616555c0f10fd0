/*
 * Connects a fragment's layout to the fragment's fields and click handlers. The constructor
 * resolves twelve views by id and assigns them into the target. It hooks six of them to the
 * target's methods through debounced listeners and keeps those six in its own fields. unbind
 * reverses this once, nulling the target's fields and detaching the listeners. Calling it again
 * raises an exception.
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

public class FenleiFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; the null left afterwards is the "already cleared"
     * signal.
     */
    private FenleiFragment target;

    /**
     * Only the views that received listeners are stored, so unbind can reach them to clear those
     * listeners.
     */
    private View view2131296502;
    private View view2131296526;
    private View view2131296779;
    private View view2131296527;
    private View view2131296901;
    private View view2131296941;

    /**
     * Every lookup below is required, so source must contain all twelve ids with the expected view
     * classes or construction throws before binding completes.
     */
    public FenleiFragment_ViewBinding(final FenleiFragment target, View source) {
        this.target = target;

        View view;
        // The description string goes into the exception message if the id is missing or castView
        // finds another class, naming the field and method that needed it.
        view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'goPre'");
        target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageButton.class);
        view2131296502 = view;
        // Clicks pass through a debouncing listener, so a rapid second tap before it is re-enabled
        // does not call goPre again.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goPre(v);
            }
        });
        // Plain field bindings like this one attach no listener, so nothing for them is stored
        // here.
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
        // ivSetting and this layout both forward to go2MessageCenter, so two separate controls
        // trigger one handler, which is told which view was tapped.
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
     * Nulls the fragment's view fields, then removes the listeners, whose anonymous classes
     * capture target and would otherwise keep it reachable from the views.
     */
    @Override
    public void unbind() {
        FenleiFragment target = this.target;
        // A second unbind arrives after the field below was cleared, finds null, and fails instead
        // of dereferencing stale views.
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
