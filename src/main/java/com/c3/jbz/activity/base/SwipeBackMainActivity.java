/*
 * Adds swipe-to-go-back support and the logged-in user's profile to BaseActivity. onCreate builds
 * the helper before the parent's onCreate, onPostCreate finishes its setup, and the swipe methods
 * all delegate to the helper's layout. The profile is parsed from a JSON string in shared
 * preferences, and subclasses treat a null result as a missing login.
 */
package com.c3.jbz.activity.base;

import android.os.Bundle;

import com.c3.jbz.bean.web.UserInfoBean;
import com.c3.jbz.util.GsonUtil;
import com.c3.jbz.util.SPUtils;
import com.c3.jbz.view.swipeback.SwipeBackLayout;
import com.c3.jbz.view.swipeback.Utils;
import com.c3.jbz.view.swipeback.app.SwipeBackActivityBase;
import com.c3.jbz.view.swipeback.app.SwipeBackActivityHelper;

public class SwipeBackMainActivity extends BaseActivity implements SwipeBackActivityBase {

    private SwipeBackActivityHelper mHelper;
    public UserInfoBean userInfoBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mHelper = new SwipeBackActivityHelper(this);
        mHelper.onActivityCreate();
        // This is parsed before super.onCreate, so userInfoBean is already set when subclass code
        // runs after their own super.onCreate call.
        userInfoBean = GsonUtil.GsonToBean(SPUtils.getInstance().getString("Ucenter_userInfo_9467" , ""),UserInfoBean.class);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mHelper.onPostCreate();
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return mHelper.getSwipeBackLayout();
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    @Override
    public void scrollToFinishActivity() {
        // This runs before the scroll, so the window is already translucent when the exit movement
        // starts.
        Utils.convertActivityToTranslucent(this);
        getSwipeBackLayout().scrollToFinishActivity();
    }
}
