package org.priratra.wizardroid;

public final class R {
    private R() {
    }

    public static final class id {
        private id() {
        }

        public static int horizontal_line = 0x7f0a014a;
        public static int step_container = 0x7f0a028f;
        public static int wizard_button_bar = 0x7f0a0316;
        public static int wizard_next_button = 0x7f0a0317;
        public static int wizard_previous_button = 0x7f0a0318;
    }

    public static final class layout {
        private layout() {
        }

        public static int wizardroid_basic_wizard = 0x7f0d00c6;
    }

    public static final class string {
        private string() {
        }

        public static int action_finish = 0x7f13001e;
        public static int action_next = 0x7f130021;
        public static int action_previous = 0x7f130022;
        public static int define_wizardroid = 0x7f1300bb;
        public static int library_wizardroid_author = 0x7f130100;
        public static int library_wizardroid_authorWebsite = 0x7f130101;
        public static int library_wizardroid_classPath = 0x7f130102;
        public static int library_wizardroid_isOpenSource = 0x7f130103;
        public static int library_wizardroid_libraryDescription = 0x7f130104;
        public static int library_wizardroid_libraryName = 0x7f130105;
        public static int library_wizardroid_libraryVersion = 0x7f130106;
        public static int library_wizardroid_libraryWebsite = 0x7f130107;
        public static int library_wizardroid_licenseId = 0x7f130108;
        public static int library_wizardroid_repositoryLink = 0x7f130109;
    }
}
