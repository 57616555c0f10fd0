/*
 * Shows a screen with two buttons: one opens a full-screen poster popup, and the other asks the
 * WeChat SDK to open a mini program. The popup turns a GoodsPosterBean into one GoodsPosterEntry
 * per poster image URL through applyData. It shows those entries as pages of an MZBannerView, each
 * filled by a BannerPaddingViewHolder. The popup's buttons use getCurrentView to find the page on
 * screen and render it to a Bitmap. The bitmap is then either shared through shareBitmapImages,
 * getThumbData and sendWXMediaMessage2Session, or saved on a background thread. Every WeChat
 * request goes through the shared C3App.mWxApi.
 */
package com.c3.jbz.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.blankj.utilcode.util.ImageUtils;
import com.bumptech.glide.Glide;
import com.c3.jbz.R;
import com.c3.jbz.activity.base.SwipeBackMainActivity;
import com.c3.jbz.app.C3App;
import com.c3.jbz.bean.GoodsPosterBean;
import com.c3.jbz.bean.GoodsPosterEntry;
import com.c3.jbz.common.Constants;
import com.c3.jbz.util.GsonUtil;
import com.c3.jbz.util.LightStatusBarUtils;
import com.c3.jbz.util.PopWindowUtil;
import com.c3.jbz.util.SPUtils;
import com.c3.jbz.util.SaveImageUtil;
import com.c3.jbz.util.ToolbarUtil;
import com.c3.jbz.util.ToolsUtil;
import com.c3.jbz.util.ZXingUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.zhouwei.mzbanner.MZBannerView;
import com.zhouwei.mzbanner.holder.MZHolderCreator;
import com.zhouwei.mzbanner.holder.MZViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class TestActivity extends SwipeBackMainActivity {

    /**
     * Created on the first showPopWindow call and reused after that, so the confirmation window
     * and its listener are built only once.
     */
    private PopupWindow mPopWindow;

    /**
     * Filled by ButterKnife.bind in onCreate through TestActivity_ViewBinding, so these fields are
     * null before that call.
     */
    FrameLayout topBar;
    TextView tvShare;
    TextView tvMiniProgram;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        // Must run before initUIStyle and initView, because both of them dereference topBar,
        // tvShare and tvMiniProgram.
        ButterKnife.bind(this);

        initUIStyle();
        initView();

    }

    // 根据自己项目的需求，然后修改它
    private void initUIStyle() {
        // The theme colour is read from preferences under mainColor and falls back to the built-in
        // hex string when nothing is stored. Color.parseColor throws IllegalArgumentException if
        // the stored value is not a valid colour string.
        int mainColor = Color.parseColor(SPUtils.getInstance().getString("mainColor", "#FF3A393E"));
        // false表示状态栏为深色
        LightStatusBarUtils.setLightStatusBar(this, false);
        ToolbarUtil.setColor(this, mainColor);
        topBar.setBackgroundColor(mainColor);


    }

    private void initView() {
        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new popup, and the constructor itself shows it, so no
                // reference to the popup is kept.
                new GoodsPosterPopupWindows(TestActivity.this, tvShare, new GoodsPosterBean());

            }
        });

        tvMiniProgram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchMiniProgram();
            }
        });

    }

    private void launchMiniProgram(){
        // The request names the mini program by userName and gives the page path to open; the type
        // field selects which build WeChat launches.
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID";
        req.path = "pages/mall/main";
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;// 可选打开 开发版，体验版和正式版
        C3App.mWxApi.sendReq(req);
    }

    /**
     * Declared as an inner class so onBind can call the activity's getResources. The popup's
     * MZHolderCreator creates one holder per banner page.
     */
    public class BannerPaddingViewHolder implements MZViewHolder<GoodsPosterEntry> {
        private RelativeLayout rlGoodsPoster;
        private ImageView ivGoodsPoster;
        private TextView tvTitle;
        private TextView tvPrice;
        private TextView tvOriginPrice;
        private ImageView ivQrcode;

        @Override
        public View createView(Context context) {
            // 返回页面布局
            View view = LayoutInflater.from(context).inflate(R.layout.item_goods_poster, null);
            // createView keeps the looked-up views in fields so that onBind can fill them without
            // searching the layout again.
            rlGoodsPoster = view.findViewById(R.id.rl_goods_poster);
            ivGoodsPoster = view.findViewById(R.id.iv_goods_poster);
            tvTitle = view.findViewById(R.id.tv_title);
            tvPrice = view.findViewById(R.id.tv_price);
            tvOriginPrice = view.findViewById(R.id.tv_origin_price);
            ivQrcode = view.findViewById(R.id.iv_qrcode);
            return view;
        }

        @Override
        public void onBind(Context context, int position, GoodsPosterEntry data) {
            // 数据绑定
            Glide.with(context).load(data.getGoodsPosterUrl()).into(ivGoodsPoster);
            tvTitle.setText(data.getTitle());
            tvPrice.setText("减后价：￥" + data.getPrice());
            tvOriginPrice.setText("原价：￥" + data.getOriginPrice());
            // setFlags replaces every paint flag with only anti-aliasing and strike-through, so
            // the original price is drawn crossed out.
            tvOriginPrice.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
            // The QR image encodes the entry's QR URL. It is square, with both sides set to the
            // height_100 dimension truncated to whole pixels.
            Bitmap qrImage = ZXingUtils.createQRImage(data.getQrCodeUrl(),
                    (int) getResources().getDimension(R.dimen.height_100),
                    (int) getResources().getDimension(R.dimen.height_100));
            ivQrcode.setImageBitmap(qrImage);
        }
    }

    /**
     * The bean's poster URL field holds a JSON array of strings. Each URL becomes one entry that
     * copies the bean's title, prices and QR URL. A bean with three URLs therefore yields three
     * pages that differ only in their image, and an empty array yields an empty list.
     */
    private List<GoodsPosterEntry> applyData(GoodsPosterBean dataDTOS) {
        List<GoodsPosterEntry> list = new ArrayList<>();
        List<String> urls = GsonUtil.GsonToList(dataDTOS.getGoodsPosterUrl(), String.class);
        for (int i = 0; i < urls.size(); i++) {
            GoodsPosterEntry goodsPosterEntry = new GoodsPosterEntry();
            goodsPosterEntry.setTitle(dataDTOS.getTitle());
            Log.e(TAG, "url=" + urls.get(i));
            goodsPosterEntry.setGoodsPosterUrl(urls.get(i));
            goodsPosterEntry.setPrice(dataDTOS.getPrice());
            goodsPosterEntry.setQrCodeUrl(dataDTOS.getQrCodeUrl());
            goodsPosterEntry.setOriginPrice(dataDTOS.getOriginPrice());
            list.add(goodsPosterEntry);
        }
        return list;
    }

    /**
     * The ViewPager's children are not stored in page order, so this method sorts them by left
     * edge and picks the one at the index where the current page must sit. Example with an
     * offscreen limit of 1 and five pages: on page 0 only two children exist (2 < 3), and 0 minus
     * 1 is negative, so the index is 0. On page 3 three children exist, so the index is 1, the
     * middle child. On page 4 only pages 3 and 4 exist, and 4 minus 1 is not negative, so the
     * index is again 1.
     */
    public View getCurrentView(ViewPager viewPager) {
        int currentItem = viewPager.getCurrentItem();
        int childCount = viewPager.getChildCount();
        int itemNum = viewPager.getAdapter().getCount();
        int index = 0;
        //子View个数小于 OffscreenPageLimit*2 +1 表示缓存还没有达到极限值
        if (childCount < viewPager.getOffscreenPageLimit() * 2 + 1) {
            //由于子View在ViewPager中的位置是按照12345这样排列的，但是我们无法知道是按照什么顺序放进去的
            //currentItem - getOffscreenPageLimit()>=0，表示前面还有缓存的view
            //itemNum == childCount 表示子View的个数已经等于了ViewPager的item个数了，不需要缓存了。
            if ((itemNum != childCount) && (currentItem - viewPager.getOffscreenPageLimit()) >= 0) {
                index = viewPager.getOffscreenPageLimit();
            } else {
                index = currentItem;
            }
        } else {
            //在还有左右缓存的情况下，当前的View位置始终是 getOffscreenPageLimit()
            index = viewPager.getOffscreenPageLimit();
        }
        //由于子View在ViewPager中的位置是按照12345这样排列的，但是我们无法知道是按照什么顺序放进去的
        //所以使用List<View>将这些View按照他们的left的顺序进行排序
        //最后就可以得到当前屏幕中实际正在展示的View了。得到view后就可以随便处理了
        List<View> destoryItem = new ArrayList<>();
        for (int i = 0; i < childCount; i++) {
            View childAt = viewPager.getChildAt(i);
            destoryItem.add(childAt);
        }
        // Sorts the children left to right by layout position, which matches page order because
        // the pages are laid out side by side.
        Collections.sort(destoryItem, new Comparator<View>() {
            @Override
            public int compare(View o1, View o2) {
                if (o1.getLeft() > o2.getLeft()) {
                    return 1;
                } else if (o1.getLeft() < o2.getLeft()) {
                    return -1;
                }
                return 0;
            }
        });
        return destoryItem.get(index);
    }

    /**
     * A full-screen popup that is built and shown entirely inside its constructor. Its listeners
     * close over the bean, the banner and the context passed in.
     */
    private class GoodsPosterPopupWindows extends PopupWindow {

        private GoodsPosterPopupWindows(Context mContext, View parent, GoodsPosterBean goodsPosterBean) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.popup_goods_poster, null);

            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // Focus, outside touch and a background drawable together let a tap outside the
            // content, or the back key, dismiss the window.
            this.setFocusable(true);
            this.setOutsideTouchable(true);
            this.setContentView(view);
            this.setAnimationStyle(R.style.popup_anim_style);
            this.setBackgroundDrawable(new ColorDrawable(0x80000000));
            this.showAtLocation(parent, Gravity.CENTER, 0, 0);
            this.update();
            MZBannerView bannerNormal = view.findViewById(R.id.banner_normal);
            ImageView ivDel = view.findViewById(R.id.iv_del);
            TextView tvWechat = view.findViewById(R.id.tv_wechat);
            TextView tvTimeline = view.findViewById(R.id.tv_timeline);
            TextView tvSaveImg = view.findViewById(R.id.tv_save_img);
            TextView tvCopyLink = view.findViewById(R.id.tv_copy_link);

            bannerNormal.setIndicatorVisible(false);
            // The pages come from applyData, and every page gets a fresh BannerPaddingViewHolder.
            bannerNormal.setPages(applyData(goodsPosterBean), new MZHolderCreator<BannerPaddingViewHolder>() {
                @Override
                public BannerPaddingViewHolder createViewHolder() {
                    return new BannerPaddingViewHolder();
                }
            });

            tvWechat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Takes the poster from the page currently on screen, renders it to a Bitmap
                    // and sends it to a WeChat chat. The timeline button below does the same with
                    // toTimeline set to true.
                    View currentView = getCurrentView(bannerNormal.getViewPager());
                    View goods_poster = currentView.findViewById(R.id.rl_goods_poster);
                    shareBitmapImages(ImageUtils.view2Bitmap(goods_poster), false);
                }
            });

            tvTimeline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View currentView = getCurrentView(bannerNormal.getViewPager());
                    View goods_poster = currentView.findViewById(R.id.rl_goods_poster);
                    shareBitmapImages(ImageUtils.view2Bitmap(goods_poster), true);
                }
            });

            tvSaveImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap starts a new thread that renders the poster and writes the file.
                    // The file name is the current time to the second, so two saves within the
                    // same second get the same name.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            View currentView = getCurrentView(bannerNormal.getViewPager());
                            View goods_poster = currentView.findViewById(R.id.rl_goods_poster);
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                            String fileName = formatter.format(new Date());
                            SaveImageUtil.saveBitmap(TestActivity.this, ImageUtils.view2Bitmap(goods_poster), fileName);
                        }
                    }).start();
                }
            });

            tvCopyLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    // Copies the bean's QR code URL to the clipboard, not the poster image.
                    clipboard.setText(goodsPosterBean.getQrCodeUrl());
                    Toast.makeText(mContext, "复制成功", Toast.LENGTH_SHORT).show();
                }
            });

            ivDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

        }
    }

    /**
     * 显示pop
     */
    private void showPopWindow(final View view) {
        // 用作弹窗定位的父布局
        View contentView = LayoutInflater.from(TestActivity.this).inflate(
                R.layout.activity_test, null);
        // Asks for confirmation before saving the given view as an image. The window is built only
        // on the first call, so its ok listener keeps the view passed on that first call.
        if (mPopWindow == null) {
            mPopWindow = PopWindowUtil.getCommonPop(TestActivity.this, "保存到手机", "确认", "取消",
                    new PopWindowUtil.ButtonsListener() {
                        @Override
                        public void ok() {
                            // The view is rendered and saved on a new thread, while the window is
                            // dismissed straight away on the calling thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Bitmap bitmap = ImageUtils.view2Bitmap(view);
                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                                    String fileName = formatter.format(new Date());
                                    SaveImageUtil.saveBitmap(TestActivity.this, bitmap, fileName);
                                }
                            }).start();

                            mPopWindow.dismiss();
                        }

                        @Override
                        public void cancel() {
                            mPopWindow.dismiss();

                        }
                    });
        }

        // 设置好参数之后再show
        mPopWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
    }

    /**
     * 分享图片到微信，toTimeline 为 true 时分享到朋友圈
     */
    private void shareBitmapImages(Bitmap bitmap, boolean toTimeline) {
        // The image object is built before getThumbData runs, because getThumbData recycles this
        // bitmap; the caller must not use the bitmap after this call.
        WXImageObject imgObj = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        msg.thumbData = getThumbData(bitmap);
        sendWXMediaMessage2Session(msg, "img", toTimeline);
    }

    // 缩略图逐步缩小，直到不超过 32KB
    private byte[] getThumbData(Bitmap bitmap) {
        // Starts from a THUMB_SIZE square. While the encoded bytes exceed thumbDataMaxLen, it
        // shrinks each side by 10 pixels and encodes again. With a start of N, it tries N, then
        // N-10, then N-20, and so on until the bytes fit.
        int size = Constants.THUMB_SIZE;
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, Constants.THUMB_SIZE, Constants.THUMB_SIZE, true);
        // The caller's bitmap is recycled here, once the first thumbnail has been made from it.
        bitmap.recycle();
        byte[] thumbData = ToolsUtil.bmpToByteArray(thumbBmp, false);
        while (thumbData.length > Constants.thumbDataMaxLen) {
            size -= 10;
            // Every pass scales from thumbBmp rather than from the previous smaller copy, so
            // quality loss does not compound from one pass to the next.
            thumbData = ToolsUtil.bmpToByteArray(Bitmap.createScaledBitmap(thumbBmp, size, size, true), true);
        }
        thumbBmp.recycle();
        return thumbData;
    }

    /**
     * A null message sends nothing. The scene value chooses between a chat (session) and the
     * timeline.
     */
    private void sendWXMediaMessage2Session(WXMediaMessage msg, String type, boolean toTimeline) {
        if (msg != null) {
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction(type);
            req.message = msg;
            req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            C3App.mWxApi.sendReq(req);
        }
    }

    private String buildTransaction(String type) {
        // Builds the transaction id as the type followed by the current millisecond count, for
        // example img followed by digits, or only the digits when type is null.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

}
