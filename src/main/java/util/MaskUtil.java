package util;

/**
 * Hides the middle of a value before it is logged: only the first and last two characters stay.
 */
public final class MaskUtil {

    private MaskUtil() {
    }

    public static String mask(String value) {
        if (value == null) {
            return "null";
        }
        if (value.length() <= 4) {
            return "****";
        }
        return value.substring(0, 2) + "****" + value.substring(value.length() - 2);
    }
}
