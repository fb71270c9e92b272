package net.ixteto.walktracker.common;

/**
 * Resource identifiers used by this package.
 */
public final class R {
    private R() {
    }

    public static final class string {
        public static int dir_downloaded_maps = 2131951805;
        public static int dot_provider = 2131951807;
        public static int hint_performance_too_many_maps = 2131951852;

        private string() {
        }
    }
}
