/*
 * Base activity that gives each screen a MainPresenter and keeps the theme colour in mainColor.
 * The colour is read from the SPUtils key mainColor, with a fixed default, when the activity is
 * constructed and again on each ThemeSetEvent.
 */
package com.c3.jbz.activity.base;

import android.graphics.Color;

import com.c3.jbz.eventbus.ThemeSetEvent;
import com.c3.jbz.presenter.MainPresenter;
import com.c3.jbz.util.SPUtils;
import com.c3.jbz.view.MainView;
import com.hannesdorfmann.mosby3.mvp.MvpActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 所有页面的基类：主题色和绑定到页面的 MainPresenter（页面实现 MainView 时由 JS 接口使用）。
 */
public class BaseActivity extends MvpActivity<MainView, MainPresenter> {

    protected final String TAG = getClass().getSimpleName();

    /** 主题色，checkUpdate 保存在 SP 的 mainColor */
    protected int mainColor = storedMainColor();

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter(this);
    }

    /** 主题切换时先于页面自己的处理读入新的主题色（页面注册 EventBus 时生效） */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    public void onMainColorStored(ThemeSetEvent event) {
        mainColor = storedMainColor();
    }

    private static int storedMainColor() {
        // Color.parseColor throws IllegalArgumentException if the stored value is not a colour
        // string such as #RRGGBB or #AARRGGBB.
        return Color.parseColor(SPUtils.getInstance().getString("mainColor", "#FF3A393E"));
    }
}
