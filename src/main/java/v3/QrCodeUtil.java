/*
 * Builds a QR bitmap in three steps. ZXing encodes the text into a square BitMatrix of the given
 * size, each cell is copied into an ARGB pixel array, and an optional logo is drawn scaled into
 * the centre. A failed encode is logged and gives null, so callers must handle a missing image.
 */
package v3;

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

/**
 * QR codes (ZXing): dark modules in the given colour on white, with the logo, when given, in the
 * middle (a fifth of the width; the highest error correction keeps the code readable).
 */
public final class QrCodeUtil {

    private QrCodeUtil() {
    }

    public static Bitmap createQr(String text, int size, int color, Bitmap logo) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // A margin of one module leaves a thin quiet zone while most of the size goes to the code
        // itself.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException | IllegalArgumentException e) {
            Logger.error("QrCodeUtil", "encode failed: " + e);
            return null;
        }
        // The array holds size × size ints: size 500 gives 250,000 pixels, about 1 MB here and
        // about as much again in the bitmap.
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // BitMatrix is indexed (x, y), and the array is row-major, so y * size + x puts
                // each cell in its row.
                pixels[y * size + x] = matrix.get(x, y) ? color : Color.WHITE;
            }
        }
        Bitmap qr = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        qr.setPixels(pixels, 0, size, 0, 0, size, size);
        if (logo != null) {
            // Integer division: with size 500 the logo is 100 pixels wide, and left is 200, so it
            // covers 200 to 300 on both axes.
            int logoSize = size / 5;
            int left = (size - logoSize) / 2;
            // A null source rect draws the whole logo, stretched or shrunk into the square
            // whatever its own size.
            new Canvas(qr).drawBitmap(logo, null, new Rect(left, left, left + logoSize, left + logoSize), null);
        }
        return qr;
    }
}
