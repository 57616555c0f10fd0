/*
 * Finds a fixed set of views by id inside a source view, stores them in MessageFragment's fields,
 * and sends clicks on six of them to handler methods on the fragment. The constructor does every
 * lookup and listener hookup in one pass, and unbind undoes both. The six clickable views are also
 * kept in this object's own fields, so unbind can still reach them after the fragment's fields are
 * nulled. Build once and call unbind once; a second unbind throws.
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

public class MessageFragment_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind; a null value marks the bindings as already
     * cleared.
     */
    private MessageFragment target;
    /**
     * Each of these six fields holds one view that got a click listener, kept only so unbind can
     * detach it.
     */
    private View view2131296502;
    private View view2131296526;
    private View view2131296779;
    private View view2131296527;
    private View view2131296901;
    private View view2131296941;

    /**
     * Every lookup is required: if source lacks an id, or the view found is not the expected
     * class, Utils throws IllegalStateException quoting the description, and fields assigned
     * earlier in this constructor stay set.
     */
    public MessageFragment_ViewBinding(final MessageFragment target, View source) {
        this.target = target;

        View view;
        // The description names both the field and the handler, so an error points at every
        // binding that needs this view.
        view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'goPre'");
        target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageButton.class);
        this.view2131296502 = view;
        // The debouncing listener drops a click that arrives right after one it has just passed
        // on, so a fast double tap reaches goPre once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goPre(v);
            }
        });
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        // Both iv_setting here and rl_goto_msg below call go2MessageCenter, giving two entry
        // points to one handler.
        view = Utils.findRequiredView(source, R.id.iv_setting, "field 'ivSetting' and method 'go2MessageCenter'");
        target.ivSetting = Utils.castView(view, R.id.iv_setting, "field 'ivSetting'", ImageButton.class);
        this.view2131296526 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.go2MessageCenter(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_goto_msg, "field 'rlGotoMsg' and method 'go2MessageCenter'");
        target.rlGotoMsg = Utils.castView(view, R.id.rl_goto_msg, "field 'rlGotoMsg'", RelativeLayout.class);
        this.view2131296779 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.go2MessageCenter(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_share, "field 'ivShare' and method 'goShare'");
        target.ivShare = Utils.castView(view, R.id.iv_share, "field 'ivShare'", ImageButton.class);
        this.view2131296527 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goShare(v);
            }
        });
        // The view under ll_header must really be a RelativeLayout, or the cast fails at bind
        // time.
        target.llHeader = Utils.findRequiredViewAsType(source, R.id.ll_header, "field 'llHeader'", RelativeLayout.class);
        target.pbMain = Utils.findRequiredViewAsType(source, R.id.pb_main, "field 'pbMain'", ProgressBar.class);
        target.webView = Utils.findRequiredViewAsType(source, R.id.wv_main, "field 'webView'", WebView.class);
        target.refreshLoadMore = Utils.findRequiredViewAsType(source, R.id.refresh_load_more, "field 'refreshLoadMore'", RefreshLoadMoreLayout.class);
        view = Utils.findRequiredView(source, R.id.tv_fresh, "field 'tvFresh' and method 'urlReload'");
        target.tvFresh = Utils.castView(view, R.id.tv_fresh, "field 'tvFresh'", TextView.class);
        this.view2131296901 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.urlReload(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_set, "field 'tvSet' and method 'go2SettingNetwork'");
        target.tvSet = Utils.castView(view, R.id.tv_set, "field 'tvSet'", TextView.class);
        this.view2131296941 = view;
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
        // The field is copied to a local and cleared first, so a later call sees null and throws
        // instead of clearing twice.
        MessageFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this block the fragment's view fields are null, so fragment code running after
        // unbind must not dereference them.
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

        // Each anonymous listener holds the captured target, so removing it stops the views from
        // keeping the fragment reachable.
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
