package com.c3.jbz.activity.base;

import android.graphics.Color;

import com.c3.jbz.presenter.MainPresenter;
import com.c3.jbz.util.SPUtils;
import com.c3.jbz.view.MainView;
import com.hannesdorfmann.mosby3.mvp.MvpActivity;

/**
 * 所有页面的基类：主题色和绑定到页面的 MainPresenter（页面实现 MainView 时由 JS 接口使用）。
 */
public class BaseActivity extends MvpActivity<MainView, MainPresenter> {

    protected final String TAG = getClass().getSimpleName();

    /** 主题色，checkUpdate 保存在 SP 的 mainColor */
    protected int mainColor = Color.parseColor(SPUtils.getInstance().getString("mainColor", "#FF3A393E"));

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter(this);
    }
}
