/*
 * Runs the app's main screen, where a bottom RadioGroup of five tabs swaps fragments inside one
 * FrameLayout by hiding the current fragment and then showing, or adding by tag, the chosen one.
 * At start it applies a stored theme color, asks for phone-state and storage permissions, and
 * calls a version-config API whose reply can recolor the tabs, post a ThemeSetEvent and offer an
 * update. Accepting the update downloads an apk with OkHttp on a background thread. That thread
 * reports progress to a main-thread Handler through shared fields, and the apk's package name and
 * signatures are checked before the installer opens. EventBus subscribers let other screens switch
 * tabs or hide the service tab.
 */
package com.c3.jbz.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.c3.jbz.R;
import com.c3.jbz.bean.ConfigBean;
import com.c3.jbz.eventbus.GoHomeEvent;
import com.c3.jbz.eventbus.GoMessageEvent;
import com.c3.jbz.eventbus.GoServiceEvent;
import com.c3.jbz.eventbus.GoShopCartEvent;
import com.c3.jbz.eventbus.GoUcentertEvent;
import com.c3.jbz.eventbus.KefuEvent;
import com.c3.jbz.eventbus.LoginOutEvent;
import com.c3.jbz.eventbus.ThemeSetEvent;
import com.c3.jbz.homepage.CoustomServiceFragment;
import com.c3.jbz.homepage.HomePageFragment;
import com.c3.jbz.homepage.MessageFragment;
import com.c3.jbz.homepage.PersonFragment;
import com.c3.jbz.homepage.ShopCartFragment;
import com.c3.jbz.http.ApiCallback;
import com.c3.jbz.http.ApiLoader;
import com.c3.jbz.permission.DefaultRationale;
import com.c3.jbz.permission.PermissionSetting;
import com.c3.jbz.util.AbViewUtil;
import com.c3.jbz.util.AppManager;
import com.c3.jbz.util.HttpUtils;
import com.c3.jbz.util.InternetState;
import com.c3.jbz.util.LightStatusBarUtils;
import com.c3.jbz.util.NotificationsUtils;
import com.c3.jbz.util.SPUtils;
import com.c3.jbz.util.ToolbarUtil;
import com.c3.jbz.util.WebViewUtils;
import com.c3.jbz.view.CustomDialog;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = MainActivity.class.getSimpleName();

    //首页、购物车、消息、我的、客服
    private static final String HOME = "home";
    /**
     * Together with HOME, these strings are both the keys replaceFragment switches on and the
     * fragment-manager tags, so each tab's fragment is created once and found again by
     * findFragmentByTag on later visits.
     */
    private static final String CART = "cart";
    private static final String MESSAGE = "message";
    private static final String PERSON = "person";
    private static final String SERVICE = "service";
    /* 下载中 */
    private static final int DOWNLOAD = 1;
    /* 下载结束 */
    private static final int DOWNLOAD_FINISH = 2;

    @BindView(R.id.one)
    Button one;

    @BindView(R.id.two)
    Button two;

    @BindView(R.id.btn_msg)
    Button btnMsg;

    @BindView(R.id.four)
    Button four;

    @BindView(R.id.five)
    Button five;

    @BindView(R.id.ivround)
    ImageView ivRound;

    @BindView(R.id.rb_home)
    RadioButton rbHome;

    @BindView(R.id.rb_cart)
    RadioButton rbCart;

    @BindView(R.id.rb_message)
    RadioButton rbMessage;

    @BindView(R.id.rb_center)
    RadioButton rbCenter;

    @BindView(R.id.rb_service)
    RadioButton rbService;

    @BindView(R.id.content)
    FrameLayout content;

    @BindView(R.id.rg)
    RadioGroup rg;
    /*
     * 底部tab 横线
     * */
    @BindView(R.id.layout_bottom)
    RelativeLayout bottomLayout;
    @BindView(R.id.line_bottom)
    View bottomLine;
    /**
     * Fragment now visible in the content frame; replaceFragment hides it before looking up the
     * next one, and it is null only before the first switch.
     */
    private Fragment currentFragment;
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always fall outside the two-second window.
     */
    private long mExitTime = 0;
    /**
     * Set by downloadApk before the request starts, and read again by the response callback and
     * installApk to locate the same file.
     */
    private String apkPath;//apk存放路径
    /* 记录进度条数量 */
    private int progress;
    /* 是否取消更新 */
    private boolean cancelUpdate = false;
    /**
     * Created in showDownloadDialog and dismissed by mHandlers when DOWNLOAD_FINISH arrives.
     */
    private Dialog mDownloadDialog;
    /**
     * Inflated with the download dialog; mHandlers writes the shared progress value into it.
     */
    private ProgressBar mProgress;
    /**
     * alias is derived from the package name in initConfig; apkFileName is built from alias and
     * apkVersionName when the response arrives.
     */
    private String alias, apkFileName;
    /**
     * Both set in checkUpdate's onNext only when the server reports a new version, before any
     * download can start.
     */
    private String downloadUrl;
    private String apkVersionName;

    /**
     * Registered for the local "KEY_HAVE_MSG" action in initConfig and unregistered in onDestroy;
     * onReceive takes no action on the intent.
     */
    private BroadcastReceiver msgBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Binding must come before initConfig and initViewEvent, because initUIStyle and the tab
        // listener use the bound views and would otherwise meet null fields.
        ButterKnife.bind(this);
        initConfig();
        initViewEvent();
        // Registered for the whole life of the activity, so tab-switch events posted while another
        // screen covers it are still delivered.
        EventBus.getDefault().register(this);
    }

    /**
     * 主页面配置
     */
    private void initConfig() {
        // When notifications are off for this app, a dialog is shown once per creation offering to
        // open the system settings.
        if (!NotificationsUtils.isNotificationEnabled(this)) {
            tipNotificationEnabled();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
        //注册接收消息的广播
        LocalBroadcastManager.getInstance(this).registerReceiver(msgBroadcastReceiver, new IntentFilter("KEY_HAVE_MSG"));
        //获取应用包名
        String packageName = AppUtils.getAppPackageName();
        // The last dot-separated segment of the package name, e.g. "jbz" for "com.c3.jbz". It names
        // the apk folder and file.
        alias = packageName.split("\\.")[packageName.split("\\.").length - 1];
        // Tabs are colored from the stored theme first, so they look right before the network
        // reply arrives.
        initUIStyle();
        // 请求手机软权限
        requestPermission("android.permission.READ_PHONE_STATE");
        // Each call starts its own AndPermission request; both requests are fired back to back
        // without waiting for the first result.
        requestPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        // Runs last, after alias is set, because a later download builds its folder and file names
        // from alias.
        checkUpdate();
    }

    /**
     * 初始化UI风格
     */
    private void initUIStyle() {
        // The color saved by checkUpdate's onNext on an earlier run is used here; the literal is
        // only the fallback when nothing has been saved yet.
        int mainColor = Color.parseColor(SPUtils.getInstance().getString("mainColor", "#FF3A393E"));
        //1、设置默认状态栏
        LightStatusBarUtils.setLightStatusBar(this, false);
        //2、设置状态栏颜色
        ToolbarUtil.setColor(MainActivity.this, mainColor);
        //3、动态创建RadioButton Drawable
        setRadioButtonUI(rbHome, mainColor, R.mipmap.icon_home_pressed, R.mipmap.icon_home_normal);
        setRadioButtonUI(rbCart, mainColor, R.mipmap.icon_cart_pressed, R.mipmap.icon_cart_normal);
        setRadioButtonUI(rbMessage, mainColor, R.mipmap.icon_indent_pressed, R.mipmap.icon_indent_normal);
        setRadioButtonUI(rbCenter, mainColor, R.mipmap.icon_center_pressed, R.mipmap.icon_center_normal);
        setRadioButtonUI(rbService, mainColor, R.mipmap.icon_service_pressed, R.mipmap.icon_service_normal);
    }

    private void initViewEvent() {
        // Every tab change, whether tapped or set from code through rg.check, passes through this
        // listener, so the login gate below also applies to EventBus-driven switches.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_home://首页
                        replaceFragment(HOME);
                        break;
                    case R.id.rb_cart://购物车
                        // Cart, message, center and service require login; without it the login
                        // screen opens and home is checked again, which re-enters this listener
                        // with rb_home and shows the home fragment.
                        if (WebViewUtils.isLogin()) {
                            replaceFragment(CART);
                        } else {
                            intentLogin();
                            rg.check(R.id.rb_home);
                        }
                        break;
                    case R.id.rb_message://消息
                        if (WebViewUtils.isLogin()) {
                            replaceFragment(MESSAGE);
                        } else {
                            intentLogin();
                            rg.check(R.id.rb_home);
                        }
                        break;
                    case R.id.rb_center://我的
                        if (WebViewUtils.isLogin()) {
                            replaceFragment(PERSON);
                        } else {
                            intentLogin();
                            rg.check(R.id.rb_home);
                        }
                        break;
                    case R.id.rb_service://客服
                        if (WebViewUtils.isLogin()) {
                            replaceFragment(SERVICE);
                        } else {
                            intentLogin();
                            rg.check(R.id.rb_home);
                        }
                        break;
                }
            }
        });
        // rbHome is checked in the layout, so the home tab shows checked with the home page.
        replaceFragment(HOME);
    }

    //跳转到登录页
    private void intentLogin() {
        // Skips opening a second login screen when one is already on top, for example when a gated
        // tab is selected again while the login page is showing.
        if (!(ActivityUtils.getTopActivity() instanceof LoginActivity)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 手机所有权限申请
     *
     * @param permission which permission
     */
    private void requestPermission(String permission) {
        // Only the two permission strings below are handled; any other value matches no case and
        // nothing is requested.
        switch (permission) {
            case "android.permission.READ_PHONE_STATE":
                AndPermission.with(this)
                        .permission(permission)
                        .rationale(new DefaultRationale())
                        .onGranted(new Action() {
                            @Override
                            public void onAction(List<String> permissions) {
                            }
                        })
                        .onDenied(new Action() {
                            @Override
                            public void onAction(List<String> permissions) {
                                // A denial always shows a short toast; the settings prompt follows
                                // only when the user has also ticked "don't ask again".
                                AbViewUtil.showShort(getApplicationContext(), "获取手机识别码权限申请失败");
                                // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
                                if (AndPermission.hasAlwaysDeniedPermission(getApplicationContext(), permissions)) {
                                    new PermissionSetting(getApplicationContext()).showSetting(permissions);
                                }
                            }
                        })
                        .start();
                break;
            case "android.permission.WRITE_EXTERNAL_STORAGE":
                AndPermission.with(this)
                        .permission(permission)
                        .rationale(new DefaultRationale())
                        .onGranted(new Action() {
                            @Override
                            public void onAction(List<String> permissions) {
                            }
                        })
                        .onDenied(new Action() {
                            @Override
                            public void onAction(List<String> permissions) {
                                // Same flow as the phone-state branch, with a storage-specific
                                // message.
                                AbViewUtil.showShort(getApplicationContext(), "访问手机存储空间权限申请失败");
                                // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
                                if (AndPermission.hasAlwaysDeniedPermission(getApplicationContext(), permissions)) {
                                    new PermissionSetting(getApplicationContext()).showSetting(permissions);
                                }
                            }
                        })
                        .start();
                break;
        }
    }

    /**
     * fragment 切换，用 hide/show 方式，已添加的 fragment 直接显示
     */
    private void replaceFragment(String name) {
        if (currentFragment != null) {
            // commitAllowingStateLoss lets the transaction run even after the activity state is
            // saved, such as an EventBus-triggered switch while another screen covers it; the cost
            // is that the transaction may not be kept in saved state.
            getSupportFragmentManager().beginTransaction().hide(currentFragment).commitAllowingStateLoss();
        }
        // A fragment added earlier under this tag is reused with its state kept instead of being
        // recreated.
        currentFragment = getSupportFragmentManager().findFragmentByTag(name);
        if (currentFragment == null) {
            switch (name) {
                case HOME:
                    currentFragment = new HomePageFragment();
                    break;
                case CART:
                    currentFragment = new ShopCartFragment();
                    break;
                case MESSAGE:
                    currentFragment = new MessageFragment();
                    // Opening the message tab hides ivRound, on first creation here and on each
                    // later re-show in the else branch.
                    ivRound.setVisibility(View.INVISIBLE);
                    break;
                case PERSON:
                    currentFragment = new PersonFragment();
                    break;
                case SERVICE:
                    currentFragment = new CoustomServiceFragment();
                    break;
                default:
                    // Unreachable from the tab listener, which only passes the five constants; any
                    // other name falls back to a home page stored under that name as its tag.
                    currentFragment = new HomePageFragment();
            }
            // Adding with the name as tag is what lets findFragmentByTag return this same instance
            // on the next switch.
            getSupportFragmentManager().beginTransaction().add(R.id.content, currentFragment, name).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().show(currentFragment).commitAllowingStateLoss();
            if (MESSAGE.equals(name)) {
                ivRound.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 取消广播接收
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both registrations made in onCreate and initConfig are undone here, so the receiver and
        // EventBus do not keep a reference to the destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(msgBroadcastReceiver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Fragement 双击退出返回键
     */
    @Override
    public void onBackPressed() {
        // Example: a press at t=10000 ms shows the toast and stores 10000; a second press at 11500
        // (diff 1500) exits, while one at 12500 (diff 2500) shows the toast again and resets the
        // time.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            // AppManager's exit runs before this activity's own finish.
            AppManager.getAppManager().AppExit(this);
            super.finish();
        }
    }

    /** 提示开启推送权限 */
    private void tipNotificationEnabled() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alert_title);
        builder.setMessage(R.string.notification_tips);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                //转入设置页面
                Intent intent = new Intent("android.settings.SETTINGS");
                startActivity(intent);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        builder.create().show();
    }

    /** 检查更新版本 */
    private void checkUpdate() {
        //1.判断网络是否可用
        if (!InternetState.isNetworkConnected(this)) {
            // With no connection the method returns before any request, so the stored theme stays
            // in use and no update check happens during this creation.
            Toast.makeText(this, "无网络，请检查网络连接！", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("siteId", "9467");
        map.put("deviceType", "0");  // 0:安卓  1： 苹果
        // The current version code is sent as a string so the server can decide whether a newer
        // build exists.
        map.put("versionCode", AppUtils.getAppVersionCode() + "");
        ApiLoader.getAppVersionConfig(map, new ApiCallback<ConfigBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(ConfigBean result) {
                // The domain is stored on every successful reply, whether or not a color or an
                // update is included.
                SPUtils.getInstance().putString("domain", result.getDomain());//获取设置url域名
                // Retheming happens only for a non-empty color string; Color.parseColor accepts
                // forms such as #RRGGBB or #AARRGGBB.
                if (result.getMainColor() != null && !result.getMainColor().equals("")) {
                    int mainColor = Color.parseColor(result.getMainColor());
                    //1、设置默认状态栏
                    LightStatusBarUtils.setLightStatusBar(MainActivity.this, false);
                    //2、设置状态栏颜色
                    ToolbarUtil.setColor(MainActivity.this, mainColor);
                    //2、将获取的配色保存到SP  跳转H5使用
                    SPUtils.getInstance().putString("mainColor", result.getMainColor());
                    //3、动态创建RadioButton Drawable
                    setRadioButtonUI(rbHome, mainColor, R.mipmap.icon_home_pressed, R.mipmap.icon_home_normal);
                    setRadioButtonUI(rbCart, mainColor, R.mipmap.icon_cart_pressed, R.mipmap.icon_cart_normal);
                    setRadioButtonUI(rbMessage, mainColor, R.mipmap.icon_indent_pressed, R.mipmap.icon_indent_normal);
                    setRadioButtonUI(rbCenter, mainColor, R.mipmap.icon_center_pressed, R.mipmap.icon_center_normal);
                    setRadioButtonUI(rbService, mainColor, R.mipmap.icon_service_pressed, R.mipmap.icon_service_normal);
                    //发送主题切换的EventBus消息，将mainFragment，shopcartFragemnt,serviceFragment主题切换
                    EventBus.getDefault().post(new ThemeSetEvent());
                }
                //检查更新版本
                if (result.getIsNew() == 1) {
                    apkVersionName = "v" + result.getVersionName();
                    downloadUrl = result.getDownloadUrl();
                    String updateContent = "应用版本：" + apkVersionName + "\n更新内容：\n" + result.getUpdateContent().trim();
                    // A forceUpdate value of 0 means an optional update; anything else is treated
                    // as forced in showUpdateDialog.
                    showUpdateDialog(updateContent, result.getIsForceUpdate());
                }
            }
        });
    }

    /** 动态设置tab textColor、icon */
    private void setRadioButtonUI(RadioButton button, int mainColor, int iconSelect, int iconNormal) {
        // Two state sets, checked and not checked, are shared by the text colors and the icon
        // drawables below.
        int[][] states = new int[2][];
        // Color 状态
        states[0] = new int[]{android.R.attr.state_checked};  //选择状态
        // A negative attribute id matches when that state is absent, so this entry applies to
        // unchecked buttons.
        states[1] = new int[]{-android.R.attr.state_checked};  //未选择状态
        int[] color = new int[]{mainColor, getResources().getColor(R.color.gray)};
        // ColorStateList picks the color whose state set first matches, so checked tabs use
        // mainColor and the rest use gray.
        ColorStateList stateList = new ColorStateList(states, color);
        button.setTextColor(stateList);
        //Drawable 状态
        StateListDrawable drawable = new StateListDrawable();
        //选中
        Drawable pressed = getResources().getDrawable(iconSelect);
        // SRC_IN keeps the icon's shape (its alpha) and replaces its pixels with the filter color,
        // tinting any icon with the theme color.
        pressed.setColorFilter(mainColor, PorterDuff.Mode.SRC_IN);
        //未选中
        Drawable normal = getResources().getDrawable(iconNormal);
        normal.setColorFilter(getResources().getColor(R.color.gray), PorterDuff.Mode.SRC_IN);
        // The two state sets never match together, so their order does not change which icon is
        // shown.
        drawable.addState(new int[]{android.R.attr.state_checked}, pressed);  //选中用mainColor
        drawable.addState(new int[]{-android.R.attr.state_checked}, normal);
        // Placing the state drawable on top puts the icon above the tab's text.
        button.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

    /** 显示更新应用版本信息 */
    private void showUpdateDialog(String message, int forceUpdate) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle("发现新版本");
        //根据是否是强制更新来确定是否显示取消
        if (forceUpdate == 0) {
            builder.setPositiveButton("立即升级",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            // Resetting the flag keeps an earlier cancelled download from stopping
                            // the new loop on its first chunk.
                            cancelUpdate = false;
                            showDownloadDialog();
                            dialog.dismiss();
                        }
                    });

            builder.setNegativeButton("稍后升级",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.dismiss();
                        }
                    });
        } else {
            builder.setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,
                                    int whichButton) {
                    cancelUpdate = false;
                    showDownloadDialog();
                    dialog.dismiss();
                }
            });
            builder.setCanceledOnTouchOutside(false);
        }
        builder.create().show();
    }

    /** 显示下载进度对话框 */
    private void showDownloadDialog() {
        // 构造软件下载对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("正在下载新版本");
        // 给下载对话框增加进度条
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with a null parent because the dialog supplies its own container through
        // setView.
        @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.dialog_softupdate_progress, null);
        mProgress = v.findViewById(R.id.update_progress);
        //设置进度条样式
        mProgress.setProgressDrawable(getResources().getDrawable(R.drawable.webview_progressbar));
        builder.setView(v);
        // With the back key blocked, the only way to close the dialog during a download is the
        // cancel button or the finish message.
        builder.setCancelable(false);  //点击返回键不会取消
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is read by the download loop after each chunk is written, so
                        // the loop stops within one 2048-byte read.
                        dialog.dismiss();
                        // 设置取消状态
                        cancelUpdate = true;
                    }
                });
        mDownloadDialog = builder.create();
        mDownloadDialog.show();
        // 下载文件
        downloadApk();
    }

    /** 下载新版本apk文件 */
    private void downloadApk() {
        // 得到存放Apk文件在SD卡的地址
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            apkPath = Environment.getExternalStorageDirectory() + "/" + alias
                    + "/apk/";
            Log.i(TAG, "SD卡可用:" + apkPath);
        } else {
            apkPath = Environment.getDataDirectory() + "/" + alias + "/apk/";
            Log.e(TAG, "SD卡不可用:" + apkPath);
        }
        // 判断文件路径是否存在，不存在创建
        File dirPath = new File(apkPath);
        if (!dirPath.exists()) {
            // mkdirs also creates missing parent folders such as the alias folder.
            dirPath.mkdirs();
        }
        //使用okhttp进行文件下载
        okhttp3.Callback callback = new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure the exception is only logged, and no message is sent to mHandlers.
                Log.e(TAG, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The callback runs on an OkHttp worker thread, so UI updates go through mHandlers
                // instead of touching views here.
                InputStream is = null;
                byte[] buf = new byte[2048];
                FileOutputStream fos = null;
                try {
                    int contentLength = (int) response.body().contentLength();
                    is = response.body().byteStream();
                    // Example: alias "jbz" and apkVersionName "v2.1" give "jbz_v2.1.apk", the same
                    // name installApk opens later.
                    apkFileName = alias + "_" + apkVersionName + ".apk";
                    File filepath = new File(apkPath, apkFileName);

                    // Any file left under the same name by an earlier attempt is removed before
                    // writing starts.
                    if (filepath.exists()) {
                        filepath.delete();
                    }

                    fos = new FileOutputStream(filepath);
                    int sum = 0;
                    // Each pass reads up to 2048 bytes and the loop also ends once cancelUpdate is
                    // set; after a cancel no finish message is sent, and the partial file stays on
                    // disk.
                    do {
                        int readLength = is.read(buf);
                        sum += readLength;
                        // Percentage of bytes read so far. Example: sum 512000 of contentLength
                        // 1024000 gives 50. The value is written here and read on the main thread
                        // by mHandlers.
                        progress = (int) (((float) sum / contentLength) * 100);
                        mHandlers.sendEmptyMessage(DOWNLOAD);
                        // 读取完毕，通知安装
                        if (readLength <= 0) {
                            mHandlers.sendEmptyMessage(DOWNLOAD_FINISH);
                            break;
                        }
                        fos.write(buf, 0, readLength);
                    } while (!cancelUpdate);
                    fos.flush();
                } catch (IOException e) {
                    Log.e(TAG, e.toString());
                } finally {
                    // The streams are closed in finally, so they are released on success, on
                    // cancel, and after an IOException.
                    if (is != null) {
                        is.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                }
            }
        };
        // Hands the URL and callback to HttpUtils; the request runs asynchronously and responses
        // arrive through the callback above.
        HttpUtils.downProgressFile(downloadUrl, callback);
    }

    /**
     * Created during activity construction on the main thread, so messages sent from the download
     * thread are handled on the main looper, where views may be changed.
     */
    private Handler mHandlers = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD:
                    // 设置进度条
                    mProgress.setProgress(progress);
                    break;
                case DOWNLOAD_FINISH:
                    // 取消下载对话框显示
                    mDownloadDialog.dismiss();
                    // 安装文件
                    installApk();
                    break;
                default:
                    break;
            }
        }
    };

    /** 安装apk文件 */
    private void installApk() {
        Intent intent = new Intent();
        // 执行动作
        intent.setAction(Intent.ACTION_VIEW);
        File apkfile = new File(apkPath, apkFileName);
        // An apk that fails the package-name and signature check is deleted and a toast is shown;
        // the installer is not started.
        if (!isSignedLikeThisApp(apkfile)) {
            apkfile.delete();
            Toast.makeText(this, "安装包校验失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // 执行的数据类型
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            //如果SDK版本>=24，即：Build.VERSION.SDK_INT >= 24
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", apkfile), "application/vnd.android.package-archive");
        } else {
            // Older versions still accept a plain file URI for the installer.
            Uri uri = Uri.fromFile(apkfile);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri,"application/vnd.android.package-archive");
        }
        startActivity(intent);
    }

    /** 校验安装包的包名与签名是否与当前应用一致 */
    private boolean isSignedLikeThisApp(File apkfile) {
        PackageManager pm = getPackageManager();
        // Signatures are read straight from the apk file; the call returns null when the archive
        // cannot be parsed.
        PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // The apk is rejected if it cannot be parsed, carries no signatures, or names a package
        // other than this app's.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares each Signature in turn, so the apk must carry the same
            // signers in the same order as the installed app.
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // Returns false if this app's own package info cannot be found.
            return false;
        }
    }

    /**
     * 隐藏客服按钮
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(KefuEvent event) {
        // Hides both the service tab and the button bound to R.id.five.
        rbService.setVisibility(View.GONE);
        five.setVisibility(View.GONE);
    }

    /**
     * 跳转到home页
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginOutEvent event) {
        // rg.check triggers the tab listener, which shows the home fragment; home needs no login,
        // so this works after logout.
        rbHome.setChecked(true);
        rg.check(R.id.rb_home);
    }

    /**
     * 跳转到home页
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GoHomeEvent event) {
        // Checking home in the group fires the listener and switches to the home fragment.
        rg.check(R.id.rb_home);
    }

    /**
     * 跳转到ShopCart页
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GoShopCartEvent event) {
        // Switching by rg.check runs the same listener as a tap, so a logged-out user is sent to
        // login and back to home instead of the cart.
        rg.check(R.id.rb_cart);
    }

    /**
     * 跳转到Message页
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GoMessageEvent event) {
        // Goes through the listener's login gate; when shown, the message tab also hides ivRound.
        rg.check(R.id.rb_message);
    }

    /**
     * 跳转到ucenter页
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GoUcentertEvent event) {
        // Checking rb_center opens the person fragment, and the same login gate applies.
        rg.check(R.id.rb_center);
    }

    /**
     * 跳转到service页
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GoServiceEvent event) {
        // Checks the service tab through the same listener, so the login gate applies here as
        // well.
        rg.check(R.id.rb_service);
    }
}
