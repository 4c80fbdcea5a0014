// Stand-in for the QR library com.yzq.zxinglibrary (no registry here serves it): makes a QR code
// bitmap with the served zxing core, with an optional logo in its middle.
package com.yzq.zxinglibrary.encode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class CodeCreator {

    /**
     * Encodes content as a widthPix x heightPix QR code, black on white. A logo, when given, is
     * drawn over the middle fifth; the highest error correction keeps the code readable under it.
     * Returns null for empty content or content that cannot be encoded.
     */
    public static Bitmap createQRCode(String content, int widthPix, int heightPix, Bitmap logoBm) {
        if (content == null || content.isEmpty()) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
        int[] pixels = new int[widthPix * heightPix];
        for (int y = 0; y < heightPix; y++) {
            for (int x = 0; x < widthPix; x++) {
                pixels[y * widthPix + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
        if (logoBm != null) {
            addLogo(bitmap, logoBm);
        }
        return bitmap;
    }

    private static void addLogo(Bitmap code, Bitmap logo) {
        int width = code.getWidth();
        int height = code.getHeight();
        if (logo.getWidth() == 0 || logo.getHeight() == 0) {
            return;
        }
        // The logo's longer side takes a fifth of the code's width, keeping its proportions.
        float scale = width / 5f / Math.max(logo.getWidth(), logo.getHeight());
        int logoWidth = Math.round(logo.getWidth() * scale);
        int logoHeight = Math.round(logo.getHeight() * scale);
        int left = (width - logoWidth) / 2;
        int top = (height - logoHeight) / 2;
        new Canvas(code).drawBitmap(logo, null, new Rect(left, top, left + logoWidth, top + logoHeight), null);
    }
}
