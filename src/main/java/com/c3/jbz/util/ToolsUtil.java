/*
 * Two small helpers: one encodes a bitmap as PNG bytes, the other puts plain text on the clipboard
 * and confirms with a toast.
 */
package com.c3.jbz.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;

/**
 * 杂项工具
 */
public class ToolsUtil {

    /** Bitmap 转 PNG 字节数组，needRecycle 为 true 时回收原图 */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            // Recycling happens after compress has finished, so the bytes are complete; the bitmap
            // must not be drawn afterwards.
            bmp.recycle();
        }
        return output.toByteArray();
    }

    /** 复制文字到剪贴板 */
    public static void copyText(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label text is only a description of the clip; the pasted content is the text
        // argument.
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
    }
}
