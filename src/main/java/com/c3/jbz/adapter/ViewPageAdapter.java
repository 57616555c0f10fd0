/*
 * RecyclerView adapter that shows poster thumbnails. When one is tapped, it requests a composed
 * poster for that template and the user's agent id, then loads the returned image address into the
 * large ImageView passed in by the caller. The list, target view and user info are kept by
 * reference from the constructor, and a null list counts as empty. A progress dialog covers each
 * request and closes on completion or error.
 */
package com.c3.jbz.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.c3.jbz.R;
import com.c3.jbz.bean.GenerateBean;
import com.c3.jbz.bean.MyQrcodeList;
import com.c3.jbz.bean.web.UserInfoBean;
import com.c3.jbz.http.ApiCallback;
import com.c3.jbz.http.ApiLoader;
import com.c3.jbz.util.DialogUtil;

import java.util.List;

/**
 * 我的海报缩略图列表：点一张就合成该海报，显示在大图里。
 */
public class ViewPageAdapter extends RecyclerView.Adapter<ViewPageAdapter.ViewHolder> {

    private Context context;
    private List<MyQrcodeList.poster> posters;
    private ImageView ivPoster;
    private UserInfoBean userInfoBean;

    public ViewPageAdapter(Context context, List<MyQrcodeList.poster> posters, ImageView ivPoster, UserInfoBean userInfoBean) {
        this.context = context;
        this.posters = posters;
        this.ivPoster = ivPoster;
        this.userInfoBean = userInfoBean;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_view_page, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Captured as final so each item's listener keeps the template id of the position it was
        // bound for.
        final MyQrcodeList.poster poster = posters.get(position);
        Glide.with(context).load(poster.getUrl()).into(holder.ivThumb);
        holder.ivThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generate(poster.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return posters == null ? 0 : posters.size();
    }

    /** 合成这张海报并显示 */
    private void generate(String posterId) {
        // Converted once, so the same string goes into the headers and the agent id argument.
        String agentid = String.valueOf(userInfoBean.getAgentid());
        DialogUtil.showProgressDialog(context, "");
        ApiLoader.generate(ApiLoader.getHeaders("", agentid), "9467", agentid, posterId, new ApiCallback<GenerateBean>() {
            @Override
            public void onNext(GenerateBean bean) {
                // A null or empty body means no image came back: the server message is shown and
                // the large view keeps its last image.
                if (!TextUtils.isEmpty(bean.getBody())) {
                    Glide.with(context).load(bean.getBody()).into(ivPoster);
                } else {
                    Toast.makeText(context, bean.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCompleted() {
                DialogUtil.dismissProgressDialog();
            }

            @Override
            public void onError(Throwable error) {
                DialogUtil.dismissProgressDialog();
                Toast.makeText(context, "海报生成失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivThumb;

        ViewHolder(View itemView) {
            super(itemView);
            ivThumb = itemView.findViewById(R.id.iv_thumb);
        }
    }
}
