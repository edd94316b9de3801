/*
 * Groups fixed integer constants for a rating dialog in a nested static class, so callers read
 * them as AppResources.RateDialog fields without creating anything.
 */
package app.rate;

public final class AppResources {

    public static final class RateDialog {
        public static final int rate_dialog_cancel = 2131296387;
        public static final int rate_dialog_message = 2131296388;
        public static final int rate_dialog_no = 2131296389;
        public static final int rate_dialog_ok = 2131296390;
        public static final int rate_dialog_ok_star = 2131296449;
        public static final int rate_dialog_title = 2131296391;
    }
}
