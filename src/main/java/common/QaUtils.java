package common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public final class QaUtils {

    private QaUtils() {
    }

    /**
     * Right only when exactly the right options are picked: nothing picked, one missing or one
     * extra is wrong.
     */
    public static boolean isAnswerRight(List<Integer> userAnswer, Integer[] rightAnswers) {
        if (userAnswer == null || userAnswer.isEmpty() || rightAnswers == null || rightAnswers.length == 0) {
            return false;
        }
        return new HashSet<>(userAnswer).equals(new HashSet<>(Arrays.asList(rightAnswers)));
    }

    /** Option indexes as saved text, e.g. [0, 2] gives "0,2". */
    public static String joinIndexes(List<Integer> indexes) {
        StringBuilder sb = new StringBuilder();
        for (Integer i : indexes) {
            sb.append(sb.length() > 0 ? "," : "").append(i);
        }
        return sb.toString();
    }

    public static void showImage(Context context, Uri uri, ImageView imageView) {
        imageView.setImageURI(uri);
    }

    /**
     * Decodes the bytes into the view; bytes that are missing or no image hide it.
     */
    public static void showImageBytes(Context context, byte[] bytes, ImageView imageView, boolean adjustViewBounds) {
        Bitmap bitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        imageView.setAdjustViewBounds(adjustViewBounds);
        imageView.setImageBitmap(bitmap);
        imageView.setVisibility(bitmap == null ? View.GONE : View.VISIBLE);
    }
}
