/*
 * Writes a bitmap as a PNG into a jbzApp folder under the public Pictures directory, registers it
 * with the gallery, and shows the outcome as a toast on the main thread. saveBitmap drives the
 * flow and calls savePhotoToMedia only after the file has been written and closed.
 */
package com.c3.jbz.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 保存图片到相册（图片目录下的 jbzApp 文件夹），可在子线程调用
 */
public class SaveImageUtil {

    private static final String TAG = "SaveImageUtil";

    /** 返回保存的文件路径，失败时返回 null */
    public static String saveBitmap(Context context, Bitmap bitmap, String name) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "jbzApp");
        // The mkdirs result is not checked; if the folder is missing, opening the stream below
        // throws and the failure branch runs.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // For example name poster gives Pictures/jbzApp/poster.png; an existing file of that name
        // is overwritten.
        File file = new File(dir, name + ".png");
        String path = null;
        String msg;
        try {
            FileOutputStream out = new FileOutputStream(file);
            // The quality value is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            savePhotoToMedia(context, file, name);
            // path is assigned only after every step above succeeded, so any IOException leaves it
            // null for the caller.
            path = file.getAbsolutePath();
            msg = "图片已保存至" + path;
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            msg = "保存失败";
        }
        // The application context is used so the posted toast does not hold on to an Activity.
        final Context appContext = context.getApplicationContext();
        final String toast = msg;
        // 可能在子线程调用，Toast 放到主线程显示
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, toast, Toast.LENGTH_SHORT).show();
            }
        });
        return path;
    }

    /** 把图片插入系统图库并通知媒体扫描 */
    public static void savePhotoToMedia(Context context, File file, String name) {
        try {
            // Adds a separate gallery entry titled name from the file at this path.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), name, null);
        } catch (Exception e) {
            // 插入图库失败时文件仍在，下面的扫描广播还会把它加入相册
            Log.e(TAG, e.toString());
        }
        // The scan broadcast asks the media scanner to index the file at its own path.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }
}
