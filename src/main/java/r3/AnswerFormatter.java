package r3;

import android.text.TextUtils;

/**
 * Shows a saved answer (option indexes joined by commas, e.g. "0,2") as option letters ("AC").
 */
public final class AnswerFormatter {

    private AnswerFormatter() {
    }

    public static String format(String userAnswer) {
        if (TextUtils.isEmpty(userAnswer)) {
            return "未作答";
        }
        StringBuilder letters = new StringBuilder();
        for (String index : userAnswer.split(",")) {
            if (!index.trim().isEmpty()) {
                letters.append((char) ('A' + Integer.parseInt(index.trim())));
            }
        }
        return letters.toString();
    }
}
