package locker.android.vpattern.widget;

import java.util.List;

/**
 * Pattern helpers.
 */
public class PatternUtils {

    /**
     * The cells' positions (row * 3 + column, one digit each) in drawing order: e.g. the top row
     * drawn left to right gives "012".
     */
    public static String patternToString(List<LockPatternView.Cell> pattern) {
        StringBuilder builder = new StringBuilder();
        for (LockPatternView.Cell cell : pattern) {
            builder.append(cell.row * 3 + cell.column);
        }
        return builder.toString();
    }
}
