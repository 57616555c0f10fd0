/*
 * Wires a fragment's layout into the fragment. The constructor looks up twelve views by resource
 * id and stores each in a field of the target. It attaches click listeners to six of them that
 * forward to the target's handler methods. Those six are also kept here, because unbind needs them
 * to detach the listeners. Expected use is one construction while the layout exists, then a single
 * unbind; a second unbind throws.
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
 * 在线客服
 */
public class CoustomServiceFragment_ViewBinding implements Unbinder {
    /**
     * Fragment being bound; unbind sets it to null, and that null is what marks the bindings as
     * already cleared.
     */
    private CoustomServiceFragment target;

    /**
     * Clicked views are held only so unbind can remove their listeners; the target's own fields
     * are nulled separately.
     */
    private View view2131296502;
    private View view2131296526;
    private View view2131296779;
    private View view2131296527;
    private View view2131296901;
    private View view2131296941;

    /**
     * source is the root searched for every id and must already contain all twelve views. Each
     * lookup is required, so one missing or wrongly typed view aborts the whole binding with an
     * exception.
     */
    public CoustomServiceFragment_ViewBinding(final CoustomServiceFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws IllegalStateException when the id is absent, and the description
        // string names the field and method in that message; castView then checks the view's
        // class.
        view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'goPre'");
        target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageButton.class);
        view2131296502 = view;
        // The debouncing listener ignores a click that follows another before it is re-enabled, so
        // a fast double tap reaches goPre once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goPre(v);
            }
        });
        // Views with no click handler are found and cast in one call and are not kept here, since
        // unbind has no listener to remove from them.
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
        // This is a second view routed to the same go2MessageCenter handler as ivSetting; the
        // handler receives whichever view was tapped.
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
     * Each anonymous listener captures target, so clearing them keeps views that outlive the
     * layout from holding the fragment.
     */
    @Override
    public void unbind() {
        CoustomServiceFragment target = this.target;
        // The field is copied into a local so the check and the clearing use one value; a repeated
        // call finds null and throws here.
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
