/*
 * Fetches and shows the user's shop poster. onCreate requires a parsed user profile and otherwise
 * toasts and finishes. It binds views with ButterKnife and, only when a saved token exists, shows
 * the loading state and calls ApiLoader.shopPoster with this activity as the callback. onNext
 * fades the image in, loads the returned body through Glide, keeps the same string for copying,
 * and only then enables the save and copy buttons; onError just hides the loading state.
 */
package com.c3.jbz.activity.ucenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.c3.jbz.R;
import com.c3.jbz.activity.base.SwipeBackMainActivity;
import com.c3.jbz.bean.GenerateBean;
import com.c3.jbz.http.ApiCallback;
import com.c3.jbz.http.ApiLoader;
import com.c3.jbz.util.SPUtils;
import com.c3.jbz.util.SaveImageUtil;
import com.c3.jbz.util.ToolsUtil;
import com.c3.jbz.view.LoadDataLayout;

public class ShopPosterActivity extends SwipeBackMainActivity implements View.OnClickListener, ApiCallback<GenerateBean> {
    ImageView img_view;
    TextView save_img_btn;
    LoadDataLayout loadDataLayout;
    RelativeLayout ll_header;
    ImageButton ivBack;
    TextView tvTitle;
    TextView copy_url_btn;
    /**
     * Holds the body of the last successful response and stays null until onNext runs; the copy
     * button has no listener before then.
     */
    private String copyText;

    public static void startShopPosterActivity(Context context) {
        Intent i = new Intent(context, ShopPosterActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content is set before ButterKnife.bind so that the required views can be found.
        setContentView(R.layout.activity_shop_poster);
        if(userInfoBean == null) {
            ToastUtils.showShort("用户信息错误,请重新登录!");
            finish();
            return;
        }
        // The bind happens after the user check, so an activity that is finishing skips view
        // lookup; each view field used below is filled by this binding.
        ButterKnife.bind(this);
        ll_header.setBackgroundColor(mainColor);

        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(this);
        tvTitle.setText("店铺海报");

        String token = SPUtils.getInstance().getString("JBZ_token_9467" , "");
        // With no token, no request is made, and the save and copy buttons are left without
        // listeners.
        if(!TextUtils.isEmpty(token)) {
            loadDataLayout.setLoadingData();

            String taobaoNick = "9467";
            String externalNick = userInfoBean.getAgentid()+"";
            // The agent id is sent both in the headers and as the externalNick parameter.
            ApiLoader.shopPoster(ApiLoader.getHeaders("",String.valueOf(userInfoBean.getAgentid())),taobaoNick,externalNick,this);
        }
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        // After a failure the buttons keep no listeners, so save and copy do nothing.
        loadDataLayout.hideLoadData();
    }

    @Override
    public void onNext(GenerateBean generateBean) {
        // A null bean skips the setup but still reaches the hideLoadData call below.
        if(generateBean != null) {
            save_img_btn.setBackgroundColor(mainColor);
            copy_url_btn.setBackgroundColor(mainColor);
            save_img_btn.setOnClickListener(this);
            copy_url_btn.setOnClickListener(this);
            // Fades from fully transparent to opaque over 2000 ms while Glide loads the image.
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(2000);
            img_view.startAnimation(anim);
            copyText = generateBean.getBody();
            Glide.with(this)
                    .load(generateBean.getBody())
                    .into(img_view);
        }
        loadDataLayout.hideLoadData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.save_img_btn:
                // The drawing cache is enabled only around the snapshot and is turned off again
                // right after it.
                img_view.setDrawingCacheEnabled(true);
                Bitmap bitmap = Bitmap.createBitmap(img_view.getDrawingCache());
                img_view.setDrawingCacheEnabled(false);
                SaveImageUtil.saveBitmap(this,bitmap,"店铺海报");
                break;
            case R.id.copy_url_btn:
                ToolsUtil.copyText(this, copyText);
                break;
        }
    }
}
