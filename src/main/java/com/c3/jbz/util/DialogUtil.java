/*
 * Tracks one static ProgressDialog; showing a new one first dismisses and forgets the previous
 * one, so at most one is tracked at a time.
 */
package com.c3.jbz.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载进度框，同一时间只显示一个
 */
public class DialogUtil {

    private static ProgressDialog progressDialog;

    public static void showProgressDialog(Context context, String msg) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    /** 没有显示中的进度框时什么也不做 */
    public static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the next show starts fresh.
        progressDialog = null;
    }
}
