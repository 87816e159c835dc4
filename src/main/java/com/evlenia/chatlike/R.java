package com.evlenia.chatlike;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static int icon = 2131165385;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131689500;
        public static int dcloud_permission_read_phone_state_message = 2131689751;
        public static int dcloud_permission_write_external_storage_message = 2131689752;
    }

    public static final class style {
        private style() {
        }

        public static int DCloudActivityTheme = 2131755173;
        public static int DCloudTranslucentTheme = 2131755176;
    }
}
