/*
 * Implements AndPermission's Rationale hook for permissions the user has refused before. It turns
 * the permission names into readable labels with Permission.transformText, lists them one per line
 * in a dialog, and then resumes or drops the pending request through the RequestExecutor,
 * depending on the button pressed.
 */
package com.c3.jbz.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

/**
 * 用户拒绝过权限后再次申请时，先说明需要的权限，由用户决定继续还是取消
 */
public class DefaultRationale implements Rationale {

    @Override
    public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
        List<String> names = Permission.transformText(context, permissions);
        String message = "应用需要以下权限才能正常使用：\n" + TextUtils.join("\n", names);
        // Because the dialog cannot be cancelled, only a button closes it, so the executor always
        // gets exactly one call to execute or cancel and the request does not stay pending.
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle("权限申请")
                .setMessage(message)
                .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        executor.execute();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        executor.cancel();
                    }
                })
                .show();
    }
}
