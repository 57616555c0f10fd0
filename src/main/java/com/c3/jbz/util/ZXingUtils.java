/*
 * Encodes text into a QR code with ZXing and renders the module matrix into an ARGB bitmap of the
 * requested size, black modules on white.
 */
package com.c3.jbz.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成
 */
public class ZXingUtils {

    /** 生成 width x height 的二维码图片，text 为空时返回 null */
    public static Bitmap createQRImage(String text, int width, int height) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        // UTF-8 lets non-ASCII text such as Chinese be encoded.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        try {
            // ZXing scales the code to fit width x height with a white margin; content it cannot
            // encode, such as text too long, throws WriterException.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
            // Row-major buffer: pixel (x, y) sits at y * width + x, so with width 300 the point
            // (5, 2) is at index 605.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The stride equals width because the rows are packed without gaps.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            Log.e("ZXingUtils", e.toString());
            return null;
        }
    }
}
