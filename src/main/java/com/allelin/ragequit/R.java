package com.allelin.ragequit;

public final class R {

    public static final class xml {
        public static final int preferences = 2131099648;
    }

    public static final class style {
        public static final int AppTheme = 2131492866;
    }

    public static final class string {
        public static final int about_title = 2131230768;
        public static final int about_version = 2131230769;
        public static final int app_name = 2131230773;
        public static final int feed_add = 2131230840;
        public static final int feed_list = 2131230841;
        public static final int feed_remove = 2131230842;
        public static final int feed_title = 2131230843;
        public static final int hello_world = 2131230851;
        public static final int menu_settings = 2131230859;
        public static final int rate_manual = 2131230904;
        public static final int rate_some = 2131230905;
        public static final int rate_title = 2131230906;
        public static final int refresh_norule = 2131230907;
        public static final int refresh_title = 2131230908;
        public static final int refresh_wifi = 2131230909;
        public static final int repo_empty = 2131230911;
        public static final int repo_size = 2131230912;
        public static final int repo_title = 2131230913;
        public static final int title_activity_main = 2131230932;
        public static final int title_prefs_general = 2131230933;
    }

    public static final class raw {
        public static final int angel = 2131165184;
    }

    public static final class menu {
        public static final int main = 2131755009;
    }

    public static final class layout {
        public static final int main = 2130968618;
    }

    public static final class id {
        public static final int menu_settings = 2131689696;
    }

    public static final class drawable {
        public static final int acca = 2130837555;
        public static final int accd = 2130837556;
        public static final int accf = 2130837557;
        public static final int accm = 2130837558;
        public static final int acco = 2130837559;
        public static final int aic_action_search = 2130837560;
        public static final int aic_launcher = 2130837561;
        public static final int image = 2130837694;
    }

    public static final class dimen {
        public static final int padding_large = 2131296275;
        public static final int padding_medium = 2131296276;
        public static final int padding_small = 2131296277;
    }
}
