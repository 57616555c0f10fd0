/*
 * Shows a dialog listing denied permissions and, when the user confirms, opens the app's system
 * settings page through AndPermission's SettingService; cancel reports back through
 * SettingService.cancel. The stored context is used only to turn permission names into labels. The
 * dialog and the setting service are bound to whatever Activity is on top at the moment
 * showSetting runs.
 */
package com.c3.jbz.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.blankj.utilcode.util.ActivityUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.SettingService;

import java.util.List;

/**
 * 权限被永久拒绝后，提示用户到应用设置页手动开启
 */
public class PermissionSetting {

    private final Context mContext;

    public PermissionSetting(Context context) {
        this.mContext = context;
    }

    public void showSetting(List<String> permissions) {
        List<String> names = Permission.transformText(mContext, permissions);
        String message = "以下权限已被拒绝，请到设置中开启：\n" + TextUtils.join("\n", names);
        // 调用方传入的可能是 Application，对话框要挂在当前最上层的 Activity 上
        Activity activity = ActivityUtils.getTopActivity();
        // The service is created from the same top Activity as the dialog, so the settings screen
        // is launched from that Activity; it is final so the click listeners can reach it.
        final SettingService settingService = AndPermission.permissionSetting(activity);
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle("权限设置")
                .setMessage(message)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        settingService.execute();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        settingService.cancel();
                    }
                })
                .show();
    }
}
