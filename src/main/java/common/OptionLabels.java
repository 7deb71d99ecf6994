package common;

/**
 * Labels of the option rows; the option index is the position here.
 */
public final class OptionLabels {
    public static final String[] labels = {"A", "B", "C", "D", "E", "F", "G", "H"};

    private OptionLabels() {
    }
}
