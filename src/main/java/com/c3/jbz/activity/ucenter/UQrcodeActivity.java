/*
 * Shows the user's poster images along with an image loaded from the response's qrcodeurl.
 * onCreate needs the parsed user profile, binds the views and sets up the back and save buttons.
 * When a token is stored, it shows a progress dialog and requests the poster list with the user's
 * agent id and openid. onNext either shows the empty-data view with a message, or fills a
 * horizontal RecyclerView through ViewPageAdapter, reveals the save button and loads the qrcodeurl
 * into ivPoster. Both of those paths, and onError, dismiss the dialog.
 */
package com.c3.jbz.activity.ucenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.c3.jbz.R;
import com.c3.jbz.activity.base.SwipeBackMainActivity;
import com.c3.jbz.adapter.ViewPageAdapter;
import com.c3.jbz.bean.MyQrcodeList;
import com.c3.jbz.http.ApiCallback;
import com.c3.jbz.http.ApiLoader;
import com.c3.jbz.util.DialogUtil;
import com.c3.jbz.util.SPUtils;
import com.c3.jbz.util.SaveImageUtil;

public class UQrcodeActivity extends SwipeBackMainActivity implements View.OnClickListener , ApiCallback<MyQrcodeList> {
    RelativeLayout ll_header;
    ImageButton ivBack;
    TextView tvTitle;
    RecyclerView recyclerView;
    ImageButton saveImg;
    ImageView ivPoster;
    LinearLayout llEmptyData;
    TextView tvNoData;
    public static final int ANIMATION_TIME = 2000;
    /**
     * Created anew on each successful response, from the poster list, ivPoster and the user
     * profile.
     */
    ViewPageAdapter viewPageAdapter;
    public static void startUQrcodeActivity(Context context) {
        Intent i = new Intent(context, UQrcodeActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uqrcode);
        if(userInfoBean == null) {
            ToastUtils.showShort("用户信息错误,请重新登录!");
            finish();
            return;
        }
        ButterKnife.bind(this);
        ll_header.setBackgroundColor(mainColor);
        ivBack.setOnClickListener(this);
        ivBack.setVisibility(View.VISIBLE);

        // The listener and icon are set here, but the button is made visible only in onNext once
        // posters arrive.
        saveImg.setOnClickListener(this);
        saveImg.setImageResource(R.mipmap.icon_save);

        tvTitle.setText("我的海报");
        String token = SPUtils.getInstance().getString("JBZ_token_9467" , "");
        // Without a token, neither the dialog nor the request is started.
        if(!TextUtils.isEmpty(token)) {
            DialogUtil.showProgressDialog(this,"");

            String taobaoNick = "9467";
            String externalNick = userInfoBean.getAgentid()+"";
            String openid = userInfoBean.getOpenid();
            ApiLoader.qrCode(ApiLoader.getHeaders("",String.valueOf(userInfoBean.getAgentid())),taobaoNick,externalNick,openid,this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // The save button is bound to the iv_share id, which is why saving is matched here.
            case R.id.iv_share:
                // Snapshots whatever ivPoster currently displays, with the drawing cache enabled
                // only for the copy.
                ivPoster.setDrawingCacheEnabled(true);
                Bitmap bitmap = Bitmap.createBitmap(ivPoster.getDrawingCache());
                ivPoster.setDrawingCacheEnabled(false);
                SaveImageUtil.saveBitmap(this,bitmap,"我的海报");
                break;
        }
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        // Only the dialog is dismissed; the empty-data view is not shown on failure.
        DialogUtil.dismissProgressDialog();
    }

    @Override
    public void onNext(MyQrcodeList myQrcodeList) {
        // A null body counts as no data, and the server's message is preferred over the default
        // text.
        if(myQrcodeList.getBody() == null) {
            llEmptyData.setVisibility(View.VISIBLE);
            if(myQrcodeList.getMessage() != null) tvNoData.setText(myQrcodeList.getMessage());
            else tvNoData.setText("暂无数据");
        }else {
            LinearLayoutManager llm = new LinearLayoutManager(this);
            // Horizontal orientation lays the posters out in a single scrolling row.
            llm.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(llm);
            viewPageAdapter = new ViewPageAdapter(this,myQrcodeList.getBody().getPosters(),ivPoster,userInfoBean);
            recyclerView.setAdapter(viewPageAdapter);
            saveImg.setVisibility(View.VISIBLE);
            // skipMemoryCacheOf(false) keeps Glide's memory cache in use, and noAnimation shows
            // the image without a transition.
            Glide.with(this)
                    .load(myQrcodeList.getBody().getQrcodeurl())
                    .apply(RequestOptions.skipMemoryCacheOf(false))
                    .apply(RequestOptions.noAnimation())
                    .into(ivPoster);
        }
        // This runs on both branches, so the dialog is dismissed once any response arrives.
        DialogUtil.dismissProgressDialog();
    }
}
