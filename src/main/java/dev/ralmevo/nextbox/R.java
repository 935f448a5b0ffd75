package dev.ralmevo.nextbox;

public final class R {

    private R() {
    }

    public static final class color {
        public static int launcher_background = 2130968628;
        public static int window_background = 2130968667;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_foreground = 2131099748;
        public static int ic_stat_paw = 2131099749;

        private drawable() {
        }
    }

    public static final class id {
        public static int line1 = 2131165306;
        public static int line2 = 2131165307;
        public static int title = 2131165385;

        private id() {
        }
    }

    public static final class layout {
        public static int notif_big = 2131361823;
        public static int notif_small = 2131361824;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131427328;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131492894;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_NextBox = 2131558669;

        private style() {
        }
    }
}
